/*
 * Connects a mask screen's presenter to the BLE control for the screen's device. It looks up a
 * control in the shared manager map by device address, or creates and registers one. It then
 * points that control's view at a new UiCallbackDispatcher that wraps this presenter.
 */
package app.mask.ui;

import app.ble2.BleDevice;
import app.ble3.BleControl;
import app.ble3.BleControlManager;
import app.context.AppContext;
import app.util.Logger;

// BreathObserver forwards device and UiCallbackDispatcher to BleControl
public class BreathObserver extends MaskPresenterBase {
    public final String tag = BreathObserver.class.getSimpleName();

    public final BleDevice device;
    public BleControl control;
    
    public BreathObserver(MaskView view) {
        super(view);
        device = view.getDeviceInfo();

        // When the view supplies no device, control stays null and nothing is registered or
        // rewired.
        if (device != null) {
            BleControlManager manager = BleControlManager.getInstance();
            control = manager.controls.get(device.address);
            Logger.logDebug(tag, "ble control : " + control);

            if (control == null) {
                // no control for this address yet: create and register one
                control = new BleControl(device, AppContext.context);
                // The control is registered under its own bleItem address, while the lookup above
                // uses device.address.
                manager.controls.put(control.bleItem.address, control);
            } else {
                // A reused control adds itself as receive listener on its device item again before
                // it gets the new callback.
                control.bleItem.addRxListener(control);
            }

            // update callback function
            UiCallbackDispatcher callback = new UiCallbackDispatcher(this);
            Logger.logDebug(control.TAG, "callback : " + callback);
            // Assigning replaces any callback an earlier presenter left on a reused control, so
            // updates reach this screen.
            control.view = callback;
        }
    }
}
