package app.ble3;

import io.reactivex.functions.Consumer;

public final class GetAllRetrySubscriber implements Consumer {
    public final BleControl control;
    public final int retryCount;

    public GetAllRetrySubscriber(BleControl control, int retryCount) {
        this.control = control;
        this.retryCount = retryCount;
    }

    @Override
    public final void accept(Object t) {
        BleControl bleControl = this.control;
        int count = this.retryCount;
        Long it = (Long) t;
        bleControl.retryGetAll(count);
    }
}
