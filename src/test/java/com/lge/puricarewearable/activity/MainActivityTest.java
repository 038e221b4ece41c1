/*
 * Robolectric tests that drive MainActivity through its menu dialog, power button, page buttons,
 * page arrows and a recreation, then check the intents it starts, its tracker binding and the
 * state of its views. Most tests begin with launch(), which seeds two mask rows, grants the
 * permissions, starts the activity and drains the main looper. After each click, the tests idle
 * the looper or advance it by a second so that posted or delayed work has run before anything is
 * asserted.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

import app.ble2.BleDeviceRegistry;
import app.dialog.MenuDialog;
import app.mask.MainFragment;
import common.util.AppUtils;

public class MainActivityTest extends AppTestCase {
    /**
     * The fourth insertDevice argument is 20 for this address and 10 for the other, and every
     * launch()-based test expects the activity to pick this address as the mask it works with.
     */
    private static final String LATEST = "AA:BB:CC:DD:EE:02";

    /**
     * Seeds the rows and grants AppUtils.getRequiredPermissions() before the activity is built, so
     * both are in place when setup() runs create, start and resume; the final idle runs whatever
     * those callbacks posted.
     */
    private MainActivity launch() {
        for (String address : new String[]{"AA:BB:CC:DD:EE:01", LATEST}) {
            insertDevice(address, "mask", 0L, address.equals(LATEST) ? 20L : 10L);
        }
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        Intent intent = new Intent("com.lge.puricarewearable.action.MAIN").setPackage(application.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void menuRowsStartTheirActions() {
        MainActivity main = launch();
        // Index i pairs the i-th menu row (its view tag is String.valueOf(i)) with its expected
        // action and request code; -1 is the code Robolectric records for a plain startActivity,
        // so only SETTINGS is expected to go through startActivityForResult, with 215.
        String[] actions = {"MASK_LIST", "SETTINGS", "POLICY", "OPEN_SOURCE"};
        int[] requestCodes = {-1, 215, -1, -1};
        for (int row = 0; row < actions.length; row++) {
            main.findViewById(R.id.btn_menu).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog is looked up again by its "menu_dialog" tag on every pass, because each
            // pass opens the menu anew with btn_menu.
            MenuDialog menu = (MenuDialog) main.getSupportFragmentManager().findFragmentByTag("menu_dialog");
            menu.requireView().findViewWithTag(String.valueOf(row)).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals("com.lge.puricarewearable.action." + actions[row], started.intent.getAction());
            assertEquals(requestCodes[row], started.requestCode);
        }
    }

    @Test
    public void powerButtonBindsTheTrackerToTheLatestMask() {
        // bindService creates the real TrackerService, binds it with the activity's intent, hands back its binder
        System.setProperty("robolectric.bindRealServices", "true");
        MainActivity main = launch();
        BleDeviceRegistry.getInstance(application).addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LATEST), 0); // as the home screen does

        main.findViewById(R.id.btn_power).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.powerOn);
        // powerOn must be true, and the bound service's device must be LATEST rather than the
        // other seeded mask.
        assertEquals(LATEST, main.trackerService.device.address);
    }

    @Test
    public void pageButtonsOpenTheirScreensForTheLatestMask() {
        MainActivity main = launch();
        int[] buttons = {R.id.btn_detail, R.id.btn_breath_check};
        String[] actions = {"MAIN_DETAIL", "BREATH_CHECK"};
        for (int i = 0; i < buttons.length; i++) {
            // fragments.get(0) is the first page; both of its buttons must start their screen with
            // LATEST in the "device_address" extra.
            main.fragments.get(0).requireView().findViewById(buttons[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals("com.lge.puricarewearable.action." + actions[i], started.getAction());
            assertEquals(LATEST, started.getStringExtra("device_address"));
        }
    }

    @Test
    public void arrowsTurnThePagesAndTheControlPanelScrollsIntoView() {
        MainActivity main = launch();
        assertEquals(View.INVISIBLE, main.pageBeforeButton.getVisibility());
        main.pageNextButton.performClick();
        // Advancing the looper by a second lets delayed work from the page change finish before
        // currentPage and the back arrow are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, main.currentPage);
        assertEquals(View.VISIBLE, main.pageBeforeButton.getVisibility());

        MainFragment page = (MainFragment) main.fragments.get(1);
        page.controlButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, page.controlLayout.getVisibility());
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))); // a frame
        // A bottom scroll is expected: scrollY equals the content height minus the viewport
        // height, so content 900 tall in a 600 viewport gives 300.
        assertEquals(page.scrollView.getChildAt(0).getHeight() - page.scrollView.getHeight(), page.scrollView.getScrollY());
        assertEquals(R.drawable.bg_rect_gradient_reverse_065, shadowOf(main.appBar.getBackground()).getCreatedFromResId());
    }

    @Test
    public void afterARecreationThePowerButtonTurnsTheShownPage() {
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        // No devices are seeded and no intent is given here; recreate() destroys the activity and
        // builds a new one, and the assertion checks that the power button still reaches a page.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = controller.get();
        main.findViewById(R.id.btn_power).performClick();
        // The page is fetched by its "f0" tag from the fragment manager, so the check applies to
        // the fragment attached after recreation rather than to the one created before it.
        MainFragment shown = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        assertEquals(View.VISIBLE, shown.backgroundImage.getVisibility());
    }
}
