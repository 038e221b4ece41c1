package app.mask.ui;

import app.ble2.BleDevice;
import app.ble3.BleControl;
import app.ble3.BleControlManager;
import app.context.AppContext;
import app.util.Logger;

// BreathObservee forwards device and UiCallbackDispatcher to BleControl
public class BreathObserver extends MaskPresenterBase {
    public final String tag = BreathObserver.class.getSimpleName();

    public final BleDevice device;
    public BleControl bleDevice;
    
    public BreathObserver(MaskView view) {
        super(view);
        device = view.getDeviceInfo();

        if (device != null) {
            BleControlManager app = BleControlManager.getInstance();
            bleDevice = app.controls.get(device.address);
            Logger.logDebug(tag, "ble control : " + bleDevice);

            if (bleDevice == null) {
                // no control for this address yet: create and register one
                bleDevice = new BleControl(device, AppContext.context);
                app.controls.put(bleDevice.bleItem.address, bleDevice);
            } else {
                bleDevice.bleItem.addRxListener(bleDevice);
            }

            // update callback function
            UiCallbackDispatcher callback = new UiCallbackDispatcher(this);
            Logger.logDebug(bleDevice.TAG, "callback : " + callback);
            bleDevice.view = callback;
        }
    }
}
