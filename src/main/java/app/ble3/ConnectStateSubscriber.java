/*
 * Runs when a state-check timer fires. A disconnected device gets the disconnected view, and a
 * connected device that is not ready restarts the reconnect chain at zero.
 */
package app.ble3;

import io.reactivex.functions.Consumer;

public final class ConnectStateSubscriber implements Consumer {
    public final BleControl control;

    public ConnectStateSubscriber(BleControl control) {
        this.control = control;
    }

    @Override
    public final void accept(Object t) {
        if (!control.bleItem.isConnected()) {
            control.view.clearView();
            control.view.showDisconnected();
        } else if (control.bleItem.isConnected() && !control.bleItem.isReady()) {
            control.retryConnect(0);
        }
    }
}
