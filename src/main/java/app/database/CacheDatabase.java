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

    public static synchronized CacheDatabase getInstance(Context context) {
        CacheDatabase cacheDatabase;
        synchronized (CacheDatabase.class) {
            if (instance == null) {
                instance = new CacheDatabase(context);
            }
            cacheDatabase = instance;
        }
        return cacheDatabase;
    }

    public ArrayList<StepRecord> getData(long start, long end) {
        Cursor query = getDatabase().query("LOCATION_DATA", null, "create_date BETWEEN ? and ?", new String[]{String.valueOf(start), String.valueOf(end)}, null, null, "create_date");
        ArrayList<StepRecord> arrayList = new ArrayList<>();
        while (query.moveToNext()) {
            arrayList.add(new StepRecord(query));
        }
        query.close();
        return arrayList;
    }
}
