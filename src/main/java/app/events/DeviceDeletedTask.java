package app.events;

import java.util.Objects;

public final class DeviceDeletedTask implements Runnable {
    public final EventBus bus;
    public final String address;

    @Override
    public final void run() {
        EventBus bus = this.bus;
        String address = this.address;
        Objects.requireNonNull(bus);
        EventData data = new EventData();
        data.deviceName = address;
        for (EventListener listener : bus.listeners) {
            listener.onEvent(DeviceEvent.DEVICE_DELETED, data);
        }
    }

    public DeviceDeletedTask(EventBus bus2, String str) {
        this.bus = bus2;
        this.address = str;
    }
}
