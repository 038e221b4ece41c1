/*
 * Exercises the home screen, InfoHomeActivity, with a StandInMask switched on before each test and
 * the Rx computation scheduler swapped for rx. Most tests register the mask, let Bluetooth come on
 * so the app connects it, and open the screen on its address. They then act on the screen's
 * widgets or on the mask, and check the page, the settings the mask received, the database tables,
 * and the activities and services started. Helpers fake the system state the screen reads: the
 * front task, running services and configuration changes.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Service.BleConnectionService;

import app.ble2.FirmwareData;
import app.data.model.Device;
import app.database.DeviceDatabase;
import app.dialog.ConfirmDialog;
import app.dialog.MenuDialog;
import app.dialog.MessageDialog;
import app.dialog.PotaDialog;
import app.events.EventBus;
import app.events.NickNameChangeTask;
import app.mask.MaskFragment;
import app.settings.AppPreferences;
import common.util.AppUtils;
import standin.StandInMask;

/** The home screen with a registered stand-in mask: its page, state, controls, menu and firmware check. */
public class InfoHomeActivityTest extends AppTestCase {
    /**
     * Two addresses for the tests that need two pages; only ADDRESS gets a mask switched on before
     * each test.
     */
    static final String ADDRESS = "C4:7C:8D:6A:12:34", OTHER = "C4:7C:8D:6A:56:78";
    StandInMask mask;
    ActivityController<InfoHomeActivity> controller;
    InfoHomeActivity home;
    MaskFragment page;

    @Before
    public void registeredMaskInRange() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The mask is switched on but not registered; each test decides whether to register it and
        // under which name.
        mask = new StandInMask(ADDRESS).switchOn();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bluetooth comes on with the mask in range: the app connects it; then the home screen opens on it. */
    void openHomeConnected() {
        registerMask(ADDRESS, "My mask");
        openHomeConnectedOn(ADDRESS);
    }

    void openHomeConnectedOn(String address) {
        bluetoothOn();
        // Bluetooth comes on before the screen is built, so the mask is already connected when the
        // page is created.
        controller = Robolectric.buildActivity(InfoHomeActivity.class, new Intent().putExtra("device_address", address)).setup();
        home = controller.get();
        // The page is the fragment at the pager's current item, so it belongs to the address given
        // in the extra.
        page = (MaskFragment) home.pages.get(home.viewPager.getCurrentItem());
        idle();
    }

    int background(View view) {
        // Returns the drawable resource id the view's background was created from, so backgrounds
        // are compared by id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void thePageShowsTheMasksNameBatteryAndPowerState() {
        openHomeConnected();
        assertEquals("My mask", home.maskNameText.getText().toString());
        assertEquals((int) home.batteryIcons.get(3), background(home.batteryImage));
        assertEquals(2131230868, background(home.powerButton));
        assertTrue(page.maskOn);
        assertEquals(page.fanModes[1], page.fanText.getText().toString());
        assertEquals(page.micLevels[2], page.micText.getText().toString());
        // After 61 s, past one minute's refresh, the title still shows the registered name.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        assertEquals("My mask", home.maskNameText.getText().toString());
    }

