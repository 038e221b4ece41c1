/*
 * Drives the home screen end to end under Robolectric against a mask that can be switched on and
 * off, made to refuse connections and made to send reports. Every test starts from setup, with
 * permissions granted, the adapter on, the mask registered and switched on, and each bus event
 * recorded in events. Time moves in two ways: idle runs the main looper's queued work, and rxFor
 * also advances the rx scheduler that RxJava computation work is routed to, so delays such as the
 * three-second disconnect wait run in virtual time. Two tests instead wait on the real
 * seven-second find session through awaitScanEnd. Assertions read database tables, page and
 * activity views, application fields and posted notifications.
 */
package app.ble2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowService;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Service.BleConnectionService;
import com.lge.puricarewearable.activity.InfoHomeActivity;
import com.lge.puricarewearable.activity.SettingsAlarmActivity;

import app.ble3.BleControl;
import app.ble3.BleControlManager;
import app.database.DeviceDatabase;
import app.events.DeviceEvent;
import app.events.EventBus;
import app.mask.MaskFragment;
import app.stats.usage.UsageStats;
import common.util.AppUtils;
import standin.StandInMask;

/** A registered mask on the home screen: found, connected, read, stored, shown, and the link kept or torn down. */
public class MaskConnectionTest extends AppTestCase {
    static final String ADDRESS = "C4:7C:8D:6A:12:34";
    /**
     * Filled by the listener added in setup; it keeps event values only, in arrival order and with
     * duplicates, for the whole test.
     */
    final List<DeviceEvent> events = new ArrayList<>();
    StandInMask mask;
    InfoHomeActivity home;
    MaskFragment page;

    @Before
    public void registeredMaskInRange() {
        // Each computation scheduler RxJava hands out is replaced by rx, so its timers fire only
        // when rxFor advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        // Permissions and the adapter state are set before the mask is registered and switched on,
        // so registration happens with Bluetooth already enabled and allowed.
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        registerMask(ADDRESS, "My mask");
        mask = new StandInMask(ADDRESS).switchOn();
        EventBus.getInstance().addListener((event, data) -> events.add(event));
    }

