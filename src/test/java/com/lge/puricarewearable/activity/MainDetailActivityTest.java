/*
 * Robolectric tests of MainDetailActivity, the per-mask statistics screen. Each test writes
 * BREATH_DATA, DEVICE_EVENT and LOCATION_DATA rows for one registered mask, launches the screen
 * with that mask's address and checks the day, week, month or year tab. The checks cover bar
 * entries, summary texts, trend icons and the day list's rows. The @Before method pins the time
 * zone and locale and computes today's start before any rows are written; @After restores the
 * saved defaults. Small helpers insert rows, click and drain the looper, and read the fragment,
 * texts, bars, icons and list rows back out.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.ble2.BleDeviceRegistry;
import app.database.DeviceDatabase;
import app.mask.DayDetailFragment;
import app.mask.MainDetailYearFragment;
import app.mask.MonthDetailFragment;
import app.mask.WeekDetailFragment;
import app.stats.chart.DayEventData;
import common.util.AppUtils;

/** The statistics screen: its four tabs, built from BREATH_DATA, DEVICE_EVENT and LOCATION_DATA rows. */
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every row of the day list
public class MainDetailActivityTest extends AppTestCase {
    static final String ADDR = "AA:BB:CC:DD:EE:11";
    /**
     * Milliseconds per minute, hour and day: 60,000, 3,600,000 and 86,400,000. Times in the tests
     * are built from today or a Calendar plus multiples of these.
     */
    static final long M = 60_000L, H = 60 * M, D = 24 * H;
    /** The mask's REPORT frame "power on". */
    static final byte[] POWER_ON = {4, 0, 0, 0, 0x65, 2, 4, 0, 2, 0x7d, (byte) 0xc1, 0x40, (byte) 0xb4};

    /**
     * The default zone and locale as they were before the test, put back by restoreClock so later
     * tests see the original defaults.
     */
    private TimeZone zone;
    private Locale locale;
    /**
     * Midnight of the current day in the pinned UTC zone; every day-tab timestamp is an offset
     * from it.
     */
    private long today;

