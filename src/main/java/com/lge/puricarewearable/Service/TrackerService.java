/*
 * Records a device-tagged location trail with step counts into the cache database's LOCATION_DATA
 * table. On creation it takes the app's current key and registers periodic fused location updates,
 * a step-detector listener and a one-shot last-location request. Each location fix and each
 * detector event reaches the service through these registrations. A bound client supplies the
 * device address; until then every fix is discarded. Each saved row carries the steps counted
 * since the previous row, because saving resets the counter.
 */
package com.lge.puricarewearable.Service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lge.puricarewearable.Application.Application;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.data.DatabaseManager;
import app.database.CacheDatabase;

public class TrackerService extends Service implements SensorEventListener {

    /**
     * Returned from onBind; clients in the same process call getService to reach this instance
     * directly.
     */
    public final IBinder binder = new LocalBinder();
    public SensorManager sensorManager;
    public Sensor stepSensor;
    public FusedLocationProviderClient singleClient;
    public FusedLocationProviderClient fusedClient;
    public LocationCallback locationCallback;
    /**
     * Steps detected since the last saved row; saveLocation sets it back to 0.
     */
    public int stepCount;
    public long appKey;
    public BleDevice device;

    public class LocalBinder extends Binder {
        public TrackerService getService() {
            return TrackerService.this;
        }
    }

    /**
     * Does nothing until onBind has set the device, and steps keep adding up meanwhile. Otherwise
     * it inserts the address, the app key, a millisecond timestamp, the coordinates as strings and
     * the step count, then clears the count. Example: 7 detector events followed by a fix give a
     * row with step 7, and the next row starts again from 0.
     */
    public static void saveLocation(TrackerService service, double lat, double lng) {

        if (service.device == null) {
            return;
        }

        String address = service.device.address;
        long key = service.appKey;
        long create = System.currentTimeMillis();
        String latitude = String.valueOf(lat);
        String longitude = String.valueOf(lng);
        int step = service.stepCount;

        DatabaseManager manager = CacheDatabase.getInstance(service.getApplicationContext());
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("key", key);
        values.put("create_date", create);
        values.put("lat", latitude);
        values.put("lng", longitude);
        values.put("step", step);

        SQLiteDatabase database = manager.openDatabase();
        database.insert("LOCATION_DATA", null, values);
        service.stepCount = 0;
    }

    @SuppressLint("MissingPermission")
    public final void requestLocationUpdate() {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
        singleClient = client;

        // one-shot current location request
        client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    saveLocation(TrackerService.this, location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A snapshot of Application.key at creation, written into every row.
        appKey = ((Application) getApplication()).key;

        //gps fused client
        fusedClient = LocationServices.getFusedLocationProviderClient(this);

        //gps callback.
        locationCallback =
                new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        saveLocation(TrackerService.this, locationResult.getLastLocation().getLatitude(),
                                locationResult.getLastLocation().getLongitude());
                    }
                };

        //gps location request.
        final int UPDATE_INTERVAL = 1000;
        final int FASTEST_INTERVAL = 3000;
        final int DISPLACEMENT = 10;

        // Balanced accuracy; updates come no more often than every 3000 ms, only after 10 m of
        // movement, and with at most 100 ms of batching delay.
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, UPDATE_INTERVAL)
                .setWaitForAccurateLocation(true)
                .setMinUpdateIntervalMillis(FASTEST_INTERVAL)
                .setMinUpdateDistanceMeters(DISPLACEMENT)
                .setMaxUpdateDelayMillis(100L)
                .build();

        // register location updates on the current looper
        Looper looper = Looper.myLooper();
        // onCreate runs on the main thread, so location callbacks arrive there, on the same thread
        // as the sensor callbacks. That is why stepCount is shared without locking.
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, looper);

        //step detector sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // Delivers detector events as fast as the sensor allows.
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_FASTEST);
        requestLocationUpdate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and reads a fresh appKey.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        String address = intent.getStringExtra("device_address");
        BleDeviceRegistry registry = BleDeviceRegistry.getInstance(getBaseContext());
        // The device is looked up by the "device_address" extra; if none matches, it stays null
        // and saves keep being skipped.
        device = registry.findByAddress(address);

        return binder;
    }

    @Override
    public void onDestroy() {
        requestLocationUpdate();
        // Stops the periodic updates and the step listener so neither calls into the destroyed
        // service.
        fusedClient.removeLocationUpdates(locationCallback);
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {

            // A step-detector event reports 1.0 per step, so each event adds one.
            stepCount += (int) sensorEvent.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
