package app.data.steps;

import android.database.Cursor;

/**
 * A row of LOCATION_DATA: a location fix and the steps walked since the fix before it.
 */
public class StepRecord {
    public String address;
    public long key;
    public long createDate;
    public String latitude;
    public String longitude;
    public int steps;

    public StepRecord(Cursor cursor) {
        address = cursor.getString(cursor.getColumnIndex("address"));
        key = cursor.getLong(cursor.getColumnIndex("key"));
        createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
        latitude = cursor.getString(cursor.getColumnIndex("lat"));
        longitude = cursor.getString(cursor.getColumnIndex("lng"));
        steps = cursor.getInt(cursor.getColumnIndex("step"));
    }
}
