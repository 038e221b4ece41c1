package app.ble3;

public final class GetAllRetrySubscriber implements g.a.i.b_2 {
    public final BleControl control;
    public final int retryCount;

    public GetAllRetrySubscriber(BleControl control, int retryCount) {
        this.control = control;
        this.retryCount = retryCount;
    }

    @Override
    public final void a(Object t) {
        BleControl bleControl = this.control;
        int count = this.retryCount;
        Long it = (Long) t;
        bleControl.retryGetAll(count);
    }
}
