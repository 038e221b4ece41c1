/*
 * Sets up process-wide state when the app starts. It wraps the base context in the saved language,
 * registers notification channels and a Bluetooth/location state receiver, and installs a global
 * RxJava error handler. It also migrates the old global notification toggles into per-device
 * preference keys once, and routes debounced filterSubject values to LocationProviderHandler on
 * the main thread. It caches the filter's maximum and remaining values, reading them from and
 * saving them to preferences. onTerminate reverses the setup: it unregisters the receiver,
 * disposes subscriptions, closes the current BLE device and stops BleConnectionService if it is
 * running.
 */
package com.lge.puricarewearable.Application;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Service.BleConnectionService;

import app.ble.events.BluetoothStateReceiver;
import app.ble.events.LocationProviderHandler;
import app.ble.events.UndeliverableErrorHandler;
import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.ble2.BleScanner;
import app.ble2.DeviceRegistry;
import app.context.AppContext;
import app.database.DeviceDatabase;
import app.device.model.ExtendedDeviceInfo;
import app.settings.AppPreferences;
import app.util.Logger;

import common.util.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

public class Application extends android.app.Application {

    /**
     * Set in onCreate to the running instance and null before that.
     */
    public static Application instance;
    public Context appContext;
    /**
     * Subscribed in onCreate through a 100 ms debounce; the subscription lives in disposables and
     * ends in onTerminate.
     */
    public PublishSubject<String> filterSubject = PublishSubject.create();
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * TrackerService copies this into its appKey when it is created, so a later change does not
     * reach a tracker that is already running.
     */
    public long key = -1;                   //service 동작 중 발생하는 데이터 키값
    public long lastConnectedTime = -1;
    /**
     * -1 means not loaded yet; the getters then fall back to the last persisted value.
     */
    public int filterMax = -1;
    public int filterRemain = -1;
    public BroadcastReceiver stateReceiver;
    /**
     * Loads lazily from preferences. If nothing was ever saved, the default keeps it at -1, so
     * each call reads preferences again until a real value is set.
     */
    public int getFilterMax() {
        if(filterMax ==-1){
            filterMax = AppPreferences.getInstance().prefs.getInt("last_filter_max", -1);
        }
        return filterMax;
    }

    /**
     * Integer percentage of filter life left. Returns -1 when the maximum is unknown or zero,
     * which also avoids a division by zero. Example: remain 33 and max 200 give 3300 / 200 = 16,
     * with the fraction dropped.
     */
    public int getFilterPercent() {
        if (getFilterMax() <= 0 )
            return -1;
        return (getFilterRemain() * 100) / getFilterMax();
    }

    public int getFilterRemain() {
        if(filterRemain ==-1){
            filterRemain = AppPreferences.getInstance().prefs.getInt("last_filter_remain", -1);
        }
        return filterRemain;
    }

