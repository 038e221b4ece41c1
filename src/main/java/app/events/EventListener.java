/*
 * Callback contract receiving a device event paired with its event data.
 */
package app.events;

public interface EventListener {
    void onEvent(DeviceEvent deviceEvent, EventData eventData);
}
