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
        BleControl bleControl = this.control;
        String s = (String) t;
        String address = bleControl.address;
        if (DeviceRegistry.getInstance(bleControl.context).findDevice(address) != null && AppPreferences.getInstance().prefs.getBoolean("notification_connected", true) && !AppUtils.isForeground(bleControl.context)) {
            bleControl.context = AppUtils.notifyConnection(bleControl.context);
        }
    }
}
