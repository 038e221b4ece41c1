package app.ble2;

/**
 * A pending firmware update, stored as JSON (Gson) in the pref "firmware_update_item"
 * and read back by AppPreferences.findFirmwareUpdate.
 */
public class FirmwareData {
    public String version;
    public byte[] dataA;
    public byte[] dataB;
}
