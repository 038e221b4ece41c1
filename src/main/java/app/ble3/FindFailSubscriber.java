package app.ble3;

import app.ble2.BleGattManager;
import app.util.Logger;

public final class FindFailSubscriber implements g.a.i.b_2 {
    public final BleControl holder;

    public FindFailSubscriber(BleControl holder) {
        this.holder = holder;
    }

    @Override
    public final void a(Object t) {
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
