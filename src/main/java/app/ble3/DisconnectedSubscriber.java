/*
 * Fires after the three-second disconnect grace delay and, unless a connect event disposed it
 * first, shows the cleared, disconnected view.
 */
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
        Logger.log(this.control.TAG, "show disconnected");
        this.control.view.clearView();
        this.control.view.showDisconnected();
    }
}