    @Test
    public void thereIsAPageForEachMaskTheGivenOneFirstAndTheArrowsMoveBetweenThem() {
        registerMask(ADDRESS, "My mask");
        registerMask(OTHER, "Other mask");
        new StandInMask(OTHER).switchOn();
        // Both masks are registered and switched on, and the screen opens on OTHER, the second one
        // registered.
        openHomeConnectedOn(OTHER);
        assertEquals("Other mask", home.maskNameText.getText().toString());
        assertEquals(2, home.pages.size());
        assertEquals(ADDRESS, home.pages.get(0).getArguments().getString("device_address"));
        assertEquals(OTHER, home.pages.get(1).getArguments().getString("device_address"));
        // Pages keep registration order, so OTHER sits at index 1 and the pager opens there.
        assertEquals(1, home.viewPager.getCurrentItem());
        // On the last page only the back arrow shows; the hidden arrow is INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, home.pageBeforeButton.getVisibility());
        assertEquals(View.INVISIBLE, home.pageNextButton.getVisibility());
        home.pageBeforeButton.performClick();
        idle();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, home.pageBeforeButton.getVisibility());
        assertEquals(View.VISIBLE, home.pageNextButton.getVisibility());
    }

    @Test
    public void aReportFromTheMaskNotShownLeavesTheTitleAndTheShownMasksName() {
        registerMask(ADDRESS, "Alpha");
        registerMask(OTHER, "Beta");
        StandInMask beta = new StandInMask(OTHER).switchOn();
        openHomeConnectedOn(ADDRESS);
        home.pageNextButton.performClick();
        idle();
        assertEquals("Beta", home.maskNameText.getText().toString());
        home.pageBeforeButton.performClick();
        idle();
        // Beta reports power off while Alpha's page is shown; neither the title nor the current
        // device's name may switch to Beta.
        beta.reportPower(0);
        idle();
        assertEquals("Alpha", home.maskNameText.getText().toString());
        assertEquals("Alpha", home.currentDevice.deviceName);
    }

    @Test
    public void thePowerButtonSendsSet503AndThePageFollowsTheMask() {
        openHomeConnected();
        // One click powers the mask off and a second powers it on; the page's maskOn and the
        // button background follow the mask each time.
        home.findViewById(R.id.btn_power).performClick();
        idle();
        assertEquals(0, mask.power);
        assertFalse(page.maskOn);
        assertEquals(2131230867, background(home.powerButton));
        home.findViewById(R.id.btn_power).performClick();
        idle();
        assertEquals(1, mask.power);
        assertTrue(page.maskOn);
    }

    @Test
    public void theFanBarSendsSet505WithTheChosenMode() {
        openHomeConnected();
        page.fanSeekBar.setProgress(4);
        // setProgress alone sends nothing, so onStopTrackingTouch is called by hand as the end of
        // a drag would call it. Progress 4 reaches the mask as fan mode 5, while the mic bar's 0
        // arrives as 0.
        page.seekBarListener.onStopTrackingTouch(page.fanSeekBar);
        idle();
        assertEquals(5, mask.fanMode);
        assertEquals(page.fanModes[4], page.fanValueText.getText().toString());
        page.micSeekBar.setProgress(0);
        page.seekBarListener.onStopTrackingTouch(page.micSeekBar);
        idle();
        assertEquals(0, mask.mic);
    }

    /**
     * Opens the menu dialog, clicks the row's button among btn_0 to btn_3, and returns the next
     * activity started for a result, or null if the row started none.
     */
    ShadowActivity.IntentForResult menuRow(int row) {
        home.findViewById(R.id.btn_menu).performClick();
        idle();
        MenuDialog menu = (MenuDialog) home.getSupportFragmentManager().findFragmentByTag("menu_dialog");
        menu.getDialog().findViewById(new int[]{R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3}[row]).performClick();
        idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    @Test
    public void theMenuRowsStartTheirActions() {
        openHomeConnected();
        Intent info = menuRow(0).intent;
        assertEquals("com.lge.puricarewearable.action.MASK_INFO", info.getAction());
        assertEquals(ADDRESS, ((Device) info.getParcelableExtra("device_bean")).address);
        ShadowActivity.IntentForResult settings = menuRow(1);
        assertEquals("com.lge.puricarewearable.action.SETTINGS", settings.intent.getAction());
        // Settings is started with request code 215. A RESULT_OK for it makes home finish and
        // start its own intent again, which the last two asserts check.
        assertEquals(215, settings.requestCode);
        assertEquals("com.lge.puricarewearable.action.POLICY", menuRow(2).intent.getAction());
        assertEquals("com.lge.puricarewearable.action.OPEN_SOURCE", menuRow(3).intent.getAction());
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
        assertEquals(home.getIntent(), shadowOf(home).getNextStartedActivity());
    }

    /**
     * Per-address tables counted by rowsOf; the delete test relies on DEVICES coming first and
     * BREATH_DATA third.
     */
    static final String[] TABLES = {"DEVICES", "FILTER_EVENT", "BREATH_DATA", "DEVICE_EVENT", "DEVICE_GET_ALL"};

    /**
     * Counts the rows with the given address in each table, in TABLES order, through
     * queryNumEntries with a bound parameter.
     */
    long[] rowsOf(String address) {
        long[] counts = new long[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            counts[i] = android.database.DatabaseUtils.queryNumEntries(DeviceDatabase.getInstance(application).getDatabase(),
                    TABLES[i], "address = ?", new String[]{address});
        }
        return counts;
    }

    @Test
    public void deletingOneOfTwoMasksKeepsTheOtherAndItsPage() {
        registerMask(ADDRESS, "Alpha");
        registerMask(OTHER, "Beta");
        StandInMask beta = new StandInMask(OTHER).switchOn();
        openHomeConnectedOn(ADDRESS);
        mask.reportBreath(12, 7);
        beta.reportBreath(10, 5);
        idle();
        // Both masks reported breath before the counts are taken, so OTHER has rows beyond DEVICES
        // to keep; others[0] == 1 and others[2] > 0 check exactly that.
        long[] others = rowsOf(OTHER);
        // The info screen is built from the intent that menu row 0 started, which carries the
        // Device parcel.
        MaskInfoActivity info = Robolectric.buildActivity(MaskInfoActivity.class, menuRow(0).intent).setup().get();
        info.findViewById(R.id.btn_mask_delete).performClick();
        idle();
        ((MessageDialog) info.getSupportFragmentManager().findFragmentByTag("msg_dialog")).okButton.performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Every table must hold zero rows for the deleted address, while OTHER's counts stay as
        // they were.
        assertEquals(0, java.util.Arrays.stream(rowsOf(ADDRESS)).sum());
        assertTrue(others[0] == 1 && others[2] > 0);
        assertTrue(java.util.Arrays.equals(others, rowsOf(OTHER)));

        // The home task is put in front and the screen paused and resumed before the page check,
        // which then finds only OTHER's page.
        inFront();
        idle();
        controller.pause().resume();
        idle();
        assertEquals(1, home.pages.size());
        assertEquals(OTHER, home.pages.get(0).getArguments().getString("device_address"));
        assertEquals("Beta", home.maskNameText.getText().toString());
    }

    @Test
    public void aMaskWithAnOlderFirmwareBringsUpTheUpdateDialog() {
        // The main firmware version bytes are set before connecting, so the version check made on
        // connection sees them.
        mask.versionMain = new byte[]{1, 0, 0, 0, 'A'};
        openHomeConnected();
        PotaDialog pota = (PotaDialog) home.getSupportFragmentManager().findFragmentByTag("pota_dialog");
        assertNotNull(pota);
        resizedInPlace();
        // The dialog is looked up again after the configuration change, so the click goes to
        // whichever instance holds the tag by then.
        pota = (PotaDialog) home.getSupportFragmentManager().findFragmentByTag("pota_dialog");
        pota.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult update = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.lge.puricarewearable.action.FIRMWARE_UPDATE", update.intent.getAction());
        // The update is started for a result with request code 121, the same code the
        // unfinished-update retry uses.
        assertEquals(121, update.requestCode);
        assertEquals(ADDRESS, update.intent.getStringExtra("device_address"));
    }

    /** A configuration change the screen takes without being recreated (a resize within its size class). */
    void resizedInPlace() {
        // A copy of the current configuration carries no changed bits, so the controller calls
        // onConfigurationChanged instead of recreating the screen.
        controller.configurationChange(new Configuration(home.getResources().getConfiguration()));
        idle();
    }

    @Test
    public void withNoMaskRegisteredItGoesBackToSplash() {
        // The flag is set to true first, so the screen can be seen clearing it when no mask is
        // registered.
        AppPreferences.getInstance().prefs.edit().putBoolean("first_step_regist_device", true).apply();
        home = Robolectric.buildActivity(InfoHomeActivity.class, new Intent()).create().get();
        assertFalse(AppPreferences.getInstance().prefs.getBoolean("first_step_regist_device", true));
        shadowOf(application).getNextStartedActivity(); // the notification permission request
        // The second activity started is the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withBluetoothOffItShowsTheOverlayAndTurnsBluetoothOn() {
        // Bluetooth is off before create; create must show the fl_root overlay and leave the
        // adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        registerMask(ADDRESS, "My mask");
        home = Robolectric.buildActivity(InfoHomeActivity.class, new Intent()).create().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_root).getVisibility());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void everyMinuteThePageShowsTodaysFluxAndTheDate() {
        openHomeConnected();
        mask.reportBreath(12, 7);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        // The mask reported 12 and 7, and after a minute the page's breath amount shows 7, the
        // airflow value the analytics test logs as air_flow, not the breath count 12.
        assertEquals("7", page.breathAmount.getText().toString());
        assertEquals(page.dateFormat.format(System.currentTimeMillis()), page.dateText.getText().toString());
    }

    @Test
    public void withTheMaskAwayThePowerButtonExplainsInsteadOfSending() {
        openHomeConnected();
        mask.switchOff();
        idle();
        home.findViewById(R.id.btn_power).performClick();
        idle();
        // With the mask switched off, the click opens a confirm dialog in the page's parent
        // fragment manager, and the mask's power stays at 1.
        ConfirmDialog dialog = (ConfirmDialog) page.getParentFragmentManager().findFragmentByTag("confirm_dialog");
        assertEquals(application.getString(R.string.str_resister_fail_desc), dialog.getArguments().getString("dialog_msg"));
        assertEquals(1, mask.power);
    }

    @Test
    public void theControlPanelOpensAndClosesAndThePageLeadsToDetailBreathCheckAndARead() {
        openHomeConnected();
        page.controlButton.performClick();
        assertEquals(View.VISIBLE, page.controlLayout.getVisibility());
        // The panel shows at once on open; after 250 ms, close hides it as GONE.
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        page.closeButton.performClick();
        assertEquals(View.GONE, page.controlLayout.getVisibility());
        page.detailButton.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("com.lge.puricarewearable.action.MAIN_DETAIL", detail.getAction());
        assertEquals(ADDRESS, detail.getStringExtra("device_address"));
        page.breathCheckButton.performClick();
        Intent check = shadowOf(home).getNextStartedActivity();
        assertEquals("com.lge.puricarewearable.action.BREATH_CHECK", check.getAction());
        assertEquals(ADDRESS, check.getStringExtra("device_address"));
        // The DEVICE_GET_ALL rows are counted before the tap on the breath background, which must
        // add exactly one.
        int reads = getAllRows();
        page.breathBackground.performClick();
        idle();
        assertEquals(reads + 1, getAllRows());
    }

    int getAllRows() {
        try (Cursor rows = DeviceDatabase.getInstance(application).getDatabase().query("DEVICE_GET_ALL", null, null, null, null, null, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void anUnfinishedUpdateIsOfferedAgain() {
        AppPreferences.getInstance().setNeedBleRecover(true);
        openHomeConnected();
        MessageDialog retry = (MessageDialog) home.getSupportFragmentManager().findFragmentByTag("retry_dialog");
        assertEquals(application.getString(R.string.str_dialog_firmware_retry), retry.getArguments().getString("dialog_msg"));
        resizedInPlace();
        retry = (MessageDialog) home.getSupportFragmentManager().findFragmentByTag("retry_dialog");
        retry.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult update = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.lge.puricarewearable.action.FIRMWARE_UPDATE", update.intent.getAction());
        assertEquals(121, update.requestCode);
        controller.pause(); // the update runs and fails: offered once more on the return
        shadowOf(home).receiveResult(update.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        idle();
        assertNotSame(retry, home.getSupportFragmentManager().findFragmentByTag("retry_dialog"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("retry_dialog"));
    }

    @Test
    public void aFailedUpdateIsWarnedOfUntilTheMaskAnswers() {
        registerMask(ADDRESS, "My mask");
        ContentValues failed = new ContentValues();
        failed.put("update_failed_date", 1000L);
        // With no where clause every DEVICES row gets the failed date; here that is only ADDRESS's
        // row.
        DeviceDatabase.getInstance(application).getDatabase().update("DEVICES", failed, null, null);
        openHomeConnectedOn(ADDRESS);
        assertNotNull(home.warningDialog);
        assertFalse(home.warningDialog.isAdded());
        // On connecting, the warning dialog object is made but not added, and the failed date
        // returns to -1.
        assertEquals(-1L, DeviceDatabase.getInstance(application).getDevice(ADDRESS).failedDate);
    }

    /**
     * Makes InfoHomeActivity the top activity of the only task the ActivityManager reports.
     */
    void inFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(application, InfoHomeActivity.class);
        shadowOf(application.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    @Test
    public void aNewNameRenamesTheTitleAndTheMaskGoingAwayIsShownAtOnce() {
        openHomeConnected();
        inFront();
        assertEquals(application.getString(R.string.str_bt_connected), home.btConnText.getText().toString());
        EventBus bus = EventBus.getInstance();
        // The rename is posted on the event bus's own handler and is applied when the main looper
        // is idled.
        bus.handler.post(new NickNameChangeTask(bus, "My mask", "Renamed"));
        idle();
        assertEquals("Renamed", home.maskNameText.getText().toString());
        mask.switchOff();
        idle();
        assertEquals(application.getString(R.string.str_bt_disconnected), home.btConnText.getText().toString());
        assertFalse(page.maskOn);
    }

    @Test
    public void backTwiceWithinTwoAndAHalfSecondsExits() {
        openHomeConnected();
        home.onBackPressed();
        // The first back only shows the exit toast. After 2.6 s, past 2.5 s, the next back counts
        // as a first again, and only a back right after it finishes the screen.
        assertEquals(application.getString(R.string.str_app_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(2600, TimeUnit.MILLISECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void leavingClosesTheOpenSessionAndStopsTheService() {
        openHomeConnected();
        long key = application.key;
        // The key is positive while a session is open; on destroy it becomes -1, and a
        // DEVICE_EVENT row with event 100 and value 0 is stored under the old key.
        assertTrue(key > 0);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(application, BleConnectionService.class);
        // The service is listed as running, so the screen has one to stop when it is destroyed.
        shadowOf(application.getSystemService(ActivityManager.class)).setServices(List.of(service));
        controller.pause().stop().destroy();
        assertEquals(-1, application.key);
        try (Cursor row = DeviceDatabase.getInstance(application).getDatabase().query("DEVICE_EVENT", null,
                "event = 100 AND event_value = 0 AND key = " + key, null, null, null, null)) {
            assertEquals(1, row.getCount());
        }
        assertEquals(BleConnectionService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theFirstConnectionOfTheDayLogsTheDaysBreathsAndAirflow() {
        openHomeConnected();
        mask.reportBreath(12, 7);
        mask.switchOff();
        idle();
        List<com.google.firebase.analytics.FirebaseAnalytics.Event> events = com.google.firebase.analytics.FirebaseAnalytics.getInstance(application).events;
        int before = events.size();
        mask.switchOn();
        bluetoothOn(); // the mask is back: the first connection of the day
        assertTrue(AppPreferences.getInstance().prefs.getLong("firebase_send_timestamp", -1L) > 0);
        // Collects the mask_event parameter of each event logged since the reconnection, so a
        // failed assert shows every logged value.
        String logged = events.subList(before, events.size()).stream().map(e -> e.params.getString("mask_event")).toList().toString();
        assertTrue(logged, logged.contains("WMA_A_breath_accumulate_12__"));
        assertTrue(logged, logged.contains("WMA_A_air_flow_7__"));
    }

    @Test
    public void thePagesMinuteRefreshStopsWhileTheScreenIsAwayAndStartsAgainOnItsReturn() {
        openHomeConnected();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        // Message 1 is the page's minute refresh: none is queued while the screen is stopped, and
        // one is queued again after resume.
        assertFalse(page.refreshHandler.hasMessages(1));
        controller.start().resume();
        idle();
        assertTrue(page.refreshHandler.hasMessages(1));
    }

    @Test
    public void aTurnedScreenKeepsTheMaskLinkedAndThePowerButtonOnTheShownPage() {
        openHomeConnected();
        controller.recreate(); // the phone is turned
        idle();
        home = controller.get();
        assertTrue(home.currentDevice.isConnected());
        home.findViewById(R.id.btn_power).performClick();
        idle();
        assertEquals(0, mask.power);
        // After recreation the page is looked up by its tag f0 in the new screen's fragment
        // manager, since the earlier page belonged to the destroyed screen.
        assertFalse(((MaskFragment) home.getSupportFragmentManager().findFragmentByTag("f0")).maskOn);
    }

    @Test
    public void aRetryOfferDueWhileTheAppIsAwayIsMadeOnItsReturn() {
        mask.switchOff(); // an update left unfinished: the mask does not answer
        FirmwareData pending = new FirmwareData();
        pending.version = ADDRESS;
        AppPreferences.getInstance().setFirmwareUpdate(pending);
        openHomeConnected();
        controller.pause().stop();
        // The screen is away for 3 s and back for 3 s; the retry dialog is made after the return,
        // although it came due while the screen was stopped.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("retry_dialog"));
    }
}
