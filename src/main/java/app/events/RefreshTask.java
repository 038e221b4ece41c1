/*
 * Runnable that asks every listener on the bus to refresh, passing the shared empty payload.
 */
package app.events;

public final class RefreshTask implements Runnable {
    public final EventBus bus;

    @Override
    public final void run() {
        for (EventListener listener : this.bus.listeners) {
            listener.onEvent(DeviceEvent.REFRESH, EventData.EMPTY);
        }
    }

    public RefreshTask(EventBus bus) {
        this.bus = bus;
    }
}