    /**
     * Writes the fields directly rather than through the getters, and only when both are known
     * (not below 0). Nothing is written before onCreate has set appContext.
     */
    public void saveFilterState() {
        if (appContext == null) {
            return;
        }

        if (this.filterRemain > -1 && this.filterMax > -1) {
            AppPreferences pref = AppPreferences.getInstance();
            SharedPreferences.Editor editor = pref.prefs.edit();
            editor.putInt("last_filter_max", this.filterMax);
            editor.putInt("last_filter_remain", this.filterRemain);
            editor.apply();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Every resource lookup through this context then resolves in the language the user saved.
        super.attachBaseContext(AppUtils.wrapContext(base, AppUtils.getLanguage(base)));
        Logger.log("Application", "attachBaseContext");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, restarts the BLE foreground service only when at least one
        // device is registered and the app is in the foreground.
        if(DeviceRegistry.getInstance(appContext).hasDevices() && AppUtils.isForeground(appContext)) {
            BleConnectionService.startBleService(appContext);
        }
        Logger.log("Application","onConfigurationChanged: "+ newConfig.locale.getLanguage() + ", screenHeightDp: " + newConfig.screenHeightDp +  ", screenWidthDp: " + newConfig.screenWidthDp + ", screenLayout: " + newConfig.screenLayout );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("Application", "Application  onCreate lang : ");
        appContext = getApplicationContext();
        // Published early, so code reading Application.instance during the rest of setup already
        // sees it.
        Application.instance = this;

        SharedPreferences prefs = appContext.getSharedPreferences("com.lge.puricaremini_app_preferences", MODE_PRIVATE);
        Logger.enabled = prefs.getBoolean("log_enabled", false);

        // Throws if setup is not running on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This cannot be called on the thread.");
        }
        AppContext.context = appContext.getApplicationContext();

        AppPreferences.getInstance().setNotificationDone(false);

        //create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // BleConnectionService builds its ongoing foreground notification on this channel id;
            // low importance and an all-zero vibration pattern keep it quiet.
            NotificationChannel channel = new NotificationChannel("my_channel_01", getString(R.string.noti_ongoing_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setVibrationPattern(new long[]{0, 0, 0, 0});
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }

        IntentFilter filter;
        // Registered at most once per process, for Bluetooth on/off and location provider changes;
        // onTerminate unregisters it and clears the field.
        if (stateReceiver == null) {
            stateReceiver = new BluetoothStateReceiver(this);
            filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(stateReceiver, filter);
        }

        //static initialization of the global error handler.
        RxJavaPlugins.setErrorHandler(new UndeliverableErrorHandler(this));

        // migrate noti prev preference to new
        Context appContext = getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences("com.lge.puricaremini_device_noti_preferences", MODE_PRIVATE);
        ArrayList<ExtendedDeviceInfo> deviceList= BleScanner.getInstance().loadDevices(this.appContext);

        int version = preferences.getInt("preference_version", -1);

        // -1 means the migration marker was never written. The three old global toggles, each
        // defaulting to true, are then copied to every registered device under keys such as
        // "<address>.noti_alarm".
        if (version == -1) {
            // 최초 실행
            SharedPreferences prevPreferences = appContext.getSharedPreferences("noti_data", MODE_PRIVATE);
            boolean noti_alarm = prevPreferences.getBoolean("noti_alarm", true);
            boolean noti_airquality = prevPreferences.getBoolean("noti_airqaulity", true);
            boolean noti_filter = prevPreferences.getBoolean("noti_filter", true);

            SharedPreferences.Editor editor = preferences.edit();

            for(ExtendedDeviceInfo device : deviceList)
            {
                String address = device.address;

                //noti_alarm
                String keyNameAlarm = address + "." + "noti_alarm";
                editor.putBoolean(keyNameAlarm, noti_alarm);

                //noti_airquality
                String keyNameAirQuality = address + "." + "noti_airquality";
                editor.putBoolean(keyNameAirQuality, noti_airquality);

                //noti_filter
                String keyNameFilter = address + "." + "noti_filter";
                editor.putBoolean(keyNameFilter, noti_filter);
            }

            // The marker goes into the same commit, so the copy runs only once. With no registered
            // devices only the marker is written, and devices added later get no migrated values.
            editor.putInt("preference_version", 1);
            editor.commit();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //create notification channel

            DfuServiceInitiator.createDfuNotificationChannel(this);

            // Creates three low-importance channels, none showing a badge, next to the DFU
            // library's own channel.
            NotificationChannel channel1 = new NotificationChannel("connected_device_channel", getString(R.string.channel_connected_devices_title),
                    NotificationManager.IMPORTANCE_LOW);
            channel1.setDescription(getString(R.string.channel_connected_devices_description));
            channel1.setShowBadge(false);
            channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationChannel channel2 = new NotificationChannel("file_saved_channel", getString(R.string.channel_files_title),
                    NotificationManager.IMPORTANCE_LOW);
            channel2.setDescription(getString(R.string.channel_files_description));
            channel2.setShowBadge(false);
            channel2.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationChannel channel3 = new NotificationChannel("proximity_warnings_channel", getString(R.string.channel_proximity_warnings_title),
                    NotificationManager.IMPORTANCE_LOW);
            channel3.setDescription(getString(R.string.channel_proximity_warnings_description));
            channel3.setShowBadge(false);
            channel3.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel1);
            notificationManager.createNotificationChannel(channel2);
            notificationManager.createNotificationChannel(channel3);
        }

        // The returned instance is not kept; the call only creates the database singleton early.
        DeviceDatabase.getInstance(appContext);

        // Values closer than 100 ms apart collapse to the last one. Example: emissions at 0, 50
        // and 120 ms followed by silence deliver only the 120 ms value, at 220 ms, on the main
        // thread.
        Disposable disposable = filterSubject.debounce(100L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationProviderHandler.INSTANCE);

        disposables.add(disposable);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (stateReceiver != null)
            unregisterReceiver(stateReceiver);

        // Clearing the field means a second teardown skips unregistering.
        stateReceiver = null;

        Logger.debug("Application", "Application onTerminate()");

        disposables.dispose();

        try {
            // Any failure here, including no device found for the current address, is printed and
            // the teardown continues.
            BleDevice device = BleDeviceRegistry.getInstance(getApplicationContext()).findByAddress(BleDevice.currentAddress);
            device.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //stop background service if it is running.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        boolean serviceRunning = false;
        // The service is stopped only if the system lists a running service with its class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BleConnectionService.class.getName().equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        if (serviceRunning) {
            BleConnectionService.stopBleService(this);
        }
    }
}
