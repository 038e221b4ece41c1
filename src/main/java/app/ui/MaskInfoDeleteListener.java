/*
 * On a true answer, removes the shown device everywhere: its rows in six tables, its entries in
 * both registries, and the stored connection state. If no devices remain, every tracked activity
 * finishes and the splash screen starts again. Otherwise a DeviceDeletedTask is posted on the
 * event bus and the screen closes with RESULT_OK.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import app.ble2.BleDeviceRegistry;
import app.ble2.DeviceRegistry;
import app.ble2.RegisteredDevice;
import app.ble3.ActivityStack;
import app.data.DatabaseManager;
import app.database.DeviceDatabase;
import app.device.model.DeviceInfo;
import app.dialog.BaseDialog;
import app.events.DeviceDeletedTask;
import app.events.EventBus;
import app.settings.AppPreferences;
import app.util.Analytics;

import com.lge.puricarewearable.Application.Application;
import com.lge.puricarewearable.activity.MaskInfoActivity;
import com.lge.puricarewearable.activity.SplashActivity;

import java.util.Iterator;

public final class MaskInfoDeleteListener implements BaseDialog.Callback {
    public final MaskInfoActivity activity;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        if ((Boolean) args[0]) {
            DatabaseManager databaseManager = DeviceDatabase.getInstance(activity.getApplicationContext());
            String[] whereArgs = {activity.device.address};
            // Every delete uses the same address argument, so all rows for the device go from each
            // table whatever their dates.
            databaseManager.getDatabase().delete("LOCATION_DATA", "address = ?", whereArgs);
            databaseManager.getDatabase().delete("BREATH_DATA", "address = ?", whereArgs);
            databaseManager.getDatabase().delete("DEVICE_GET_ALL", "address = ?", whereArgs);
            databaseManager.getDatabase().delete("DEVICES", "address = ?", whereArgs);
            databaseManager.getDatabase().delete("DEVICE_EVENT", "address = ?", whereArgs);
            databaseManager.getDatabase().delete("FILTER_EVENT", "address = ?", whereArgs);
            // Failures in registry removal are swallowed so the rest of the cleanup and the
            // navigation still run.
            try {
                BleDeviceRegistry.getInstance(activity.getApplicationContext()).removeDevice(activity.device.address);
            } catch (Exception e) {
                // ignored
            }
            try {
                DeviceRegistry registry = DeviceRegistry.getInstance(activity.getApplicationContext());
                String address = activity.device.address;
                Iterator<RegisteredDevice> iterator = registry.devices.iterator();
                while (iterator.hasNext()) {
                    DeviceInfo deviceInfo = iterator.next();
                    // The list is changed while it is being iterated, so the loop breaks at once;
                    // moving the iterator on after remove would throw
                    // ConcurrentModificationException on standard lists. Only the first entry with
                    // the address is removed.
                    if (deviceInfo.address.equals(address)) {
                        registry.devices.remove(deviceInfo);
                        break;
                    }
                }
            } catch (Exception e) {
                // ignored
            }
            Application.instance.lastConnectedTime = -1L;
            AppPreferences.getInstance().setConnected(false);
            // Counted after the DEVICES delete, so the number covers the devices still stored; it
            // is logged and also picks the branch below.
            int size = DeviceDatabase.getInstance(activity.getApplicationContext()).getDevices().size();
            Analytics.getInstance().logDeviceCount(size);
            AppPreferences.getInstance().reset();
            AppPreferences.getInstance().setRegistered(false);
            // With zero devices left, the first-device flag is cleared, and apply writes it in the
            // background before all activities finish and the splash screen starts.
            if (size <= 0) {
                SharedPreferences.Editor editor = AppPreferences.getInstance().prefs.edit();
                editor.putBoolean("first_step_regist_device", false);
                editor.apply();
                ActivityStack.getInstance().finishAll();
                activity.startActivity(new Intent(activity.getBaseContext(), SplashActivity.class));
            } else {
                // Other devices remain, so listeners are told the deleted address and the caller
                // receives RESULT_OK.
                EventBus eventBus = EventBus.getInstance();
                eventBus.handler.post(new DeviceDeletedTask(eventBus, activity.device.address));
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    public MaskInfoDeleteListener(MaskInfoActivity maskInfoActivity) {
        this.activity = maskInfoActivity;
    }
}
