/*
 * Receives the debounced signal sent after the first get-all reply following a connect. It posts a
 * connection notification only when the device is still registered, "notification_connected" is on
 * (true when unset) and the app is not in the foreground.
 */
package app.ble3;

import app.ble2.DeviceRegistry;
import app.settings.AppPreferences;
import common.util.AppUtils;
import io.reactivex.functions.Consumer;

public final class NotiConnectSubscriber implements Consumer {
    public final BleControl control;

    public NotiConnectSubscriber(BleControl control) {
        this.control = control;
    }

    @Override
    public final void accept(Object t) {
        if (DeviceRegistry.getInstance(control.context).findDevice(control.address) != null && AppPreferences.getInstance().prefs.getBoolean("notification_connected", true) && !AppUtils.isForeground(control.context)) {
            control.context = AppUtils.notifyConnection(control.context);
        }
    }
}
