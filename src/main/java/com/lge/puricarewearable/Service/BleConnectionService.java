/*
 * Runs as a foreground service that keeps the app alive while it is connected to devices. Each
 * start command posts the same ongoing notification, which opens the splash activity with the
 * first registered device's address. When started with the boot-complete action, it reprocesses
 * scan results and makes sure every registered BLE device has a started BleControl. Other
 * components start and stop it through the two static helpers, and it cannot be bound.
 */
package com.lge.puricarewearable.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lge.puricarewearable.R;

import common.util.AppUtils;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.ble2.BleScanner;
import app.ble2.DeviceRegistry;
import app.ble3.BleControl;
import app.ble3.BleControlManager;
import app.context.AppContext;
import app.util.Logger;

import java.util.ArrayList;

public class BleConnectionService extends Service {
    public final String tag = getClass().getSimpleName();
    public Context appContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * After this, onDestroy removes the foreground notification.
     */
    public static void stopBleService(Context context) {
        Intent intent = new Intent(context, BleConnectionService.class);
        context.stopService(intent);
    }

    /**
     * From Android O a background start has to go through startForegroundService, which obliges
     * onStartCommand to call startForeground soon after; earlier versions use a plain
     * startService.
     */
    public static void startBleService(Context context) {
        Intent intent = new Intent(context, BleConnectionService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent the call returns at once, posting no notification and reconnecting
        // nothing.
        if(intent == null) {
            Logger.log(tag, "re-create again by FW");
            return Service.START_NOT_STICKY;
        }

        final String action = intent.getAction();
        Context context = this;
        String lang = AppUtils.getLanguage(this);
        if(lang != null) {
            context = AppUtils.wrapContext(this, lang);
        }

        //show notification
        Intent notificationIntent = new Intent();
        notificationIntent.setComponent(new ComponentName("com.lge.puricarewearable", "com.lge.puricarewearable.activity.SplashActivity"));
        // A new action on each call makes the intent distinct for PendingIntent matching, even
        // though the request code is always 0.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.setPackage("com.lge.puricarewearable");

        DeviceRegistry registry = DeviceRegistry.getInstance(appContext);
        String address = null;
        // Only the first registered device's address is attached; with no devices the extra is
        // left out.
        if (0 < registry.devices.size()) {
            address = registry.devices.get(0).address;
        }

        if (!TextUtils.isEmpty(address)) {
            notificationIntent.putExtra("device_address", address);
        }
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must state its mutability, so the immutable flag is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent contentIntent =
                PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, flag);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01");
        builder.setContentIntent(contentIntent);
        builder.setShowWhen(false);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.str_app_fourground_title));
        builder.setOngoing(true);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // The fixed id 777 means each start command replaces the same notification instead of
        // adding one.
        startForeground(777, notification);

        // Only this action reconnects. It walks a copy of the registry's items, so changes to the
        // list during the loop do not affect it, reuses the control cached under each address or
        // creates and caches a new one, and then calls loadView.
        if("action_boot_complete_app_foreground".equals(action)) {
            BleScanner.getInstance().processScanResults(appContext);
            BleDeviceRegistry deviceRegistry = BleDeviceRegistry.getInstance(appContext);

            for(BleDevice item : new ArrayList<>(deviceRegistry.items)) {
                DeviceRegistry.getInstance(AppContext.context).findDevice(item.address);
                BleControlManager manager = BleControlManager.getInstance();
                BleControl control = manager.controls.get(item.address);
                if (control == null) {
                    control = new BleControl(item, appContext);
                    manager.controls.put(control.bleItem.address, control);
                }
                Logger.log(control.TAG, "BleControl start");
                control.loadView();
            }
        }
        return Service.START_NOT_STICKY;
    }
}
