/*
 * Creates and hands out one shared SQLite database handle for the app. The constructor builds an
 * inner SQLiteOpenHelper at schema version 3, and that helper runs createTables both when the file
 * is first created and on any version upgrade. getDatabase and openDatabase both fill and return
 * the same database field, and both are synchronized on the manager, so callers on different
 * threads do not race on that field.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

import app.util.Logger;

public class DatabaseManager {
    public Context context;
    public DbHelper helper;
    public SQLiteDatabase database;
    /**
     * Starts at zero and is raised only by openDatabase; getDatabase leaves it untouched.
     */
    public AtomicInteger openCount = new AtomicInteger( );

    public DatabaseManager(Context context) {
        this.context = context;
        // Raising the version number makes existing installs go through onUpgrade on their next
        // open.
        this.helper = new DbHelper( this.context, "lgpuricare.db", null, 3 );
    }

    public class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The factory argument is not forwarded; null is passed, so the default cursor factory
            // is used.
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.debug("PuriCareMask", "CREATE DATABASE");

            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug("PuriCareMask", "UPDATE DATABASE");

            createTables( db );
        }
    }

    /**
     * Static and driven only by its argument, so it can run against any open database; every
     * statement uses "if not exists", so calling it twice is harmless.
     */
    public static void createTables(SQLiteDatabase sqlDatabase) {
        String createTableStatement;

        createTableStatement = "create table if not exists ";
        createTableStatement += "LOCATION_DATA";
        // _id autoincrement gives each location row its own growing id.
        createTableStatement += " (_id integer primary key autoincrement," +
                " address text," +
                " key integer," +
                " create_date integer," +
                " lat text," +
                " lng text," +
                " step integer" +
                ");";

        sqlDatabase.execSQL( createTableStatement );

        createTableStatement = "create table if not exists ";
        createTableStatement += "DEVICES";
        // The address is the primary key, so a second plain insert with the same address violates
        // the constraint instead of adding a row.
        createTableStatement += " (" +
                "address text primary key," /* 현재 등록된 주소 */ +
                " nickname text," /* 별칭 */ +
                " create_date integer," /* 등록 날짜 */ +
                " update_date integer," /* 최종 업데이트 날짜 */ +
                " update_failed_date integer" /* 업데이트 실패한 날짜 */ +
                " );";

        sqlDatabase.execSQL(createTableStatement);

        createTableStatement = "create table if not exists ";
        createTableStatement += "BREATH_DATA";
        // There is no key here, so repeated rows for one address and time are all stored; the
        // column names match BreathDataColumns.COLUMNS.
        createTableStatement += " (" +
                "address text," /* 어떤 기기의 데이터인지 파악 */ +
                " key integer," +
                " type integer," /* 어떤 종류의 값인지 */ +
                " value integer," /* 값 (integer) */ +
                " create_date integer" /* 데이터 받은 시각 */ +
                " );";

        sqlDatabase.execSQL(createTableStatement);

        createTableStatement = "create table if not exists ";
        createTableStatement += "DEVICE_EVENT";
        createTableStatement += " (" +
                "address text," +
                " event integer," +
                " event_value text," +
                " key integer," +
                " create_date integer" +
                " );";

        sqlDatabase.execSQL(createTableStatement);

        createTableStatement = "create table if not exists ";
        createTableStatement += "DEVICE_GET_ALL";
        // Holds one integer column per dataNNN name plus four text version columns, all in one row
        // per address and key.
        createTableStatement += " (" +
                "address text," +
                " key integer," +
                " data503 integer," +
                " data545 integer," +
                " data853 integer," +
                " data854 integer," +
                " data684 integer," +
                " data623 integer," +
                " data994 integer," +
                " data1001 integer," +
                " data993 integer," +
                " data1003 integer," +
                " data1011 integer," +
                " data1017 integer," +
                " data1018 integer," +
                " data1019 integer," +
                " data1020 integer," +
                " data998 integer," +
                " data1015 integer," +
                " data1016 integer," +
                " data992 integer," +
                " data988 integer," +
                " data987 integer," +
                " data986 integer," +
                " data981 integer," +
                " data982 integer," +
                " data985 integer," +
                " data984 integer," +
                " data983 integer," +
                " create_date integer," +
                " version_main text," +
                " version_eeprom text," +
                " version_ble text," +
                " version_unknown text" +
                " );";

        sqlDatabase.execSQL(createTableStatement);

        // 필터 이벤트 테이블 생성
        createTableStatement = "create table if not exists ";
        createTableStatement += "FILTER_EVENT";
        // The column names match FilterEventColumns.COLUMNS.
        createTableStatement += " (" +
                "address text," +
                " flux integer," +
                " create_date integer," +
                " changed_date integer);";

        sqlDatabase.execSQL(createTableStatement);
    }

    public synchronized SQLiteDatabase getDatabase( ) {
        // Opens lazily on the first call and returns the cached handle afterwards.
        if( database == null ) {
            database = helper.getWritableDatabase();
        }

        return database;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Only the call that takes the count from 0 to 1 opens the database; for example, the
        // first call opens it and a second call (1 to 2) returns the handle already stored.
        if( openCount.incrementAndGet() == 1 ) {
            database = helper.getWritableDatabase();
        }

        return database;
    }
}
