package com.lge.puricarewearable;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lge.puricarewearable.Application.Application;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.ble2.BleGattManager;
import app.ble2.BleScanner;
import app.ble2.DeviceRegistry;
import app.ble2.dfu.DfuManager;
import app.ble3.ActivityStack;
import app.ble3.BleControlManager;
import app.database.CacheDatabase;
import app.database.DeviceDatabase;
import app.events.EventBus;
import app.settings.AppPreferences;
import app.util.Analytics;
import app.util.NotificationHelper;

/**
 * Base of the app's Robolectric tests. Robolectric makes a new Application for each test but keeps the classes, so the
 * app's singletons are cleared after each test: every test starts like a fresh process on a phone with Bluetooth LE.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application application;
    /** The Rx computation scheduler, for the tests that install it and advance the app's timers themselves. */
    protected final TestScheduler rx = new TestScheduler();

    @Before
    public void startApp() {
        application = (Application) RuntimeEnvironment.getApplication();
        BleDeviceRegistry.instance = null; // the previous test's Application.onTerminate made one with its context
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** A DEVICES row: the mask registered at created, its firmware last updated at updated. */
    protected void insertDevice(String address, String nickname, long created, long updated) {
        ContentValues device = new ContentValues();
        device.put("address", address);
        device.put("nickname", nickname);
        device.put("create_date", created);
        device.put("update_date", updated);
        device.put("update_failed_date", -1L);
        DeviceDatabase.getInstance(application).insertData("DEVICES", device);
    }

    /** A mask as registration leaves it: its DEVICES row, known to the app's registry. */
    protected void registerMask(String address, String nickname) {
        insertDevice(address, nickname, 0L, 0L);
        // Loaded after the insert, because the registry reads DEVICES only when asked.
        DeviceRegistry.getInstance(application).loadRegisteredDevices();
    }

    /** Bluetooth comes on: after its 500 ms on the Rx scheduler the app connects the registered masks in range. */
    protected void bluetoothOn() {
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The broadcast is handled first, so its 500 ms timer exists before the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
        rx.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's process goes to the background (cached); a test may bring it back by raising the importance it returns. */
    protected ActivityManager.RunningAppProcessInfo appInBackground() {
        // Uses pid 1. IMPORTANCE_CACHED is not foreground, so AppUtils.isForeground returns false.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(application.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(application.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        return process;
    }

    @After
    public void endProcess() {
        // Restores the real computation scheduler; the next test gets a new rx.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        System.clearProperty("robolectric.bindRealServices");
        if (BleDeviceRegistry.instance != null) { // the app's links and reconnect threads end with its process
            BleDeviceRegistry.instance.items.forEach(BleDevice::close);
        }
        BleControlManager.instance = null;
        app.ble3.BleScanner.instance = null;
        app.ble3.BleScanner.discoveredAddresses.clear();
        app.ble3.BleScanner.pendingAddresses.clear();
        app.ble3.BleScanner.callbacks.clear();
        ActivityStack.instance = null;
        NotificationHelper.instance = null;
        Analytics.instance = null;
        DeviceDatabase.instance = null;
        CacheDatabase.instance = null;
        EventBus.instance = null;
        AppPreferences.instance = null;
        // Nulled only after the close above, which needed the instance.
        BleDeviceRegistry.instance = null;
        DeviceRegistry.instance = null;
        BleScanner.self = null;
        BleGattManager.connectionState = -100; // STATE_DISCONNECTED
        DfuManager.instance = null;
        BleDevice.listeners.clear();
        BleDevice.currentAddress = null;
        Application.instance = null;
    }

    /** Runs the main looper for that time; the app handles each Bluetooth scan result on a thread: waits for those too. */
    protected static void idleForScanResults(long millis) throws InterruptedException {
        // Threads alive before idling are left alone; only those started during it are joined.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-" is the default name of an unnamed thread; each such thread gets up to 2 s.
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(2000);
            }
        }
        // Then runs what those threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
