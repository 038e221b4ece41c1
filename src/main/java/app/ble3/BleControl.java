/*
 * Keeps one Bluetooth device's connection state and its screen in step. It finds the device
 * through the shared scanner, connects, requests all data, and turns device callbacks and bus
 * events into calls on a BleView. Each wait is an RxJava timer observed on the main thread, and
 * its handler is one of the small subscriber classes. Those handlers call back into this object,
 * so retryGetAll, retryConnect and scheduleStateCheck form retry chains across them. All timers
 * except the disconnect grace timer go into compositeDisposable. The handlers also read view,
 * address, bleItem and state.
 */
package app.ble3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.LocationManager;

import app.context.AppContext;
import app.ble2.BleDevice;
import app.ble2.BleGattManager;
import app.ble2.DeviceRegistry;
import app.data.event.BleEvent;
import app.device.callback.DeviceEventListener;
import app.events.DeviceEvent;
import app.events.EventBus;
import app.events.EventData;
import app.events.EventListener;
import app.settings.DeviceCommand;
import app.settings.StateFlags;
import app.util.Logger;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class BleControl implements DeviceEventListener, EventListener {
    public String address;
    public final String TAG = BleControl.class.getSimpleName();
    public Context context;
    public BleDevice bleItem;
    /**
     * Holds the command whose acknowledgement onCmdSet waits for. onCmdSet resets it to INIT
     * whichever branch runs, and loadView treats any other value as a reason to draw the connected
     * view.
     */
    public DeviceCommand state = DeviceCommand.INIT;
    public CompositeDisposable compositeDisposable;
    /**
     * Grace timer started by a disconnect event. It is kept apart from compositeDisposable so that
     * a connect event, or a repeated disconnect, can cancel just this timer.
     */
    public Disposable connectDisposable;

    /**
     * Set by each connect event and cleared by the first get-all reply after it. Only that reply
     * emits to notiSubject; later get-all replies do not.
     */
    public boolean notiPending = false;
    public PublishSubject<String> notiSubject  = PublishSubject.create();

    public BleControl(final BleDevice item, Context context) {
        Logger.log(TAG, "BleControl constructor");
        // Keeps the application context rather than the caller's, so this long-lived controller
        // does not keep a screen alive.
        this.context = context.getApplicationContext();

        bleItem = item;

        address = item.address;
        compositeDisposable = new CompositeDisposable();
        // Registers for the device callbacks implemented below, such as onCmdGet, onPowerReport
        // and onCmdSet.
        bleItem.addRxListener(this);

        EventBus eventBus = EventBus.getInstance();
        // Adds this object only if it is absent, so building the controller does not create a
        // duplicate entry in the bus listener list.
        if(!eventBus.listeners.contains(this)) {
            eventBus.listeners.add(this);
        }

        // Debounce collapses emissions that fall within two seconds into one, delivered two
        // seconds after the last. For example, emissions at 0 s and 1.5 s give a single
        // notification check at 3.5 s.
        Disposable notiDisposable = notiSubject.debounce(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NotiConnectSubscriber(this));
        compositeDisposable.add(notiDisposable);
    }

    /**
     * Null object with empty methods. view starts as this, so callbacks that arrive before a real
     * view is assigned are dropped without any null checks.
     */
    public static final BleView NULL_VIEW = new BleView() {
        @Override
        public void showDisconnected() {

        }

        @Override
        public void showConnected() {

        }

        @Override
        public void clearView() {

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void showOnOff(boolean isON) {

        }

        @Override
        public void showFanMode(int cmdValue) {

        }

        @Override
        public void showPm1(int value) {

        }

        @Override
        public void showPm25(int value) {

        }

        @Override
        public void showPm10(int value) {

        }

        @Override
        public void showStatus(int cmdValue) {

        }

        @Override
        public void showLevel(int cmdValue) {

        }

        @Override
        public void setSensorValue(int charge, int percent) {

        }

        @Override
        public void showData(BleEvent bleEvent){

        }

        @Override
        public void showFailure(boolean isConnected) {

        }

        @Override
        public void showMicVolume(int cmdValue) {

        }

        @Override
        public void showConnecting(int cmdValue) {

        }
    };

    /**
     * Assign a real BleView here to receive updates; every callback draws through this field.
     */
    public BleView view = NULL_VIEW;

    @Override
    public void onCmdGet(int msgId, int value, boolean isBool, byte msgType) {
        Logger.log(TAG,"onCmdGetListener : "+BleDevice.getTypeName(msgId)+" msgType : "+msgType);
        // Routes by message id. Id 623 is only logged and ids not listed are ignored. Ids 505, 506
        // and 863 share the fan-mode display, and 971 to 974 share the connecting display.
        switch (msgId) {
            case 503: // IDU_ON_OFF
                Logger.log(TAG,"onCmdGetListener IDU_ON_OFF isbool : "+isBool);
                view.showOnOff(isBool);
                break;
            case 538:
                view.showStatus(value);
                break;
            case 505:
            case 506:
            case 863:
                Logger.log(TAG, "onCmdGetListener MESSAGE_FANMODE_CHANGE : " + value);
                view.showFanMode(value);
                break;
            case 985: // MESSAGE_MIC_VOLUME_CHANGE
                Logger.log(TAG, "onCmdGetListener MESSAGE_MIC_VOLUME_CHANGE : " + value);
                view.showMicVolume(value);
                break;
            case 978:
                view.showLevel(value);
                break;
            case 819: // IDU_PM_1_SENSOR
                Logger.log(TAG, " onCmdGetListener IDU_PM_1_SENSOR : " + value);
                view.showPm1(value);
                break;
            case 820: // IDU_PM_2_SENSOR
                Logger.log(TAG, " onCmdGetListener IDU_PM_2_SENSOR : " + value);
                view.showPm25(value);
                break;
            case 821: // IDU_PM_10_SENSOR
                Logger.log(TAG, " onCmdGetListener IDU_PM_10_SENSOR : " + value);
                view.showPm10(value);
                break;
            case 623: // IDU_BATTERY_STATUS
                Logger.log(TAG, " onCmdGetListener IDU_BATTERY_STATUS : " + value);
                break;
            case 971:
            case 972:
            case 973:
            case 974:
                view.showConnecting(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceUpdated(BleEvent bleEvent) {
        view.showData(bleEvent);
    }

    @Override
    public void onCmdFuncSync(StateFlags stateFlags) {
    }

    @Override
    public void onBatteryStatus(int charge, int percent) {
        view.setSensorValue(charge, percent);
    }

    @Override
    public void onFrameLog(String rxLog) {
    }

    @Override
    public void onPowerReport(boolean powerOn, byte msgType) {
        Logger.log(TAG, "onPowerReport : " + powerOn);
        // A power-off report is only logged. A power-on report shows the connected view and starts
        // a fresh get-all chain at attempt zero.
        if(powerOn) {
            view.showConnected();
            retryGetAll(0);
        }
    }

    @Override
    public void onCmdGetAll() {
        Logger.log(TAG, "onCmdGetAllListener GET ALL");

        // notiPending is set only by a connect event, so this sends one signal per connection. For
        // example, a connect followed by two get-all replies emits once.
        if(notiPending) {
            notiPending = false;
            notiSubject.onNext("NOTI");
        }
    }

    @Override
    public void onCmdSet() {
        Logger.log(TAG, "onCmdSetListener : " + state);
        // The command recorded in state decides the redraw. The three fan-mode commands clear the
        // view and pass 8, 0 or 15 to showFanMode; FAN_SPEED passes 0 without clearing. Every
        // branch resets state to INIT, so a later acknowledgement falls to the default branch.
        switch (state) {
            case POWER_ON:
                this.state = DeviceCommand.INIT;
                break;
            case FAN_MODE_AUTO:
                this.state = DeviceCommand.INIT;
                this.view.clearView();
                this.view.showFanMode(8);
                break;
            case FAN_MODE_MANUAL:
                this.state = DeviceCommand.INIT;
                this.view.clearView();
                this.view.showFanMode(0);
                break;
            case FAN_MODE_TURBO:
                this.state = DeviceCommand.INIT;
                this.view.clearView();
                this.view.showFanMode(15);
                break;
            case FAN_SPEED:
                this.state = DeviceCommand.INIT;
                this.view.showFanMode(0);
                break;
            default:
                this.state = DeviceCommand.INIT;
                this.view.clearView();
                break;
        }
    }

    @Override
    public void onEvent(DeviceEvent deviceEvent, EventData eventData) {
        switch (deviceEvent) {
            case DEVICE_DISCONNECTED: //onDeviceDisconnected
                // Bus events for other devices reach this object too, so each connection event is
                // matched against this address first.
                if (!address.equals(eventData.address)) {
                    return;
                }
                Logger.log(this.TAG, "disconnected callback");

                // The disconnected view is delayed three seconds. Disposing the earlier timer
                // leaves only one pending, and a connect event within the delay disposes this one,
                // so the disconnected view is then never shown.
                if (connectDisposable != null) {
                    connectDisposable.dispose();
                }
                connectDisposable = Observable.timer(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisconnectedSubscriber(this));

                break;
            case DEVICE_CONNECTED: //onDeviceConnected
                if (!this.address.equals(eventData.address)) {
                    return;
                }

                Logger.log(this.TAG, "connected callback : " + address);

                // Cancels the pending disconnected view from a disconnect that this connect
                // arrived in time to supersede.
                if (connectDisposable != null) {
                    connectDisposable.dispose();
                }

                view.showLoading();
                view.showConnected();
                // Arms the one-time connection notification, which the next get-all reply
                // releases.
                notiPending = true;
                retryGetAll(0);
                break;
            // Not filtered by address, so every controller reacts to a provider change. Nothing
            // happens unless a location provider (GPS or network) and Bluetooth are both on.
            case PROVIDER_CHANGE:
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean bNetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                boolean locationEnabled = isGPSEnabled || bNetEnabled;
                if (!locationEnabled) return;

                boolean isBluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
                if (!isBluetoothEnabled) return;

                startScan();

                Logger.log(TAG, "call connectForDisconnected");
                // Connects directly, as well as through the scan callback, then samples the
                // connection state at once.
                bleItem.connect();

                // connecting 이 아닌 상태가 nnn초 동안 연속 되면 state check
                boolean isFailed = bleItem.gattItem != null
                        && BleGattManager.connectionState
                        == -100;

                boolean isDisconnected = false;
                if(bleItem.gattItem!=null)
                    isDisconnected = BleGattManager.connectionState
                        == BluetoothProfile.STATE_DISCONNECTED;

                // When the sampled state equals -100 or is disconnected, ConnectStateSubscriber
                // checks again in 15 seconds. Any other state, or a missing gatt manager,
                // schedules nothing.
                if (isFailed || isDisconnected) {
                    scheduleStateCheck(15);
                }
                break;
        }
    }

    public void loadView() {
        Logger.log(this.TAG,"BleControl loadView");

        DeviceRegistry registry = DeviceRegistry.getInstance(AppContext.context);
        registry.findDevice(bleItem.address);

        // Any state other than INIT draws the connected view before the scan starts.
        if (state != DeviceCommand.INIT) {
            view.showConnected();
        }
        // With Bluetooth off, the view is reset to disconnected and no scan starts.
        boolean isBluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        if(isBluetoothEnabled) {
            startScan();
        } else {
            view.clearView();
            view.showDisconnected();
        }
    }

    /**
     * Returns without scanning, and without starting the connection thread, when neither GPS nor
     * network location is enabled.
     */
    public final void startScan() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean bNetEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean locationEnabled = isGPSEnabled || bNetEnabled;
        if (!locationEnabled) return;

        // The shared scanner reports every pending address to every registered callback, so each
        // callback compares the address with this one, ignoring case.
        BleScanner.getInstance().startScan(bleItem.context, address,  new BleScanner.ScanCallback2() {
            @Override
            public void onDeviceFound(String address) {
                if (address.equalsIgnoreCase(BleControl.this.address)) {
                    Logger.log(TAG, "onFindDevice : " + BleControl.this.address);
                    Logger.log(TAG, "call connect");
                    // Connects and then checks at once. Connected and ready starts get-all;
                    // connected but not ready starts the reconnect chain. Connecting rechecks in
                    // 10 s, disconnected shows that view, and any other state rechecks in 15 s.
                    bleItem.connect();
                    if(bleItem.isConnected()) {
                        Logger.log(TAG, "mBleItem getIsConnected : " + BleControl.this.address);
                        view.showConnected();
                        boolean isReady = bleItem.isReady();
                        if(isReady) {
                            retryGetAll(0);
                        } else {
                            retryConnect(0);
                        }
                    } else {
                        boolean connecting = bleItem.gattItem != null
                                && BleGattManager.connectionState
                                == BluetoothProfile.STATE_CONNECTING;
                        if (connecting) {
                            Logger.log(TAG, "mBleItem  getIsConnecting : " + BleControl.this.address);
                            scheduleStateCheck(10);
                            return;
                        }

                        boolean disconnected = bleItem.gattItem != null
                                && BleGattManager.connectionState
                                == BluetoothProfile.STATE_DISCONNECTED;
                        if (disconnected) {
                            view.showDisconnected();
                            return;
                        }

                        Logger.log(TAG, "mBleItem not connected/getIsConnecting/disconnected : " + BleControl.this.address);
                        scheduleStateCheck(15);
                    }
                }
            }

            @Override
            public void onDeviceNotFound(String address) {
                if (address.equalsIgnoreCase(BleControl.this.address)) {
                    // A missed scan is judged ten seconds later by FindFailSubscriber. The scanner
                    // reports the miss from its own timer thread, so the timer result is moved to
                    // the main thread.
                    Disposable findFailDisposable = Observable.timer(10, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new FindFailSubscriber(BleControl.this));
                    compositeDisposable.add(findFailDisposable);

                }
            }
        });

        // Starts the gatt connection thread right after registering for the scan, whatever the
        // scan later reports.
        if(bleItem.gattItem!=null)
            bleItem.gattItem.startConnectionThread(address);
    }

    public final void retryGetAll(int retryCount) {
        int count = retryCount + 1;
        // count is the attempt number. Starting from 0, attempts 1 to 3 each call requestAllData,
        // and the call with retryCount 3 gives count 4 and shows the failure view instead. That
        // makes at most three requests, two seconds apart.
        if (count >= 4) {
            Logger.log(TAG, "get all fail - show fail ui : " + address);
            view.showFailure(true);
            return;
        }
        boolean result = bleItem.requestAllData();
        Logger.log(TAG,"get all result : "+result+" address : "+address);
        // Only a false result retries. A true result ends the chain, and the reply then arrives
        // through onCmdGetAll.
        if(!result) {
            Disposable retryGetAllDisposable = Observable.timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GetAllRetrySubscriber(this, count));
            compositeDisposable.add(retryGetAllDisposable);
        }
    }

    public void retryConnect(int retryCount) {
        int count = retryCount + 1;
        // Counts like retryGetAll but with seven-second gaps. ReconnectSubscriber reconnects and
        // calls back with its count, so three reconnect attempts run before the fourth call ends
        // the chain. That call shows failure if the device is connected, otherwise disconnected.
        if (count >= 4) {
            view.clearView();

            boolean isConnected = bleItem.isConnected();
            if (isConnected) {
                view.showFailure(true);
            } else {
                view.showDisconnected();
            }
            return;
        }
        Disposable reConnectDisposable = Observable.timer(7, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReconnectSubscriber(this, count));
        compositeDisposable.add(reConnectDisposable);
    }

    public final void scheduleStateCheck(int seconds) {
        // Shows the connected view straight away and lets ConnectStateSubscriber correct it after
        // the given seconds. A disconnected device then gets the disconnected view, and a
        // connected device that is not ready starts retryConnect(0).
        view.showConnected();

        Disposable checkStateDisposable = Observable.timer(seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConnectStateSubscriber(this));
        compositeDisposable.add(checkStateDisposable);
    }

    /**
     * Display target of this controller; NULL_VIEW is its do-nothing implementation.
     */
    public interface BleView {
        void showDisconnected();
        void showConnected();
        void clearView();
        void showLoading();
        void showOnOff(boolean isON);
        void showFanMode(int mode);
        void showPm1(int value);
        void showPm25(int value);
        void showPm10(int value);
        void showStatus(int value);
        void showLevel(int value);
        void showFailure(boolean connected);
        void setSensorValue(int charge, int percent);
        void showMicVolume(int value);
        void showConnecting(int value);
        void showData(BleEvent bleEvent);
    }
}
