/*
 * Runnable that EventBus.onDeviceConnected posts to the main thread; when it runs, it sends
 * DEVICE_CONNECTED with the address to each registered listener.
 */
package app.events;

public final class DeviceConnectedTask implements Runnable {
    public final EventBus bus;
    public final String address;

    @Override
    public final void run() {
        EventData data = new EventData();
        data.address = this.address;
        for (EventListener listener : this.bus.listeners) {
            listener.onEvent(DeviceEvent.DEVICE_CONNECTED, data);
        }
    }

    public DeviceConnectedTask(EventBus bus, String address) {
        this.bus = bus;
        this.address = address;
    }
}