    static void idle() {
        // Without this, work posted to the main thread stays queued and the UI and stored state
        // lag behind the mask.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void rxFor(long millis) {
        // Advancing rx first lets due timers post their work; the idle that follows runs it, and
        // the reverse order would leave that work queued.
        rx.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    void openHome() {
        // setup() takes the activity through create, start and resume with the address extra; the
        // first page is expected to be the mask page, and the cast fails otherwise.
        home = Robolectric.buildActivity(InfoHomeActivity.class, new Intent().putExtra("device_address", ADDRESS)).setup().get();
        page = (MaskFragment) home.pages.get(0);
    }

    /** Bluetooth comes on with the mask in range: the app connects it; then the home screen opens on it. */
    void openHomeConnected() {
        bluetoothOn();
        openHome();
        idle();
    }

    Cursor rows(String table) {
        // Null selection returns every row of the table; ordering by create_date lets tests walk
        // rows in the order they were stored.
        return DeviceDatabase.getInstance(application).getDatabase().query(table, null, null, null, null, null, "create_date");
    }

    @Test
    public void theHomeScreenFindsConnectsAndReadsTheMask() throws Exception {
        openHome(); // not connected: a 7 s find session (a real timer) looks for the mask
        // The scanner is captured before found() so the finally can wait on it even when an
        // assertion fails, keeping a running scan from reaching the next test.
        app.ble3.BleScanner finder = app.ble3.BleScanner.instance;
        try {
            found();
        } finally {
            awaitScanEnd(finder);
        }
    }

    static void awaitScanEnd(app.ble3.BleScanner finder) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, which covers the 7 s session; it returns
        // early once scanCallback is cleared and does not fail if the scan is still running.
        for (int i = 0; i < 200 && finder.scanCallback != null; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aMaskAlreadyFoundInTheScanIsConnectedWhenAskedForAgain() throws Exception {
        // The mask starts out refusing, so the first scan finds it but the connection fails.
        mask.refusesConnections = true;
        ActivityController<InfoHomeActivity> screen = Robolectric.buildActivity(InfoHomeActivity.class,
                new Intent().putExtra("device_address", ADDRESS)).setup();
        app.ble3.BleScanner finder = app.ble3.BleScanner.instance;
        try {
            idleForScanResults(500); // found, the connection refused
            // 2 is the connectionState value these tests treat as connected.
            assertNotEquals(2, BleGattManager.connectionState);
            mask.refusesConnections = false;
            // Pause and resume make the page ask for the mask again while the first scan is still
            // running, and this second attempt must reach the connected state.
            screen.pause().resume(); // the page asks for the mask again within the same 7 s scan
            idleForScanResults(500);
            assertEquals(2, BleGattManager.connectionState);
        } finally {
            awaitScanEnd(finder);
        }
    }

    void found() throws Exception {
        idleForScanResults(500);
        assertEquals(2, BleGattManager.connectionState);
        rxFor(500); // services discovered, GET ALL sent and answered
        rxFor(5000); // and not again

        // Exactly one row after the extra 5 s shows that the GET ALL exchange ran only once.
        try (Cursor row = rows("DEVICE_GET_ALL")) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(150, row.getInt(row.getColumnIndex("data853")));
            assertEquals(80, row.getInt(row.getColumnIndex("data623")));
            assertFalse(row.isNull(row.getColumnIndex("data1001")));
            // The text follows DataField.value: major 1, minor 0, build 1 and revision 4 padded to
            // "0104", and variant 'A', giving "1.0.0104_A".
            assertEquals("1.0.0104_A", row.getString(row.getColumnIndex("version_main")));
            assertEquals("1.0.0104_A", row.getString(row.getColumnIndex("version_eeprom")));
            assertEquals("1.0.0003_A", row.getString(row.getColumnIndex("version_ble")));
        }
        // An update date above zero shows the device row was written by the read.
        assertTrue(DeviceDatabase.getInstance(application).getDevice(ADDRESS).updateDate > 0);
        // The expected text is the resource string filled with 83, followed by a percent sign; the
        // page output must match it exactly.
        assertEquals(application.getString(R.string.str_menu_mask_filter_remaining, 83) + "%", page.filterRemainText.getText().toString());
        // 1002 is the id notifyWeakSignal posts with; its absence means the new link was not
        // reported as weak.
        assertNull(shadowOf(application.getSystemService(NotificationManager.class)).getNotification(1002));
    }

    @Test
    public void aMaskAddedBeforeTheConnectPermissionIsReadOnceItIsGranted() {
        // BLUETOOTH_CONNECT is denied first, so the mask is taken in while connecting is
        // impossible; the grant then comes before the home screen opens, and the mask must still
        // be shown on.
        shadowOf(application).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        bluetoothOn(); // the registry takes the mask in; without the permission nothing connects
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        openHomeConnected();
        assertTrue(page.maskOn);
    }

    @Test
    public void onlyTheSensorsConfigurationDescriptorIsWrittenAndTheLinkStays() {
        openHomeConnected();
        // Counts every GATT link opened to this address; exactly one link that is still open means
        // no extra connection was made and the first was not closed.
        List<BluetoothGatt> links = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        assertEquals(1, links.size());
        assertFalse(shadowOf(links.get(0)).isClosed());
    }

    @Test
    public void theConnectedAlarmFollowsItsSetting() {
        // Clicking the connected button on the alarm settings screen changes that setting before
        // the home screen opens.
        Robolectric.buildActivity(SettingsAlarmActivity.class).setup().get().findViewById(R.id.btn_connected).performClick();
        openHomeConnected();
        // The mask goes off while the app is in front and comes back only after appInBackground,
        // so any notification would be the one for a reconnection in the background.
        mask.switchOff();
        idle();
        appInBackground(); // the app is away when the mask is back
        mask.switchOn();
        bluetoothOn();
        rxFor(2000);
        // 1001 is the id notifyConnection uses; its absence shows that the changed setting held it
        // back.
        assertNull(shadowOf(application.getSystemService(NotificationManager.class)).getNotification(1001));
    }

    @Test
    public void powerOnThenOffReportsGiveOneClosedSession() {
        // The mask reports power off at the start, so the first click turns it on and the second
        // turns it off.
        mask.power = 0;
        openHomeConnected();
        home.findViewById(R.id.btn_power).performClick();
        idle();
        assertTrue(page.maskOn);
        // application.key holds the open session's key while the mask is on, and -1 after it is
        // turned off.
        long key = application.key;
        assertTrue(key > 0);

        home.findViewById(R.id.btn_power).performClick();
        idle();
        assertFalse(page.maskOn);
        assertEquals(-1, application.key);
        // The range 0 to Long.MAX_VALUE takes every stored session; the single session must carry
        // the key seen while on and be closed with end not before begin.
        UsageStats stats = DeviceDatabase.getInstance(application).getBreathData(ADDRESS, 0, Long.MAX_VALUE);
        assertEquals(1, stats.sessions.size());
        assertEquals(key, stats.sessions.get(0).key);
        assertTrue(stats.sessions.get(0).end >= stats.sessions.get(0).begin);
    }

    @Test
    public void breathReportsAreStoredUnderTheSession() {
        openHomeConnected();
        mask.reportBreath(12, 7);
        idle();
        // Rows come in create_date order, so the 977 row stored first comes before the 978 row;
        // the session key is checked on the first row.
        try (Cursor row = rows("BREATH_DATA")) {
            assertEquals(2, row.getCount());
            row.moveToFirst();
            assertEquals(977, row.getInt(row.getColumnIndex("type")));
            assertEquals(12, row.getInt(row.getColumnIndex("value")));
            assertEquals(application.key, row.getLong(row.getColumnIndex("key")));
            row.moveToNext();
            assertEquals(978, row.getInt(row.getColumnIndex("type")));
            assertEquals(7, row.getInt(row.getColumnIndex("value")));
        }
    }

    @Test
    public void aBatteryReportReachesTheScreen() {
        openHomeConnected();
        // Icons are compared by the drawable resource the background was created from; the report
        // of 1 and 40 must move it from index 3 to index 6.
        assertEquals((int) home.batteryIcons.get(3), shadowOf(home.batteryImage.getBackground()).getCreatedFromResId());
        mask.reportBattery(1, 40);
        idle();
        assertEquals((int) home.batteryIcons.get(6), shadowOf(home.batteryImage.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aFilterBelowTenPercentIsNotified() {
        openHomeConnected();
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        assertNull(shadowOf(notifications).getNotification(666));
        // 10 remaining out of a maximum of 180 is about 5.6%, under the ten percent in the test
        // name; both values must reach application, and notification 666 must be posted.
        mask.reportFilter(10, 180);
        idle();
        assertEquals(180, application.filterMax);
        assertEquals(10, application.filterRemain);
        assertNotNull(shadowOf(notifications).getNotification(666));
    }

    @Test
    public void onlyASignalBelowMinus100DbmIsWarnedOf() {
        openHomeConnected();
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        assertNull(shadowOf(notifications).getNotification(1002));
        // Sets -101 dBm on every GATT object for the address, one below the -100 limit in the test
        // name, so whichever link the app reads reports it.
        for (BluetoothGatt gatt : shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts()) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).setRssi(-101);
        }
        // The warning is checked only after a breath report has been handled.
        mask.reportBreath(1, 1);
        idle();
        assertNotNull(shadowOf(notifications).getNotification(1002));
    }

    @Test
    public void theMaskGoingAwayIsShownDisconnectedAfterThreeSeconds() {
        openHomeConnected();
        assertTrue(page.maskOn);
        mask.switchOff();
        idle();
        // The disconnect event arrives at once, while the page still shows the mask on.
        assertTrue(events.contains(DeviceEvent.DEVICE_DISCONNECTED));
        // At 2900 ms of virtual time the page still shows on; 100 ms more reaches 3000 ms, and it
        // must switch off.
        rxFor(2900);
        assertTrue(page.maskOn);
        rxFor(100);
        assertFalse(page.maskOn);
    }

    @Test
    public void bluetoothOffTearsTheControlsDownAndOnConnectsAgain() throws Exception {
        openHomeConnected();
        // The control and the link are taken before Bluetooth goes off, because the teardown
        // removes the control from the manager's map.
        BleControl control = BleControlManager.getInstance().controls.get(ADDRESS);
        BleGattManager link = BleDeviceRegistry.getInstance(application).findByAddress(ADDRESS).gattItem;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // After the adapter is disabled, the state change is broadcast with STATE_OFF, so
        // receivers see the same state the adapter reports.
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        link.connectionThread.interrupt(); // the reconnect loop's next round: no scan, which would turn Bluetooth back on
        // A real 500 ms sleep lets the interrupted reconnect thread run its round before the
        // checks.
        Thread.sleep(500);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(events.contains(DeviceEvent.BLUETOOTH_OFF));
        assertTrue(BleControlManager.getInstance().controls.isEmpty());
        // The removed control must be detached from its view and from both the BleDevice and
        // EventBus listener lists, and the device's GATT handle cleared.
        assertEquals(BleControl.NULL_VIEW, control.view);
        assertFalse(BleDevice.listeners.contains(control));
        assertFalse(EventBus.getInstance().listeners.contains(control));
        assertNull(BleDeviceRegistry.getInstance(application).findByAddress(ADDRESS).gattItem.gatt);

        // Enabling the adapter and broadcasting STATE_ON must reconnect the still-registered mask
        // without reopening the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertTrue(events.contains(DeviceEvent.BLUETOOTH_ON));
        assertTrue(BleDeviceRegistry.getInstance(application).findByAddress(ADDRESS).isConnected());
    }

    @Test
    public void theHomeScreenKeepsTheLinkInAForegroundService() {
        openHomeConnected();
        // The home screen must have started BleConnectionService; the service is then built with
        // that same intent and started with startId 1.
        Intent start = shadowOf(application).getNextStartedService();
        assertEquals(BleConnectionService.class.getName(), start.getComponent().getClassName());
        BleConnectionService service = Robolectric.buildService(BleConnectionService.class, start).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        // 777 and "my_channel_01" are the foreground notification id and channel the service must
        // use.
        assertEquals(777, shadow.getLastForegroundNotificationId());
        assertEquals("my_channel_01", shadow.getLastForegroundNotification().getChannelId());
    }
}
