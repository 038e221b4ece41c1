package app.ble3;

import app.ble2.BleGattManager;
import app.util.Logger;
import io.reactivex.functions.Consumer;

public final class FindFailSubscriber implements Consumer {
    public final BleControl holder;

    public FindFailSubscriber(BleControl holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(Object t) {
        BleControl control = this.holder;
        Long it = (Long) t;
        Logger.log(control.TAG, "onFindFailDevice : " + control.address + " mBleItem.getIsConnected : " + control.bleItem.isConnected());
        int i;
        if (control.bleItem.gattItem != null && BleGattManager.connectionState == -100) {
            i = 1;
        } else {
            i = 0;
        }
        if (i == 1) {
            control.view.clearView();
            control.view.showDisconnected();
        }
    }
}
