package app.events;

import java.util.Objects;

public final class NickNameChangeTask implements Runnable {
    public final EventBus bus;
    public final String newNickName;
    public final String oldNickName;

    @Override
    public final void run() {
        EventBus bus = this.bus;
        String oldNickName = this.oldNickName;
        String newNickName = this.newNickName;
        Objects.requireNonNull(bus);
        EventData data = new EventData();
        data.deviceName = oldNickName;
        data.newDeviceName = newNickName;
        for (EventListener listener : bus.listeners) {
            listener.onEvent(DeviceEvent.NICK_NAME_CHANGE, data);
        }
    }

    public NickNameChangeTask(EventBus bus2, String str, String str2) {
        this.bus = bus2;
        this.oldNickName = str;
        this.newNickName = str2;
    }
}
