/*
 * Robolectric tests that open MainDetailHistoryActivity with a DayEventData passed as the
 * "event_data" extra, then check the range, elapsed time, buttons, numbers and animation it shows.
 * One test covers a closed session and one covers a session with no end. Breath and location rows
 * are written through helpers shared with MainDetailActivityTest before the screen is built,
 * because setup() runs the whole create-to-resume path and the views must already hold their
 * values when the asserts run. The default time zone is pinned to UTC around each test, so
 * formatted hours do not depend on the machine running it.
 */
package com.lge.puricarewearable.activity;

import static com.lge.puricarewearable.activity.MainDetailActivityTest.H;
import static com.lge.puricarewearable.activity.MainDetailActivityTest.M;
import static com.lge.puricarewearable.activity.MainDetailActivityTest.breath;
import static com.lge.puricarewearable.activity.MainDetailActivityTest.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

import java.util.TimeZone;

import app.stats.chart.DayEventData;
import common.util.AppUtils;

/** One use session: its time range, elapsed time, animation and numbers. */
public class MainDetailHistoryActivityTest extends AppTestCase {
    /**
     * The zone in effect before the test, kept so restoreZone can put it back and later tests in
     * the same JVM do not run under UTC.
     */
    private TimeZone zone;

    @Before
    public void pinZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Grants every permission AppUtils lists as required before any screen is built.
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private MainDetailHistoryActivity open(DayEventData event) {
        // setup() takes the activity through create, start and resume, so its views are filled
        // when it is returned.
        Intent intent = new Intent(application, MainDetailHistoryActivity.class).putExtra("event_data", event);
        return Robolectric.buildActivity(MainDetailHistoryActivity.class, intent).setup().get();
    }

    private static String text(MainDetailHistoryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aClosedSessionShowsItsRangeTimeAnimationAndNumbers() throws Exception {
        // The session starts at 09:00 of today, and every row below is stamped relative to it.
        long begin = AppUtils.startOfDay(System.currentTimeMillis()) + 9 * H;
        // The expected numbers match these rows: 30 + 20 = 50 and (30 + 20) / 2 = 25 for the 978
        // rows, and 12 + 18 = 30 and (12 + 18) / 2 = 15.0 for the 977 rows.
        breath(978, 30, begin + 10 * M, begin);
        breath(978, 20, begin + 20 * M, begin);
        breath(977, 12, begin + 10 * M, begin);
        breath(977, 18, begin + 20 * M, begin);
        breath(978, 99, begin + 30 * M, begin + 1); // another session
        // Both location rows fall inside 09:00 to 10:30, and their steps 300 + 200 give the 500
        // expected in tv_step.
        insert("LOCATION_DATA", "step", 300, "lat", "37.5", "lng", "127.0", "create_date", begin + 10 * M);
        insert("LOCATION_DATA", "step", 200, "lat", "37.5", "lng", "127.0", "create_date", begin + 20 * M);
        // The end is 90 minutes after the start, which gives "10:30" as the range end, "1h 30m 0s"
        // as the elapsed time and 90 / 60 = 1.5 hours.
        MainDetailHistoryActivity activity = open(new DayEventData("Mask used", begin, begin, begin + 90 * M));

        assertEquals("09:00 ~ 10:30", text(activity, R.id.tv_time));
        // A session with an end hides btn_now.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_now).getVisibility());
        assertEquals("1h 30m 0s", text(activity, R.id.tv_used));
        assertEquals("50", text(activity, R.id.tv_amount));
        assertEquals("50", text(activity, R.id.tv_flux));
        assertEquals("15.0", text(activity, R.id.tv_breath));
        assertEquals("25", text(activity, R.id.tv_lpm));
        assertEquals("4", text(activity, R.id.tv_period));
        assertEquals("30", text(activity, R.id.tv_count));
        assertEquals("1.5", text(activity, R.id.tv_hour));
        assertEquals("500", text(activity, R.id.tv_step));

        ImageView breathImage = activity.findViewById(R.id.image_breath);
        // Glide decodes the GIF away from the main thread, so the loop sleeps and drains the main
        // looper up to 100 times (about 2 s) until a drawable is set.
        for (int i = 0; i < 100 && breathImage.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(breathImage.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void anOpenSessionRunsUntilNow() {
        // The session began 2 h 5 min ago, so only the hour and minute part of the elapsed text is
        // fixed; the seconds depend on when the screen reads the clock.
        long begin = System.currentTimeMillis() - 2 * H - 5 * M;
        // An end of -1 gives a session that has not ended.
        MainDetailHistoryActivity activity = open(new DayEventData("Mask used", begin, begin, -1));

        // With no end, the range shows only the start followed by " ~ ".
        assertEquals(AppUtils.formatDate("HH:mm", begin) + " ~ ", text(activity, R.id.tv_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_now).getVisibility());
        assertTrue(text(activity, R.id.tv_used).startsWith("2h 5m "));
    }
}
