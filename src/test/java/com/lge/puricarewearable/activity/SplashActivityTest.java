/*
 * Checks where SplashActivity sends the user at launch: a toast and finish without Bluetooth LE,
 * the welcome screen on a first run, and the home screen with a chosen mask once onboarding is
 * done. Onboarding is marked done by setting four first_step preferences and granting the
 * permissions, and each test reads the started activity through the splash's shadow.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

import app.settings.AppPreferences;
import common.util.AppUtils;

public class SplashActivityTest extends AppTestCase {

    /** Splash routes in onCreate and finishes there, so Android takes it no further. */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).create().get();
    }

    private void finishOnboarding() {
        // Marks the permission, mask guide, device registration and terms steps as done.
        AppPreferences.getInstance().prefs.edit().putBoolean("first_step_permission", true)
                .putBoolean("first_step_puricare_mask_guide", true).putBoolean("first_step_regist_device", true)
                .putBoolean("first_step_agree_term", true).commit();
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
    }

    @Test
    public void withoutBluetoothLeItToastsAndFinishes() {
        // The package manager now reports no Bluetooth LE feature.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        SplashActivity splash = launch();
        assertEquals(application.getString(R.string.str_toast_cant_use_bluetooth), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunGoesToWelcome() {
        // With no preferences set, the splash goes to WELCOME and finishes.
        SplashActivity splash = launch();
        assertEquals("com.lge.puricarewearable.action.WELCOME", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onboardedUserGoesHomeWithTheLatestMask() {
        finishOnboarding();
        for (String address : new String[]{"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"}) {
            // The address ending in 1 gets 20 as its last argument and the other gets 10; the
            // expected address shows that the larger value wins.
            insertDevice(address, "mask", 0L, address.endsWith("1") ? 20L : 10L);
        }

        Intent home = shadowOf(launch()).getNextStartedActivity();
        assertEquals("com.lge.puricarewearable.action.INFO_HOME", home.getAction());
        assertEquals("AA:BB:CC:DD:EE:01", home.getStringExtra("device_address"));
    }

    @Test
    public void notificationAddressOpensHomeAfterADelay() throws Exception {
        finishOnboarding();
        Intent intent = new Intent(application, SplashActivity.class).putExtra("device_address", "AA:BB:CC:DD:EE:02");
        // Unlike launch, setup runs the full lifecycle, here with a device_address extra.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Waits 300 ms of real time, then runs the main looper's pending work; the home start is
        // expected only after both.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.lge.puricarewearable.action.INFO_HOME", home.getAction());
        assertEquals("AA:BB:CC:DD:EE:02", home.getStringExtra("device_address"));
        assertTrue(splash.isFinishing());
    }
}
