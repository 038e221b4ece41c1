/*
 * Reacts to system broadcasts about the Bluetooth adapter and location providers. When the adapter
 * turns off, it disconnects every device in the registry, tears down each BleControl and posts an
 * off task to the event bus. When the adapter turns on, it reprocesses scan results and posts an
 * on task. A location provider change is passed on as a "NOTI" value on the application's filter
 * subject.
 */
package app.ble.events;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import app.ble2.BleDeviceRegistry;
import app.ble2.BleScanner;
import app.context.AppContext;
import app.ble3.BleControl;
import app.ble3.BleControlManager;
import app.events.BluetoothOffTask;
import app.events.BluetoothOnTask;
import app.events.EventBus;
import app.util.Logger;

import com.lge.puricarewearable.Application.Application;

public class BluetoothStateReceiver
extends BroadcastReceiver {
    public final Application application;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra yields -1, which matches neither state branch below, so only the log
            // line runs.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            Logger.log("Application", "extra_state : " + state);
            // Bluetooth turned off
            if (state == BluetoothAdapter.STATE_OFF) {
                BleDeviceRegistry registry;
                // The class lock is held only while the registry instance is fetched;
                // disconnectAll runs outside it.
                synchronized (BleDeviceRegistry.class) {
                    registry = BleDeviceRegistry.getInstance(AppContext.context);
                }
                registry.disconnectAll();
                BleControlManager controlManager = BleControlManager.getInstance();
                // Each control is torn down in turn: its subscriptions are disposed, it is
                // detached as a receive listener, its view is replaced with NULL_VIEW, and it is
                // removed from the event bus listeners.
                for (String key : controlManager.controls.keySet()) {
                    BleControl control = controlManager.controls.get(key);
                    Logger.log(control.TAG, "destroy");
                    control.compositeDisposable.dispose();
                    Logger.log(control.bleItem.tag, "removeBleRxListener");
                    control.bleItem.removeRxListener(control);
                    Logger.log(control.TAG, "clearCallback");
                    control.view = BleControl.NULL_VIEW;
                    EventBus.getInstance().listeners.remove(control);
                }
                // The map is cleared only after the loop, because removing entries while iterating
                // its key set would break the iteration.
                controlManager.controls.clear();
                EventBus eventBus = EventBus.getInstance();
                Logger.log(eventBus.TAG, "onBluetoothOff");
                // The off notification is posted to the bus's handler rather than delivered inline
                // from the receiver.
                eventBus.handler.post(new BluetoothOffTask(eventBus));
            }
            // Bluetooth turned on
            if (state == BluetoothAdapter.STATE_ON) {
                BleScanner.getInstance().processScanResults(this.application.appContext);
                EventBus eventBus = EventBus.getInstance();
                Logger.log(eventBus.TAG, "onBluetoothOn");
                eventBus.handler.post(new BluetoothOnTask(eventBus));
            }
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            this.application.filterSubject.onNext("NOTI");
        }
    }

    public BluetoothStateReceiver(Application application) {
        this.application = application;
    }
}
