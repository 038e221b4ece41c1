/*
 * Consumer that runs when a request times out: it logs the timeout, then has the owning manager
 * process its transmit queue again.
 */
package app.ble2;

import app.util.Logger;

import io.reactivex.functions.Consumer;

public final class TimeoutConsumer
implements Consumer
{
    public final BleGattManager owner;

    public TimeoutConsumer(BleGattManager bleGattManager) {
        this.owner = bleGattManager;
    }

    @Override
    public final void accept(Object object) {
        Logger.log(this.owner.logTag, "processTxQueue request timeout");
        this.owner.processTxQueue();
    }
}
