package app.ble3;

import io.reactivex.functions.Consumer;

public final class ConnectStateSubscriber implements Consumer {
    public final BleControl control;

    public ConnectStateSubscriber(BleControl control) {
        this.control = control;
    }

    @Override
    public final void accept(Object t) {
        BleControl bleControl = control;
        Long it = (Long) t;
        if (!bleControl.bleItem.isConnected()) {
            bleControl.view.clearView();
            bleControl.view.showDisconnected();
        } else if (bleControl.bleItem.isConnected() && !bleControl.bleItem.isReady()) {
            bleControl.retryConnect(0);
        }
    }
}
