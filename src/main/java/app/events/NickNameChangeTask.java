/*
 * Runnable that puts a device address and its new nickname into one payload and sends
 * NICK_NAME_CHANGE to every listener on the bus.
 */
package app.events;

public final class NickNameChangeTask implements Runnable {
    public final EventBus bus;
    public final String newNickName;
    public final String address;

    @Override
    public final void run() {
        EventData data = new EventData();
        data.address = this.address;
        data.newDeviceName = this.newNickName;
        for (EventListener listener : this.bus.listeners) {
            listener.onEvent(DeviceEvent.NICK_NAME_CHANGE, data);
        }
    }

    /**
     * The address comes before the nickname here, the reverse of the field order, so callers must
     * pass the arguments in this order.
     */
    public NickNameChangeTask(EventBus bus, String address, String newNickName) {
        this.bus = bus;
        this.address = address;
        this.newNickName = newNickName;
    }
}
