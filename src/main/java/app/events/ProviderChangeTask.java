/*
 * Runnable that sends PROVIDER_CHANGE with the shared empty payload to every listener, which is
 * the event FirmwareDialogListener reacts to.
 */
package app.events;

public final class ProviderChangeTask implements Runnable {
    public final EventBus bus;

    @Override
    public final void run() {
        for (EventListener listener : this.bus.listeners) {
            listener.onEvent(DeviceEvent.PROVIDER_CHANGE, EventData.EMPTY);
        }
    }

    public ProviderChangeTask(EventBus bus) {
        this.bus = bus;
    }
}
