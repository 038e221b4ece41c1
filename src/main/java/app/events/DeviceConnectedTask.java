package app.events;

import java.util.Objects;

public final class DeviceConnectedTask implements Runnable {
    public final EventBus bus;
    public final String deviceId;

    @Override
    public final void run() {
        EventBus bus = this.bus;
        String deviceId = this.deviceId;
        Objects.requireNonNull(bus);
        EventData data = new EventData();
        data.deviceName = deviceId;
        for (EventListener listener : bus.listeners) {
            listener.onEvent(DeviceEvent.DEVICE_CONNECTED, data);
        }
    }

    public DeviceConnectedTask(EventBus bus2, String str) {
        this.bus = bus2;
        this.deviceId = str;
    }
}
