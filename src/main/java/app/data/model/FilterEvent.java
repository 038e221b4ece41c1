/*
 * Maps one filter-period row between a cursor and ContentValues. Both directions use the same four
 * column names, so a row read in can be written back as it was.
 */
package app.data.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of FILTER_EVENT: one filter period of a mask (changed_date 0 = the current period).
 */
public class FilterEvent {
    public String address;
    public int flux;
    public long createDate;
    public long changedDate;

    public FilterEvent(Cursor cursor) {
        address = cursor.getString(cursor.getColumnIndex("address"));
        flux = cursor.getInt(cursor.getColumnIndex("flux"));
        createDate = cursor.getLong(cursor.getColumnIndex("create_date"));
        changedDate = cursor.getLong(cursor.getColumnIndex("changed_date"));
    }

    /**
     * Puts all four fields, even changedDate when it is 0, so every column is set from this
     * object.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("flux", flux);
        values.put("create_date", createDate);
        values.put("changed_date", changedDate);
        return values;
    }
}
