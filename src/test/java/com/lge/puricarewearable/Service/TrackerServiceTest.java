/*
 * Binds the real TrackerService through the main screen's power button, then feeds it
 * step-detector events and location results, and reads back the rows it stores in the cache
 * database. Steps and locations alternate, so each stored row should carry the steps reported
 * since the previous location, together with the mask address and the application key. The
 * service's sensor manager and location callback are reached directly once the activity holds the
 * bound service.
 */
package com.lge.puricarewearable.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import com.google.android.gms.location.LocationResult;
import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.MainActivity;

import app.data.steps.StepRecord;
import app.database.CacheDatabase;
import common.util.AppUtils;

public class TrackerServiceTest extends AppTestCase {
    private static final String MASK = "AA:BB:CC:DD:EE:01";

    private TrackerService service;
    private Sensor stepDetector;

    /**
     * Each step is one event with a single value of 1, sent to every listener registered on the
     * service's sensor manager.
     */
    private void walk(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(service.sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(stepDetector).setValues(new float[]{1f}).build());
        }
    }

    /** What Google Play services does with a fix: hand it to the service's callback. */
    private void fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Calls the service's callback directly with a one-location result, then runs the main
        // looper for a second so that work it posts is handled before the next call.
        service.locationCallback.onLocationResult(LocationResult.create(List.of(location)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachFixStoresTheStepsWalkedSinceTheFixBefore() {
        registerMask(MASK, "mask");
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        stepDetector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf((SensorManager) application.getSystemService(SensorManager.class)).addSensor(stepDetector);
        // The key set here is expected back unchanged in every stored row.
        application.key = 42L;

        // the MAIN screen's power button binds the tracker (bindService creates the real service and binds it)
        System.setProperty("robolectric.bindRealServices", "true");
        Intent intent = new Intent("com.lge.puricarewearable.action.MAIN").setPackage(application.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.btn_power).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The service is only reachable from the activity after the click's bind has been
        // completed by idling the looper.
        service = main.trackerService;
        walk(3);
        fix(37.5, 127.0);
        walk(2);
        fix(37.6, 127.1);

        // Worked case: 3 steps then the first location give a row with 3; 2 more steps then the
        // second location give 2, not 5, so the count restarts after each stored row.
        ArrayList<StepRecord> rows = CacheDatabase.getInstance(application).getData(0, Long.MAX_VALUE);
        assertEquals(2, rows.size());
        assertEquals(MASK, rows.get(0).address);
        assertEquals(42L, rows.get(0).key);
        assertEquals("37.5", rows.get(0).latitude);
        assertEquals("127.0", rows.get(0).longitude);
        assertEquals(3, rows.get(0).steps);
        assertEquals("37.6", rows.get(1).latitude);
        assertEquals(2, rows.get(1).steps);
    }
}