    @Before
    public void pinClockAndRegisterMask() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // Pinning the zone and locale before today is computed keeps day boundaries, the "MM-dd"
        // label, "1,200" digit grouping and "4.0" decimals the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        today = AppUtils.startOfDay(System.currentTimeMillis());
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        // Registering the address lets thePowerReportOfTheMaskGoesBackToTheDayTab find the device
        // through findByAddress.
        BleDeviceRegistry.getInstance(application).addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDR), 0);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Every row gets ADDR as its address. The varargs alternate column name and value, and each
     * value is stored as text through String.valueOf; an odd count throws at pairs[i + 1].
     */
    static void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        values.put("address", ADDR);
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).insertData(table, values);
    }

    /** type 978 = litres of air, 977 = breath count. */
    static void breath(int type, int value, long time, long key) {
        // In the day-tab tests, key is the begin time of the session the reading belongs to, the
        // same key session() writes.
        insert("BREATH_DATA", "type", type, "value", value, "create_date", time, "key", key);
    }

    static void session(long begin, long end) {
        // A session is two event-100 rows sharing the begin time as key: value 1 dated at begin
        // and value 0 dated at end. The day list shows them as "HH:mm ~ HH:mm".
        insert("DEVICE_EVENT", "event", 100, "event_value", 1, "key", begin, "create_date", begin);
        insert("DEVICE_EVENT", "event", 100, "event_value", 0, "key", begin, "create_date", end);
    }

    private MainDetailActivity launch(String address) {
        // The address travels as the "device_address" extra; setup() runs the lifecycle to
        // resumed, and the idle lets posted loading finish before the test reads views.
        Intent intent = new Intent(application, MainDetailActivity.class).putExtra("device_address", address);
        MainDetailActivity activity = Robolectric.buildActivity(MainDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(MainDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainDetailActivity activity) {
        // Whatever fragment currently sits in fragment_container; it is null when none was added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static float bar(MainDetailActivity activity, int chartId, int index) {
        // The Y value of one entry in the chart's first data set; the index is the hour on the day
        // tab, the weekday from Monday on the week tab and the month on the year tab.
        IBarDataSet set = ((BarChart) activity.findViewById(chartId)).getData().getDataSetByIndex(0);
        return set.getEntryForIndex(index).getY();
    }

    private static int icon(MainDetailActivity activity, int id) {
        // The drawable resource the view's background was inflated from, used to tell the up and
        // down trend icons apart.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static View dayRow(MainDetailActivity activity, int position) {
        RecyclerView list = ((DayDetailFragment) shown(activity)).recyclerView;
        // findViewHolderForAdapterPosition returns a holder only for rows that have been laid out,
        // which is why the class asks for a very tall screen; position 1 is the day summary and
        // positions from 2 on are sessions.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void withoutAnAddressItToastsAndShowsNoTab() {
        MainDetailActivity activity = Robolectric.buildActivity(MainDetailActivity.class).setup().get();
        // Without a "device_address" extra the screen must show this toast and leave the container
        // empty.
        assertEquals("잘못된 접근입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shown(activity));
    }

    @Test
    public void tabButtonsSwitchTheFragment() {
        MainDetailActivity activity = launch(ADDR);
        assertTrue(shown(activity) instanceof DayDetailFragment);
        click(activity, R.id.btn_1);
        assertTrue(shown(activity) instanceof WeekDetailFragment);
        click(activity, R.id.btn_2);
        assertTrue(shown(activity) instanceof MonthDetailFragment);
        click(activity, R.id.btn_3);
        assertTrue(shown(activity) instanceof MainDetailYearFragment);
        // After three switches only one fragment is present, so each tab replaces the previous one
        // instead of stacking on it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(ADDR, shown(activity).getArguments().getString("device_address"));
    }

    @Test
    public void thePowerReportOfTheMaskGoesBackToTheDayTab() {
        MainDetailActivity activity = launch(ADDR);
        click(activity, R.id.btn_3);
        // The bytes are fed to the registered device as though the mask had sent them, and the
        // idle lets the activity react before the check.
        BleDeviceRegistry.getInstance(application).findByAddress(ADDR).onDataChanged(POWER_ON);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof DayDetailFragment);
    }

    @Test
    public void dayTabChartsLitresPerHourWithTheDaySummaryAndItsSessions() {
        // Two sessions, 09:00–11:00 and 13:30–14:30. The litre readings fall at 10:30 and 10:45
        // (30 and 20) and at 14:10 (5), and breath counts of 12 and 18 fall one in each session.
        long first = today + 9 * H, second = today + 13 * H + 30 * M;
        session(first, today + 11 * H);
        session(second, today + 14 * H + 30 * M);
        breath(978, 30, today + 10 * H + 30 * M, first);
        breath(978, 20, today + 10 * H + 45 * M, first);
        breath(978, 5, today + 14 * H + 10 * M, second);
        breath(977, 12, today + 10 * H + 30 * M, first);
        breath(977, 18, today + 14 * H + 10 * M, second);
        MainDetailActivity activity = launch(ADDR);

        assertEquals(24, ((BarChart) activity.findViewById(R.id.row_chart)).getData().getDataSetByIndex(0).getEntryCount());
        // Hour 10 sums both readings, 30 + 20 = 50; hour 9 lies inside the first session but has
        // no reading, so its bar is 0.
        assertEquals(50f, bar(activity, R.id.row_chart, 10), 0f);
        assertEquals(5f, bar(activity, R.id.row_chart, 14), 0f);
        assertEquals(0f, bar(activity, R.id.row_chart, 9), 0f);
        // With a top bar of 50, the left axis is expected to end at 60.
        assertEquals(60f, ((BarChart) activity.findViewById(R.id.row_chart)).getAxisLeft().getAxisMaximum(), 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.row_empty_chart).getVisibility());

        View info = dayRow(activity, 1);
        // The flux is the day's litres, 30 + 20 + 5 = 55, and the hours are the sessions' lengths,
        // 2 + 1 = 3.0.
        assertEquals("55", text(info, R.id.row_flux));
        assertEquals("15", text(info, R.id.row_breath));
        assertEquals("18", text(info, R.id.row_lpm));
        assertEquals("4.0", text(info, R.id.row_period));
        assertEquals("30.0", text(info, R.id.row_count));
        assertEquals("3.0", text(info, R.id.row_hour));

        // sessions, latest first; a use row opens its history
        assertEquals("13:30 ~ 14:30", text(dayRow(activity, 2), R.id.row_time));
        assertEquals("09:00 ~ 11:00", text(dayRow(activity, 3), R.id.row_time));
        dayRow(activity, 2).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lge.puricarewearable.action.MAIN_DETAIL_HISTORY", history.getAction());
        // The history intent carries the clicked session as DayEventData, keyed by that session's
        // begin time.
        assertEquals(second, ((DayEventData) history.getSerializableExtra("event_data")).key);
    }

    @Test
    public void prevAndNextMoveTheDayWithItsSummaryAndSessions() {
        // Yesterday has a 30-minute session with 7 litres at 08:15 and two location points 0.1° of
        // latitude apart with 1,000 and 200 steps; today has only a 40-litre reading at 10:05 and
        // no session.
        long yesterday = today - D;
        session(yesterday + 8 * H, yesterday + 8 * H + 30 * M);
        breath(978, 7, yesterday + 8 * H + 15 * M, yesterday + 8 * H);
        breath(978, 40, today + 10 * H + 5 * M, today);
        insert("LOCATION_DATA", "step", 1000, "lat", "37.5", "lng", "127.0", "create_date", yesterday + 8 * H);
        insert("LOCATION_DATA", "step", 200, "lat", "37.6", "lng", "127.0", "create_date", yesterday + 9 * H);
        MainDetailActivity activity = launch(ADDR);
        // The screen opens on today, so there is no later day to move to.
        assertFalse(activity.findViewById(R.id.row_btn_next).isEnabled());

        click(activity, R.id.row_btn_prev);
        assertEquals(new SimpleDateFormat("MM-dd").format(yesterday), text(activity.getWindow().getDecorView(), R.id.row_tv_date));
        assertEquals(7f, bar(activity, R.id.row_chart, 8), 0f);
        assertEquals(0f, bar(activity, R.id.row_chart, 10), 0f);
        assertEquals("7", text(dayRow(activity, 1), R.id.row_flux));
        assertEquals("0.5", text(dayRow(activity, 1), R.id.row_hour));
        assertEquals("1,200", text(dayRow(activity, 1), R.id.row_step));
        // The distance comes from the two points, about 11 km apart, and the steps are 1,000 +
        // 200.
        assertEquals("11.0", text(dayRow(activity, 1), R.id.row_dist));
        assertEquals("08:00 ~ 08:30", text(dayRow(activity, 2), R.id.row_time));
        assertTrue(activity.findViewById(R.id.row_btn_next).isEnabled());

        click(activity, R.id.row_btn_next);
        assertEquals(40f, bar(activity, R.id.row_chart, 10), 0f);
        assertEquals("40", text(dayRow(activity, 1), R.id.row_flux));
        assertEquals("0", text(dayRow(activity, 1), R.id.row_hour));
        assertEquals("0", text(dayRow(activity, 1), R.id.row_step));
        // Two rows and no session rows, because today has no DEVICE_EVENT rows.
        assertEquals(2, ((DayDetailFragment) shown(activity)).adapter.getItemCount());
        assertFalse(activity.findViewById(R.id.row_btn_next).isEnabled());
    }

    @Test
    public void weekTabChartsLitresPerWeekdayAgainstTheWeekBefore() {
        Calendar calendar = Calendar.getInstance();
        // Noon keeps the Calendar arithmetic away from midnight. In the pinned US locale weeks
        // start on Sunday, so setting MONDAY on a Sunday would move forward a day; stepping back
        // to Friday first keeps the Monday of the week that just ended (Sunday the 14th becomes
        // Friday the 12th and then Monday the 8th).
        calendar.setTimeInMillis(today + 12 * H);
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) calendar.add(Calendar.DATE, -2);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Monday minus five days is the previous week's Wednesday, which lands at index 2 once the
        // chart moves back a week.
        long monday = calendar.getTimeInMillis(), lastWednesday = monday - 5 * D;
        breath(978, 40, monday, 1);
        breath(978, 10, monday + D, 1);
        breath(978, 70, lastWednesday, 2);
        insert("LOCATION_DATA", "step", 1000, "lat", "37.5", "lng", "127.0", "create_date", monday);
        insert("LOCATION_DATA", "step", 200, "lat", "37.6", "lng", "127.0", "create_date", monday + H);
        insert("LOCATION_DATA", "step", 300, "lat", "37.5", "lng", "127.0", "create_date", lastWednesday);
        MainDetailActivity activity = launch(ADDR);
        click(activity, R.id.btn_1);

        assertEquals(40f, bar(activity, R.id.chart, 0), 0f);
        assertEquals(10f, bar(activity, R.id.chart, 1), 0f);
        assertEquals(0f, bar(activity, R.id.chart, 6), 0f);
        // This week has 40 + 10 = 50 litres against 70 the week before; the shown flux is the gap,
        // 70 − 50 = 20, with a down icon.
        assertEquals("20", text(activity.findViewById(R.id.scroll_view), R.id.tv_flux));
        assertEquals("50", text(activity.findViewById(R.id.scroll_view), R.id.tv_flux_total));
        assertEquals(R.drawable.ic_down, icon(activity, R.id.image_flux));
        // steps and distance: this week against the week before, with the same up/down sense as the flux
        assertEquals("900", text(activity.findViewById(R.id.scroll_view), R.id.tv_step));
        assertEquals("1,200", text(activity.findViewById(R.id.scroll_view), R.id.tv_step_total));
        assertEquals(R.drawable.ic_up, icon(activity, R.id.image_step));
        assertEquals("11.1", text(activity.findViewById(R.id.scroll_view), R.id.tv_dist));
        assertEquals(R.drawable.ic_up, icon(activity, R.id.image_dist));

        click(activity, R.id.btn_prev);
        assertEquals(70f, bar(activity, R.id.chart, 2), 0f);
        assertEquals(0f, bar(activity, R.id.chart, 0), 0f);
    }

    @Test
    public void monthTabComparesWithTheWholePreviousMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today + 12 * H);
        // The current month's first day at noon gets 25 litres; the calendar then moves to the 2nd
        // of the previous month for the 60-litre reading. Even when today is the 1st, that reading
        // must count, because the comparison uses the whole previous month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        long first = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 2);
        breath(978, 25, first, 1);
        breath(978, 60, calendar.getTimeInMillis(), 2);
        insert("LOCATION_DATA", "step", 700, "lat", "37.5", "lng", "127.0", "create_date", first);
        insert("LOCATION_DATA", "step", 300, "lat", "37.5", "lng", "127.0", "create_date", calendar.getTimeInMillis());
        MainDetailActivity activity = launch(ADDR);
        click(activity, R.id.btn_2);

        assertEquals(25f, bar(activity, R.id.chart, 0), 0f);
        // The gap is 60 − 25 = 35, with a down arrow, and the steps gap is 700 − 300 = 400.
        assertEquals("35", text(activity.findViewById(R.id.scroll_view), R.id.tv_flux));
        assertEquals(R.drawable.ic_m_flux_arr_down, icon(activity, R.id.image_flux));
        assertEquals("700", text(activity.findViewById(R.id.scroll_view), R.id.tv_step_total));
        assertEquals("400", text(activity.findViewById(R.id.scroll_view), R.id.tv_step));
    }

    @Test
    public void yearTabChartsLitresPerMonthAgainstTheYearBefore() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today + 12 * H);
        // The 90-litre reading is dated January 15 of this year and the 30-litre reading and 500
        // steps the same day a year earlier, so both fall at month index 0.
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        breath(978, 90, calendar.getTimeInMillis(), 1);
        calendar.add(Calendar.YEAR, -1);
        breath(978, 30, calendar.getTimeInMillis(), 2);
        insert("LOCATION_DATA", "step", 500, "lat", "37.5", "lng", "127.0", "create_date", calendar.getTimeInMillis());
        MainDetailActivity activity = launch(ADDR);
        click(activity, R.id.btn_3);

        assertEquals(90f, bar(activity, R.id.chart, 0), 0f);
        assertEquals(12, ((BarChart) activity.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getEntryCount());
        // The flux gap is 90 − 30 = 60, with an up chip. This year has no steps, so the steps gap
        // is 500 downward.
        assertEquals("60", text(activity.findViewById(R.id.scroll_view), R.id.tv_flux));
        assertEquals(R.drawable.color_chip_diff_up, icon(activity, R.id.image_flux));
        assertEquals("500", text(activity.findViewById(R.id.scroll_view), R.id.tv_step));
        assertEquals(R.drawable.color_chip_diff_down, icon(activity, R.id.image_step));
    }
}
