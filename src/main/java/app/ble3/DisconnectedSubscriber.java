package app.ble3;

import app.util.Logger;

public final class DisconnectedSubscriber implements g.a.i.b_2 {
    public final BleControl control;

    public DisconnectedSubscriber(BleControl control) {
        this.control = control;
    }

    @Override
    public final void a(Object t) {
        BleControl bleControl = this.control;
        Long it = (Long) t;
        Logger.log(bleControl.TAG, "show disconnected");
        bleControl.view.clearView();
        bleControl.view.showDisconnected();
    }
}
