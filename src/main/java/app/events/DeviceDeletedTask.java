/*
 * Runnable that tells every listener in the given bus's listeners list that a device was deleted,
 * passing an EventData with only its address set.
 */
package app.events;

public final class DeviceDeletedTask implements Runnable {
    public final EventBus bus;
    public final String address;

    @Override
    public final void run() {
        EventData data = new EventData();
        data.address = this.address;
        for (EventListener listener : this.bus.listeners) {
            listener.onEvent(DeviceEvent.DEVICE_DELETED, data);
        }
    }

    public DeviceDeletedTask(EventBus bus, String address) {
        this.bus = bus;
        this.address = address;
    }
}
