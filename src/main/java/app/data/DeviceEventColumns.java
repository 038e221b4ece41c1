/*
 * Holds the column names for device event records as a static string array.
 */
package app.data;

public class DeviceEventColumns {
    public static final String[] COLUMNS = {
            "address",
            "event",
            "event_value" /*// text 로 저장한다.*/,
            "key",
            "create_date"
    };
}
