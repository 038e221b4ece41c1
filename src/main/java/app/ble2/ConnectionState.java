package app.ble2;

public class ConnectionState {

    public int index;
    public int level = 0;
    public boolean enabled = false;
}
