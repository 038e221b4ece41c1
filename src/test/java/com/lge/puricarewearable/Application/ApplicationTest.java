/*
 * Checks what the Application leaves behind when it starts, and how it reacts to a configuration
 * change. Each test gets a fresh application from AppTestCase. The first test inspects the state
 * set up at start. The second calls onConfigurationChanged twice, with the process importance
 * switched from cached to foreground between the calls.
 */
package com.lge.puricarewearable.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.Service.BleConnectionService;

import app.context.AppContext;

public class ApplicationTest extends AppTestCase {

    @Test
    public void startPreparesChannelsReceiverDatabaseAndPreferences() {
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        // Each of the five channel ids must exist; the id is also the assert message, so a failure
        // names the channel that was not created.
        for (String channel : new String[]{"my_channel_01", "dfu", "connected_device_channel", "file_saved_channel", "proximity_warnings_channel"}) {
            assertNotNull(channel, notifications.getNotificationChannel(channel));
        }
        assertTrue(shadowOf(application).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
        assertTrue(shadowOf(application).hasReceiverForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)));
        assertNotNull(RxJavaPlugins.getErrorHandler());
        assertEquals(application, AppContext.context);
        assertTrue(application.getDatabasePath("lgpuricare.db").exists());
        // The preferences are read with mode 0 and a default of -1, so a version that was never
        // written fails the check instead of matching.
        assertEquals(1, application.getSharedPreferences("com.lge.puricaremini_device_noti_preferences", 0).getInt("preference_version", -1));
    }

    @Test
    public void aConfigurationChangeStartsTheServiceOnlyWithTheAppInFront() {
        registerMask("AA:BB:CC:DD:EE:01", "My mask");
        // A registered mask comes first, so the only difference between the two calls is the
        // process importance; while cached, the change must start no service.
        ActivityManager.RunningAppProcessInfo process = appInBackground();
        application.onConfigurationChanged(application.getResources().getConfiguration());
        assertNull(shadowOf(application).getNextStartedService());

        // Raising the importance on the same process object the shadow ActivityManager already
        // returns is enough; no new process list is set.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        application.onConfigurationChanged(application.getResources().getConfiguration());
        assertEquals(BleConnectionService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
    }
}
