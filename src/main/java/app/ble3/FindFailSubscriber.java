/*
 * Runs ten seconds after a scan missed the device. It shows the disconnected view only when the
 * device has a gatt manager and the class-level connection state equals -100; otherwise the view
 * is left alone.
 */
package app.ble3;

import app.ble2.BleGattManager;
import app.util.Logger;
import io.reactivex.functions.Consumer;

public final class FindFailSubscriber implements Consumer {
    public final BleControl control;

    public FindFailSubscriber(BleControl control) {
        this.control = control;
    }

    @Override
    public final void accept(Object t) {
        Logger.log(control.TAG, "onFindFailDevice : " + control.address + " mBleItem.getIsConnected : " + control.bleItem.isConnected());
        boolean failed = control.bleItem.gattItem != null && BleGattManager.connectionState == -100;
        if (failed) {
            control.view.clearView();
            control.view.showDisconnected();
        }
    }
}
