package app.ble3;

public final class ConnectStateSubscriber implements g.a.i.b_2 {
    public final BleControl control;

    public ConnectStateSubscriber(BleControl control) {
        this.control = control;
    }

    @Override
    public final void a(Object t) {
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
