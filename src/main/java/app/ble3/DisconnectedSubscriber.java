package app.ble3;

import app.util.Logger;
import io.reactivex.functions.Consumer;

public final class DisconnectedSubscriber implements Consumer {
    public final BleControl control;

    public DisconnectedSubscriber(BleControl control) {
        this.control = control;
    }

    @Override
    public final void accept(Object t) {
        BleControl bleControl = this.control;
        Long it = (Long) t;
        Logger.log(bleControl.TAG, "show disconnected");
        bleControl.view.clearView();
        bleControl.view.showDisconnected();
    }
}
