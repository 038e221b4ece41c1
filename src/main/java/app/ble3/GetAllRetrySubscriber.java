/*
 * Timer callback that calls retryGetAll again with the stored count, which that method increments
 * and checks against its limit of four.
 */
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
        this.control.retryGetAll(this.retryCount);
    }
}
