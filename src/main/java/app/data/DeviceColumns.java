/*
 * Holds the column names for device records as a static string array.
 */
package app.data;

public class DeviceColumns {
    public static final String[] COLUMNS = {
            "address",
            "nickname",
            "create_date",
            "update_date",
            "update_failed_date"
    };
}
