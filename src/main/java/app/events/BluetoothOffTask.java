/*
 * Runnable that tells every listener on the given bus that Bluetooth is off, passing the shared
 * empty payload.
 */
package app.events;

public final class BluetoothOffTask implements Runnable {
    public final EventBus bus;

    @Override
    public final void run() {
        for (EventListener listener : this.bus.listeners) {
            listener.onEvent(DeviceEvent.BLUETOOTH_OFF, EventData.EMPTY);
        }
    }

    public BluetoothOffTask(EventBus bus) {
        this.bus = bus;
    }
}
