/*
 * Mutable event payload; EMPTY is one shared instance for events that carry no data.
 */
package app.events;

public class EventData {
    public static final EventData EMPTY = new EventData();
    public String address;
    public String newDeviceName;
}
