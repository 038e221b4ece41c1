package app.ble3;

import app.ble2.BleGattManager;
import app.util.Logger;
import io.reactivex.functions.Consumer;

public final class ReconnectSubscriber implements Consumer {
    public final BleControl control;
    public final int retryCount;

    public ReconnectSubscriber(BleControl control, int retryCount) {
        this.control = control;
        this.retryCount = retryCount;
    }

    @Override
    public final void accept(Object o) {
        BleControl bleControl = this.control;
        int count = this.retryCount;
        Long it = (Long) o;
        if (!bleControl.bleItem.isReady()) {
            Logger.log(bleControl.TAG, "tryToReconnect");
            BleGattManager gattItem = bleControl.bleItem.gattItem;
            if (gattItem != null) {
                gattItem.closeGatt();
            }
            bleControl.bleItem.connect();
            bleControl.retryConnect(count);
        }
    }
}
