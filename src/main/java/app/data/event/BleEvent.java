package app.data.event;

import android.database.Cursor;

import java.util.Locale;

import app.data.DeviceGetAllColumns;

/**
 * The GET ALL snapshot of a mask: a row of DEVICE_GET_ALL.
 */
public class BleEvent {
    public String address;
    public long key;
    public long createDate;

    public int data503, data545, data853, data854, data684, data623, data994, data1001, data993, data1003,
            data1011, data1017, data1018, data1019, data1020, data998, data1015, data1016, data992, data988,
            data987, data986, data981, data982, data985, data984, data983;

    public String versionMain;
    public String versionEeprom;
    public String versionBle;
    public String versionUnknown;

    public DataField dataField = new DataField();

    public BleEvent(String address, long key) {
        this.address = address;
        this.key = key;
    }

    public BleEvent(Cursor cursor) {
        address = cursor.getString(cursor.getColumnIndex("address"));
        key = cursor.getLong(cursor.getColumnIndex("key"));
        createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
        for (String column : DeviceGetAllColumns.COLUMNS) {
            if (column.startsWith("data")) {
                setValue(Integer.parseInt(column.substring(4)), cursor.getInt(cursor.getColumnIndex(column)));
            }
        }
        versionMain = cursor.getString(cursor.getColumnIndex("version_main"));
        versionEeprom = cursor.getString(cursor.getColumnIndex("version_eeprom"));
        versionBle = cursor.getString(cursor.getColumnIndex("version_ble"));
        versionUnknown = cursor.getString(cursor.getColumnIndex("version_unknown"));
    }

    /** Stores the value of a snapshot item into its data column field; items without a column are dropped. */
    public void setValue(int dataType, int value) {
        try {
            getClass().getField("data" + dataType).setInt(this, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // not a column of DEVICE_GET_ALL
        }
    }

    /**
     * One firmware version, sent as three items: 917 (major, minor), 918 (build, revision), 919 (memory type, variant).
     */
    public static class DataField {
        public int major, minor, build, revision;
        public int type;
        public char variant;

        public static void setPrimary(DataField field, int major, int minor) {
            field.major = major;
            field.minor = minor;
        }

        public static void setSecondary(DataField field, int build, int revision) {
            field.build = build;
            field.revision = revision;
        }

        public static void setCode(DataField field, String type, String variant) {
            field.type = Integer.parseInt(type, 16);
            field.variant = (char) Integer.parseInt(variant, 16);
        }

        /** "major.minor.BBRR_V": the last part names the build and the A/B variant of the board. */
        public String value() {
            return String.format(Locale.US, "%d.%d.%02d%02d_%c", major, minor, build, revision, variant);
        }
    }
}
