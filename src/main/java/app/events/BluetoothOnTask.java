/*
 * Runnable that tells every listener on the given bus that Bluetooth is on, passing the shared
 * empty payload.
 */
package app.events;

public final class BluetoothOnTask implements Runnable {
    public final EventBus bus;

    @Override
    public final void run() {
        for (EventListener listener : this.bus.listeners) {
            listener.onEvent(DeviceEvent.BLUETOOTH_ON, EventData.EMPTY);
        }
    }

    public BluetoothOnTask(EventBus bus) {
        this.bus = bus;
    }
}
