/*
 * Reads step records from the LOCATION_DATA table through one shared instance built on
 * DatabaseManager; callers get the instance, then ask for a time window.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.data.DatabaseManager;
import app.data.steps.StepRecord;

public class CacheDatabase extends DatabaseManager {
    public static CacheDatabase instance;

    public CacheDatabase(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads calling at once still create a single instance; later calls
     * ignore the context passed in.
     */
    public static synchronized CacheDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDatabase(context);
        }
        return instance;
    }

    public ArrayList<StepRecord> getData(long start, long end) {
        // BETWEEN includes both ends and rows come back oldest first; a start above end matches
        // nothing and gives an empty list.
        Cursor cursor = getDatabase().query("LOCATION_DATA", null, "create_date BETWEEN ? and ?", new String[]{String.valueOf(start), String.valueOf(end)}, null, null, "create_date");
        ArrayList<StepRecord> records = new ArrayList<>();
        while (cursor.moveToNext()) {
            records.add(new StepRecord(cursor));
        }
        cursor.close();
        return records;
    }
}
