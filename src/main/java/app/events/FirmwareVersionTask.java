package app.events;

import java.util.Objects;

public final class FirmwareVersionTask implements Runnable {
    public final EventBus bus;
    public final String version;

    @Override
    public final void run() {
        EventBus bus = this.bus;
        String version = this.version;
        Objects.requireNonNull(bus);
        EventData data = new EventData();
        data.deviceName = version;
        for (EventListener listener : bus.listeners) {
            listener.onEvent(DeviceEvent.NOTIFY_FIRMWARE_VERSION, data);
        }
    }

    public FirmwareVersionTask(EventBus bus2, String str) {
        this.bus = bus2;
        this.version = str;
    }
}
