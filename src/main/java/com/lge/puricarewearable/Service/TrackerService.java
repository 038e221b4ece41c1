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

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.lge.puricarewearable.Application.Application;

import f.d.a.a.c.l.l.c0;
import f.d.a.a.c.l.l.d0;
import f.d.a.a.c.l.l.f0;
import f.d.a.a.c.l.l.k;
import f.d.a.a.c.l.l.l;
import f.d.a.a.c.l.l.n;
import f.d.a.a.c.l.l.o;
import f.d.a.a.c.l.l.o0;
import f.d.a.a.c.l.l.z;
import f.d.a.a.f.d.q;
import f.d.a.a.g.a;
import f.d.a.a.g.a0;
import f.d.a.a.g.b_2;
import f.d.a.a.g.d_2;
import f.d.a.a.k.e_2;
import f.d.a.a.k.g_2;
import f.d.a.a.k.h_2;
import f.d.a.a.k.r;
import f.d.a.a.k.t;
import f.d.a.a.k.w;
import f.d.a.a.k.x;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.data.DatabaseManager;
import app.database.CacheDatabase;

import java.util.concurrent.Executor;

public class TrackerService extends Service implements SensorEventListener {

    public final IBinder binder = new LocalBinder();
    public SensorManager sensorManager;
    public Sensor stepSensor;
    public a singleClient;
    public a fusedClient;
    public b_2 locationCallback;
    public int stepCount;
    public long appKey;
    public BleDevice device;

    public class LocalBinder extends Binder {
    }

    public static void saveLocation(TrackerService service, double lat, double lng) {

        if (service.device == null) {
            return;
        }

        String address = service.device.address;
        long key = service.appKey;
        long create = System.currentTimeMillis();
        String latitude = String.valueOf(lat);
        String longtidude = String.valueOf(lng);
        int step = service.stepCount;

        DatabaseManager manager = CacheDatabase.getInstance(service.getApplicationContext());
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("key", key);
        values.put("create_date", create);
        values.put("lat", latitude);
        values.put("lng", longtidude);
        values.put("step", step);

        SQLiteDatabase database = manager.openDatabase();
        database.insert("LOCATION_DATA", null, values);
        service.stepCount = 0;
    }

    @SuppressLint("MissingPermission")
    public final void requestLocationUpdate() {
        f.d.a.a.c.l.a<f.d.a.a.c.l.a.c_2.c_3> api = f.d.a.a.g.c_2.a;
        a client = new a(this);
        singleClient = client;

        // one-shot current location request
        n.a callBuilder = new n.a<>(null);
        callBuilder.a_4 = new a0(client);
        callBuilder.d = 2414;
        w task = client.b(0, callBuilder.a());
        e_2 listener = new e_2() {
            @Override
            public void b(Object result) {
                Location location = (Location) result;
                if (location != null) {
                    saveLocation(TrackerService.this, location.getLatitude(), location.getLongitude());
                }
            }
        };
        Executor executor = h_2.a;
        t listenerQueue = task.b;
        int flag = x.a;
        listenerQueue.a(new r<>(executor, listener));
        task.g();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appKey = ((Application) getApplication()).key;

        //gps fused client
        f.d.a.a.c.l.a<f.d.a.a.c.l.a.c_2.c_3> api = f.d.a.a.g.c_2.a;
        fusedClient = new a(this);

        //gps callback.
        locationCallback =
                new b_2() {
                    @Override
                    public void a(LocationResult locationResult) {
                        saveLocation(TrackerService.this, locationResult.r().getLatitude(),
                                locationResult.r().getLongitude());
                    }
                };

        //gps location request.
        final int UPDATE_INTERVAL = 1000;
        final int FASTEST_INTERVAL = 3000;
        final int DISPLACEMENT = 10;

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.r = true;
        LocationRequest.s(UPDATE_INTERVAL);
        locationRequest.k = UPDATE_INTERVAL;
        if (!locationRequest.m) {
            locationRequest.l = (long) (UPDATE_INTERVAL / 6.0);
        }
        LocationRequest.s(FASTEST_INTERVAL);
        locationRequest.m = true;
        locationRequest.l = FASTEST_INTERVAL;
        locationRequest.p = DISPLACEMENT;
        locationRequest.r(100);
        LocationRequest.s(100L);
        locationRequest.q = 100L;
        locationRequest.r(102);

        // register location updates on the current looper
        a client = fusedClient;
        b_2 callback = locationCallback;
        Looper looper = Looper.myLooper();
        q requestInternal = new q(locationRequest, q.u, null, false, false, false, null, false, false, null, Long.MAX_VALUE);
        if (looper == null) {
            c.t.a.l(Looper.myLooper() != null,
                    "Can't create handler inside thread that has not called Looper.prepare()");
            looper = Looper.myLooper();
        }
        String simpleName = b_2.class.getSimpleName();
        c.t.a.i(callback, "Listener must not be null");
        c.t.a.i(looper, "Looper must not be null");
        c.t.a.i(simpleName, "Listener type must not be null");
        f.d.a.a.c.l.l.h_2 holder = new f.d.a.a.c.l.l.h_2<>(looper, callback, simpleName);
        f.d.a.a.g.e_2 unregisterCall = new f.d.a.a.g.e_2(client, holder);
        d_2 registerCall = new d_2(client, unregisterCall, callback, null, requestInternal, holder);
        l registration = new l<>(null);
        registration.a = registerCall;
        registration.b = unregisterCall;
        registration.c = holder;
        registration.d = 2436;
        c.t.a.b(true, "Must set register function");
        c.t.a.b(registration.b != null, "Must set unregister function");
        c.t.a.b(registration.c != null, "Must set holder");
        f.d.a.a.c.l.l.h_2.a listenerKey = registration.c.c_4;
        c.t.a.i(listenerKey, "Key must not be null");
        f.d.a.a.c.l.l.h_2 registeredHolder = registration.c;
        k registerMethod = new d0(registration, registeredHolder, null, true, registration.d);
        o unregisterMethod = new f0(registration, listenerKey);
        Runnable onConnectionSuspended = c0.j;
        c.t.a.i(registeredHolder.c_4, "Listener has already been released.");
        c.t.a.i(unregisterMethod.a, "Listener has already been released.");
        f.d.a.a.c.l.l.e_2 apiManager = client.h;
        g_2<Void> taskSource = new g_2<>();
        apiManager.b(taskSource, registerMethod.d, client);
        o0 registerListener = new o0(new f.d.a.a.c.l.l.a0(registerMethod, unregisterMethod, onConnectionSuspended), taskSource);
        Handler handler = apiManager.m;
        handler.sendMessage(handler.obtainMessage(8, new z(registerListener, apiManager.i.get(), client)));

        //step detector sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_FASTEST);
        requestLocationUpdate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        String mAddress = intent.getStringExtra("device_address");
        BleDeviceRegistry registry = BleDeviceRegistry.getInstance(getBaseContext());
        device = registry.findByAddress(mAddress);

        return binder;
    }

    @Override
    public void onDestroy() {
        requestLocationUpdate();
        fusedClient.c(locationCallback);
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {

            stepCount += (int) sensorEvent.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
