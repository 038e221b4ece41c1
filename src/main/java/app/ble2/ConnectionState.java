/*
 * Holds a data type, a length that defaults to 0 and a flag for further data.
 */
package app.ble2;

public class ConnectionState {

    public int dataType;
    public int length = 0;
    public boolean hasMore = false;
}
