package app.database;

import android.content.Context;

import app.data.DatabaseManager;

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
}
