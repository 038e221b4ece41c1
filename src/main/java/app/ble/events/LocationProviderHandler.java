/*
 * Stateless shared consumer that ignores the value it receives. On each call it logs, then posts a
 * ProviderChangeTask to the event bus's handler instead of running the task inline.
 */
package app.ble.events;

import app.events.EventBus;
import app.events.ProviderChangeTask;
import app.util.Logger;

import io.reactivex.functions.Consumer;

public final class LocationProviderHandler
implements Consumer
{
    public static final LocationProviderHandler INSTANCE = new LocationProviderHandler();

    @Override
    public final void accept(Object obj) {
        EventBus eventBus = EventBus.getInstance();
        Logger.log(eventBus.TAG, "onProviderChange");
        eventBus.handler.post(new ProviderChangeTask(eventBus));
    }

}
