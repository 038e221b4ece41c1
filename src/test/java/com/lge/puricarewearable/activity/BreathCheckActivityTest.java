/*
 * Runs the breath-check screen against a StandInMask connected through the app's own Bluetooth
 * path, with the Rx computation scheduler replaced by the base class's TestScheduler. Time moves
 * in two separate ways: the main looper is idled for a given number of milliseconds, and rx is
 * advanced for the app's Rx timers. The tests check the chart's entries and axis range after a
 * full check, after a check cut short by the mask switching off, with no mask at all, and after
 * leaving the screen during a check.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.github.mikephil.charting.data.LineDataSet;
import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

import common.util.AppUtils;
import standin.StandInMask;

/** The breath check: the mask measures for 15 s, its pressure reports become the chart. */
public class BreathCheckActivityTest extends AppTestCase {
    static final String ADDRESS = "C4:7C:8D:6A:12:34";
    StandInMask mask;

    @Before
    public void phone() {
        // Every request for a computation scheduler returns rx, so Rx timers move only when a test
        // advances rx; AppTestCase clears this handler after each test.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A registered mask in range, connected once Bluetooth comes on. */
    void connectedMask() {
        registerMask(ADDRESS, "My mask");
        mask = new StandInMask(ADDRESS).switchOn();
        bluetoothOn();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static BreathCheckActivity open() {
        // The screen takes the mask address from the device_address extra; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(BreathCheckActivity.class, new Intent().putExtra("device_address", ADDRESS)).setup().get();
    }

    static boolean dialogShown(BreathCheckActivity activity) {
        // The check dialog counts as shown while a fragment with this tag is in the manager.
        return activity.getSupportFragmentManager().findFragmentByTag("check_dialog") != null;
    }

    @Test
    public void aCheckChartsThePressuresTheMaskSent() {
        connectedMask();
        BreathCheckActivity activity = open();
        activity.findViewById(R.id.btn_check).performClick();
        idleFor(0);
        assertTrue(dialogShown(activity));

        idleFor(15_000);
        LineDataSet set = (LineDataSet) activity.chart.getData().getDataSetByIndex(0);
        // Fifteen seconds of measuring give 15 entries: x runs from 0 to 14 and y is the pressure
        // the mask sent for that second.
        assertEquals(15, set.getEntryCount());
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int i = 0; i < 15; i++) {
            int sent = mask.breathPressure(i);
            assertEquals(i, set.getEntryForIndex(i).getX(), 0f);
            assertEquals(sent, set.getEntryForIndex(i).getY(), 0f);
            min = Math.min(min, sent);
            max = Math.max(max, sent);
        }
        // The left axis spans the sent range padded by 10 on each side; for example, pressures
        // from -3 to 40 would give an axis from -13 to 50.
        assertEquals(min - 10, activity.chart.getAxisLeft().getAxisMinimum(), 0f);
        assertEquals(max + 10, activity.chart.getAxisLeft().getAxisMaximum(), 0f);
        assertFalse(dialogShown(activity));

        activity.findViewById(R.id.btn_check).performClick(); // a second check starts on an empty chart
        idleFor(0);
        assertNull(activity.chart.getData());
        assertTrue(dialogShown(activity));
    }

    @Test
    public void theMaskGoingAwayEndsTheCheckWithWhatArrived() {
        connectedMask();
        BreathCheckActivity activity = open();
        activity.findViewById(R.id.btn_check).performClick();
        idleFor(5_600); // the reports of seconds 0..5 arrived (at 0.5 s .. 5.5 s)
        mask.switchOff();
        idleFor(0);
        rx.advanceTimeBy(3, TimeUnit.SECONDS); // shown disconnected: the measuring stops
        idleFor(10_000);
        // Six reports arrived before the switch-off and the next ten seconds add none, so the
        // chart stops at 6 entries and the dialog is gone.
        assertEquals(6, activity.chart.getData().getEntryCount());
        assertFalse(dialogShown(activity));
    }

    @Test
    public void withNoMaskForTheAddressTheButtonStartsNothing() {
        BreathCheckActivity activity = open();
        activity.findViewById(R.id.btn_check).performClick();
        // 16 s is longer than a whole 15 s check, so the absent dialog and empty chart show that
        // no check was started.
        idleFor(16_000);
        assertFalse(dialogShown(activity));
        assertNull(activity.chart.getData());
    }

    @Test
    public void leavingTheScreenDuringACheckEndsItQuietly() {
        connectedMask();
        ActivityController<BreathCheckActivity> controller =
                Robolectric.buildActivity(BreathCheckActivity.class, new Intent().putExtra("device_address", ADDRESS)).setup();
        BreathCheckActivity activity = controller.get();
        activity.findViewById(R.id.btn_check).performClick();
        idleFor(5_000);
        controller.pause().stop(); // home: the check ends behind
        idleFor(11_000);
        controller.start().resume();
        // The check keeps going while the screen is stopped: after 5 s plus 11 s it holds all 15
        // entries when the screen returns.
        assertEquals(15, activity.chart.getData().getEntryCount());
        assertFalse(dialogShown(activity));

        activity.findViewById(R.id.btn_check).performClick();
        idleFor(5_000);
        controller.pause().stop().destroy(); // back during a second check
        // Nothing is asserted here; the test only requires that a check outliving the destroyed
        // screen throws nothing.
        idleFor(11_000);
    }
}
