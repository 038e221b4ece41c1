/*
 * Checks DeviceDatabase against rows inserted directly with insertData. DEVICE_EVENT power rows
 * become usage sessions, a version 2 database file is upgraded in place with its DEVICES rows
 * kept, and BREATH_DATA rows give totals and hourly and daily histograms for one mask. Each case
 * reads one day or one week starting at the local midnight held in monday, and row times are
 * offsets in hours from it.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.lge.puricarewearable.AppTestCase;

import app.stats.usage.UsageStats;

public class DeviceDatabaseTest extends AppTestCase {
    private static final String MASK = "AA:BB:CC:DD:EE:01";
    /**
     * One hour in milliseconds; every row time is built from it.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    private DeviceDatabase db;
    /** Monday 2026-11-30, 00:00 local time. */
    private long monday;

    @Before
    public void setUp() {
        db = DeviceDatabase.getInstance(application);
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so monday is exactly local midnight instead of carrying
        // the current time of day.
        calendar.clear();
        calendar.set(2026, Calendar.NOVEMBER, 30);
        monday = calendar.getTimeInMillis();
    }

    /**
     * Writes an event 100 row whose event_value is "1" or "0"; key and create_date are both the
     * time, so each row gets its own key.
     */
    private void power(int on, long time) {
        ContentValues values = new ContentValues();
        values.put("address", MASK);
        values.put("event", 100);
        values.put("event_value", String.valueOf(on));
        values.put("key", time);
        values.put("create_date", time);
        db.insertData("DEVICE_EVENT", values);
    }

    private void breath(String address, int type, int value, long time) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        // Every breath row shares key 1, so these cases only exercise times, types and addresses.
        values.put("key", 1);
        values.put("type", type);
        values.put("value", value);
        values.put("create_date", time);
        db.insertData("BREATH_DATA", values);
    }

    @Test
    public void powerEventsGiveClosedRestartedAndOpenSessions() {
        power(1, monday + HOUR);
        power(0, monday + 3 * HOUR);
        power(1, monday + 5 * HOUR);
        // The expected sessions show this second switch-on closing the open session at its own
        // begin, 5 h to 5 h, and starting a new one at 6 h.
        power(1, monday + 6 * HOUR); // switched on again while the session is open
        power(0, monday + 7 * HOUR);
        power(1, monday + 9 * HOUR); // still in use

        // The range runs from midnight to 1 ms before the next midnight, the same bounds
        // startOfDay and endOfDay give for a 24-hour day.
        UsageStats stats = db.getBreathData(MASK, monday, monday + 24 * HOUR - 1);

        List<Long> begins = stats.sessions.stream().map(s -> s.begin - monday).collect(Collectors.toList());
        List<Long> ends = stats.sessions.stream().map(s -> s.end == -1 ? -1 : s.end - monday).collect(Collectors.toList());
        assertEquals(Arrays.asList(HOUR, 5 * HOUR, 6 * HOUR, 9 * HOUR), begins);
        // -1 marks the session still open at 9 h; the sum leaves it out: 2 h + 0 h + 1 h = 3 h.
        assertEquals(Arrays.asList(3 * HOUR, 5 * HOUR, 7 * HOUR, -1L), ends);
        assertEquals(3f, stats.getSessionHoursSum(), 0.001f);
    }

    @Test
    public void databaseOfAnOlderVersionOpensWithItsRows() {
        // The shared database is closed and its file deleted, so a version 2 file with only
        // DEVICES can take its place.
        db.getDatabase().close();
        application.deleteDatabase("lgpuricare.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(application.getDatabasePath("lgpuricare.db"), null);
        old.execSQL("create table DEVICES (address text primary key, nickname text, create_date integer, update_date integer, update_failed_date integer);");
        old.execSQL("insert into DEVICES values ('" + MASK + "', 'mask', 0, 0, -1)");
        old.setVersion(2);
        old.close();
        // Clearing the singleton makes getInstance open the file again and upgrade it from version
        // 2.
        DeviceDatabase.instance = null;

        db = DeviceDatabase.getInstance(application);
        assertEquals(MASK, db.getLatestAddress());
        // Inserting a power row works only if the upgrade created DEVICE_EVENT, and one session
        // must come back from it.
        power(1, monday + HOUR); // DEVICE_EVENT is new to this version
        assertEquals(1, db.getBreathData(MASK, monday, monday + 24 * HOUR - 1).sessions.size());
    }

    @Test
    public void breathRowsGiveTotalsAndDayAndWeekHistograms() {
        breath(MASK, 978, 10, monday + HOUR / 2);
        breath(MASK, 978, 20, monday + HOUR * 3 / 4);
        breath(MASK, 978, 5, monday + 5 * HOUR + HOUR / 2);
        breath(MASK, 977, 12, monday + HOUR / 2);
        breath(MASK, 977, 18, monday + 5 * HOUR + HOUR / 2);
        breath(MASK, 978, 3, monday + 2 * 24 * HOUR + 10 * HOUR); // Wednesday
        breath(MASK, 978, 4, monday + 6 * 24 * HOUR + 10 * HOUR); // Sunday
        breath("AA:BB:CC:DD:EE:02", 978, 100, monday + HOUR);    // another mask

        UsageStats day = db.getBreathData(MASK, monday, monday + 24 * HOUR - 1);
        // Day totals: the type 978 values sum to 10 + 20 + 5 = 35 and the type 977 values to 12 +
        // 18 = 30; the expected average of 15 equals 30 divided by 2. The other mask's 100 is left
        // out.
        assertEquals(35, day.getRecordTotal());
        assertEquals(30, day.getCountTotal());
        assertEquals(15f, day.getAverageCount(), 0.001f);
        // Histogram 1 gives 24 hour buckets numbered from 1: rows at 00:30 and 00:45 fall in
        // bucket 1 with 10 + 20 = 30, the row at 05:30 in bucket 6 with 5, and empty hours hold 0;
        // type 977 values are not added.
        HashMap<Integer, Integer> hours = day.getHistogram(1, monday);
        assertEquals(24, hours.size());
        assertEquals(30, (int) hours.get(1));
        assertEquals(5, (int) hours.get(6));
        assertEquals(0, (int) hours.get(2));

        UsageStats week = db.getBreathData(MASK, monday, monday + 7 * 24 * HOUR - 1);
        // Histogram 2 gives day buckets 1 to 7 from monday: 35 on day 1, 3 on day 3, 4 on day 7,
        // and 0 on the days without rows.
        HashMap<Integer, Integer> days = week.getHistogram(2, monday);
        assertEquals(Arrays.asList(35, 0, 3, 0, 0, 0, 4),
                Arrays.asList(days.get(1), days.get(2), days.get(3), days.get(4), days.get(5), days.get(6), days.get(7)));
    }
}
