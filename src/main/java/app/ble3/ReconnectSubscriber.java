/*
 * One step of the reconnect chain that retryConnect schedules. While the device is not ready, it
 * closes any existing gatt connection, connects again and passes its count back to retryConnect,
 * which adds one. Once the device is ready, the chain ends.
 */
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
        if (!control.bleItem.isReady()) {
            Logger.log(control.TAG, "tryToReconnect");
            BleGattManager gattItem = control.bleItem.gattItem;
            if (gattItem != null) {
                gattItem.closeGatt();
            }
            control.bleItem.connect();
            control.retryConnect(retryCount);
        }
    }
}
