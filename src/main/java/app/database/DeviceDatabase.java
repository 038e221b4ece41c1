/*
 * Reads and writes per-device rows keyed by device address: devices, filter periods, bulk reports,
 * breath data and device events, all through one shared instance. The single-row lookups return
 * the newest matching row or null. getBreathData builds a UsageStats in two passes: fillRecords
 * splits the breath rows, then on and off device events are paired into sessions. getLatestAddress
 * reuses getDevices, and insertData logs every value before inserting.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import common.util.AppUtils;
import app.data.BreathDataColumns;
import app.data.DatabaseManager;
import app.data.DeviceColumns;
import app.data.DeviceEventColumns;
import app.data.DeviceGetAllColumns;
import app.data.FilterEventColumns;
import app.data.event.BleEvent;
import app.data.model.Device;
import app.data.model.FilterEvent;
import app.stats.usage.UsageStats;
import app.stats.usage.UsageStats.Count;
import app.stats.usage.UsageStats.Event;
import app.stats.usage.UsageStats.Session;
import app.util.Logger;

import java.util.ArrayList;

public class DeviceDatabase extends DatabaseManager {
    public static final String TAG = "DeviceDatabase";
    public static DeviceDatabase instance;

    public DeviceDatabase(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls create just one instance; the context is used only on
     * that first call.
     */
    public static synchronized DeviceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDatabase(context);
        }
        return instance;
    }

    /**
     * Returns null for a null or empty address or when no row matches. If several rows share the
     * address, the descending update_date order makes the most recently updated one win.
     */
    public Device getDevice(String address) {
        Device device = null;
        if (!(address == null || "".equals(address))) {
            Cursor cursor = getDatabase().query("DEVICES", DeviceColumns.COLUMNS, "address=?", new String[]{address}, null, null, "update_date desc");
            cursor.moveToFirst();
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            device = new Device(cursor);
            cursor.close();
        }
        return device;
    }

    public ArrayList<Device> getDevices() {
        // Newest created device comes first, and an empty table gives an empty list. The loop runs
        // getCount times and steps the cursor after each row is read.
        Cursor cursor = getDatabase().query("DEVICES", DeviceColumns.COLUMNS, null, null, null, null, "create_date desc");
        cursor.moveToFirst();
        ArrayList<Device> devices = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            devices.add(new Device(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return devices;
    }

    public BleEvent getDeviceGetAll(String address) {
        // Only the newest row by create_date becomes a BleEvent; the result is null when the
        // address has no rows.
        Cursor cursor = getDatabase().query("DEVICE_GET_ALL", DeviceGetAllColumns.COLUMNS, "address=?", new String[]{address}, null, null, "create_date desc");
        cursor.moveToFirst();
        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        }
        BleEvent bleEvent = new BleEvent(cursor);
        cursor.close();
        return bleEvent;
    }

    public FilterEvent getFilterEvent(String address) {
        // Returns the newest filter period for the address, or null. MaskFilterListener closes the
        // period returned here before it inserts the next one.
        Cursor cursor = getDatabase().query("FILTER_EVENT", FilterEventColumns.COLUMNS, "address=?", new String[]{address}, null, null, "create_date desc");
        cursor.moveToFirst();
        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        }
        FilterEvent filterEvent = new FilterEvent(cursor);
        cursor.close();
        return filterEvent;
    }

    public long insertData(String table, ContentValues contentValues) {
        Logger.log(TAG, "Data insert request ===============");
        for (String key : contentValues.keySet()) {
            Logger.log(TAG, key + " : " + contentValues.get(key));
        }
        // The new row id is handed back unchanged, or -1 when SQLite rejects the row.
        long rowId = openDatabase().insert(table, null, contentValues);
        Logger.log(TAG, "Data insert result : " + rowId);
        Logger.log(TAG, "Data insert request =======END=====");
        return rowId;
    }

    public UsageStats getBreathData(String address, long startTime, long endTime) {
        Logger.log(TAG, "start time : " + AppUtils.getDateFormat().format(startTime));
        Logger.log(TAG, "end time : " + AppUtils.getDateFormat().format(endTime));
        // An inverted range returns an empty UsageStats without querying the database.
        if (endTime < startTime) {
            return new UsageStats(address);
        }
        UsageStats usageStats = new UsageStats(address);
        // Breath rows inside the inclusive window come back oldest first. fillRecords sorts them
        // into counts and records and also closes this cursor.
        Cursor cursor = getDatabase().query("BREATH_DATA", BreathDataColumns.COLUMNS, "address = ? and create_date BETWEEN ? and ?", new String[]{usageStats.name, String.valueOf(startTime), String.valueOf(endTime)}, null, null, "create_date");
        cursor.moveToFirst();
        fillRecords(usageStats, cursor);
        // Ordering by event first groups the rows by event type and by time within each type, so
        // the type-100 rows are walked in time order with no other types between them.
        Cursor eventCursor = getDatabase().query("DEVICE_EVENT", DeviceEventColumns.COLUMNS, "address=? and create_date BETWEEN ? and ?", new String[]{usageStats.name, String.valueOf(startTime), String.valueOf(endTime)}, null, null, "event, create_date");
        eventCursor.moveToFirst();
        Logger.log(TAG, "device event data count : " + eventCursor.getCount());
        Session session = null;
        for (int i = 0; i < eventCursor.getCount(); i++) {
            int event = eventCursor.getInt(eventCursor.getColumnIndex("event"));
            int eventValue = eventCursor.getInt(eventCursor.getColumnIndex("event_value"));
            long key = eventCursor.getLong(eventCursor.getColumnIndex("key"));
            long createDate = eventCursor.getLong(eventCursor.getColumnIndex("create_date"));
            // Only event 100 builds sessions. Value 1 opens a session; any other value closes the
            // open one with this row's time, and is skipped when none is open. Example: values 1
            // at 10, 0 at 20, 1 at 30 and 1 at 40 give a session 10–20, a session from 30 added
            // without its end set, and a session from 40.
            if (100 == event) {
                if (1 == eventValue) {
                    if (session != null) {
                        usageStats.sessions.add(session);
                        session = null;
                        // the same row is read again and opens a new session
                        i--;
                        // continue skips moveToNext, which keeps the cursor on this row, and i--
                        // stops the loop from ending one row early.
                        continue;
                    } else {
                        session = new Session(key, event, createDate);
                    }
                } else if (session != null) {
                    session.end = createDate;
                    usageStats.sessions.add(session);
                    session = null;
                }
            }
            eventCursor.moveToNext();
        }
        // A session still open when the rows run out is stored with end -1.
        if (session != null) {
            session.end = -1;
            usageStats.sessions.add(session);
        }
        eventCursor.close();
        return usageStats;
    }

    /**
     * Returns the number of DEVICES rows changed, which is 0 for an unknown address.
     */
    public int updateFailedDate(String address, long failedDate) {
        String[] selectionArgs = new String[]{address};
        ContentValues contentValues = new ContentValues();
        contentValues.put("update_failed_date", failedDate);
        return getDatabase().update("DEVICES", contentValues, "address=?", selectionArgs);
    }

    /**
     * Picks the device with the largest updateDate. Because the comparison is strict, a tie keeps
     * the earlier device in getDevices order. With no devices, or none above -1, the result is an
     * empty string.
     */
    public String getLatestAddress() {
        long latest = -1;
        String address = "";
        for (Device device : getDevices()) {
            long updateDate = device.updateDate;
            if (updateDate > latest) {
                address = device.address;
                latest = updateDate;
            }
        }
        return address;
    }

    /**
     * Walks every row from the cursor's current position, so callers must place it on the first
     * row. Type 977 becomes a Count, 978 becomes an Event, and other types are skipped. The cursor
     * is closed at the end and must not be used afterwards.
     */
    public final void fillRecords(UsageStats usageStats, Cursor cursor) {
        for (int i = 0; i < cursor.getCount(); i++) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            if (type != 977) {
                if (type == 978) {
                    Event event = new Event(cursor.getLong(cursor.getColumnIndex("key")), cursor.getInt(cursor.getColumnIndex("value")), cursor.getLong(cursor.getColumnIndex("create_date")));
                    usageStats.records.add(event);
                }
            } else {
                Count count = new Count(cursor.getLong(cursor.getColumnIndex("key")), cursor.getInt(cursor.getColumnIndex("value")), cursor.getLong(cursor.getColumnIndex("create_date")));
                usageStats.counts.add(count);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }
}
