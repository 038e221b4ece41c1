/*
 * Robolectric tests of the mask info screen and the editor and filter screens it opens: renaming,
 * refusing an empty name, the filter header, resetting the filter and deleting the mask. Before
 * each test, a mask at ADDRESS and a filter period opened 30 days ago are written to
 * DeviceDatabase, the registry loads them, and an EventBus listener collects every nickname change
 * into renames. Each screen is built from the intent the previous screen started, and dialogs are
 * answered by clicking their buttons after idling the main looper so that their fragments are
 * attached. The filter tests switch on a StandInMask, let it report values, and then check the
 * list rows and the FILTER_EVENT table.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;
import com.lge.puricarewearable.coustomview.FilterView;

import app.ble2.DeviceRegistry;
import app.database.DeviceDatabase;
import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import app.events.DeviceEvent;
import app.events.EventBus;
import app.settings.AppPreferences;
import common.util.AppUtils;
import standin.StandInMask;

/** The mask's info screen: rename the mask, see and reset its filter, delete it. */
public class MaskInfoActivityTest extends AppTestCase {
    static final String ADDRESS = "C4:7C:8D:6A:12:34";
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * New names seen on NICK_NAME_CHANGE events; JUnit builds a new test instance for each test,
     * so the list starts empty every time.
     */
    final List<String> renames = new ArrayList<>();

    @Before
    public void registeredMask() {
        // RxJava's computation scheduler is replaced by rx before any screen subscribes.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        insertDevice(ADDRESS, "My mask", System.currentTimeMillis() - 30 * DAY, 0L);
        // The open filter period: flux 0 and changed_date 0, the same shape the reset test expects
        // for a newly started period, created 30 days back to match the "30" the filter tests
        // expect in row_days.
        ContentValues period = new ContentValues();
        period.put("address", ADDRESS);
        period.put("flux", 0);
        period.put("create_date", System.currentTimeMillis() - 30 * DAY);
        period.put("changed_date", 0L);
        DeviceDatabase.getInstance(application).insertData("FILTER_EVENT", period);
        // The registry reads the inserted mask, so its device list holds the entry that deletion
        // must later clear.
        DeviceRegistry.getInstance(application).loadRegisteredDevices();
        EventBus.getInstance().addListener((event, data) -> {
            if (event == DeviceEvent.NICK_NAME_CHANGE) {
                renames.add(data.newDeviceName);
            }
        });
    }

    /**
     * Runs main-looper tasks due within the given time and advances the clock by it; 0 runs only
     * what is due now, such as pending fragment transactions.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The home menu's first row: MASK_INFO with the mask's row. */
    MaskInfoActivity openInfo() {
        // The screen is reached by action and package rather than by class, and the next assert
        // checks that the manifest resolves this action to MaskInfoActivity; the device row read
        // from the database travels as "device_bean".
        Intent intent = new Intent("com.lge.puricarewearable.action.MASK_INFO").setPackage("com.lge.puricarewearable")
                .putExtra("device_bean", DeviceDatabase.getInstance(application).getDevice(ADDRESS));
        assertEquals(MaskInfoActivity.class.getName(),
                application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(MaskInfoActivity.class, intent).setup().get();
    }

    MaskEditActivity openEditor(MaskInfoActivity info) {
        info.findViewById(R.id.btn_mask_edit).performClick();
        // The edit button starts the editor for a result, and the editor is built from that intent
        // so it gets the extras the info screen sent.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MaskEditActivity.class.getName(), edit.getComponent().getClassName());
        return Robolectric.buildActivity(MaskEditActivity.class, edit).setup().get();
    }

    /** Bluetooth comes on with the mask in range: the app connects it; then the filter screen opens from the info screen. */
    MaskFilterActivity openFilterConnected(StandInMask mask) {
        // The mask is switched on before Bluetooth comes on.
        mask.switchOn();
        bluetoothOn();
        MaskInfoActivity info = openInfo();
        info.findViewById(R.id.btn_mask_filter).performClick();
        Intent filter = shadowOf(info).getNextStartedActivity();
        assertEquals(MaskFilterActivity.class.getName(), filter.getComponent().getClassName());
        return Robolectric.buildActivity(MaskFilterActivity.class, filter).setup().get();
    }

    static RecyclerView list(MaskFilterActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // RecyclerView only creates child views after measure and layout; without these two calls,
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    static String text(RecyclerView list, int row, int id) {
        // row is an index among the laid-out child views, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void renamingStoresTheNameTellsTheAppAndShowsIt() {
        MaskInfoActivity info = openInfo();
        assertEquals("My mask", info.nameView.getText().toString());
        MaskEditActivity editor = openEditor(info);
        assertEquals("My mask", editor.nameEdit.getText().toString());

        editor.nameEdit.setText("Running mask");
        editor.findViewById(R.id.btn_confirm).performClick();
        // Idling commits the confirm dialog's fragment transaction; without it, findFragmentByTag
        // would return null.
        idleFor(0);
        ((ConfirmDialog) editor.getSupportFragmentManager().findFragmentByTag("confirm_dialog")).okButton.performClick();
        idleFor(0);

        assertEquals("Running mask", DeviceDatabase.getInstance(application).getDevice(ADDRESS).nickname);
        // Exactly one NICK_NAME_CHANGE event was sent, carrying the new name.
        assertEquals(List.of("Running mask"), renames);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is passed to the info screen by hand; only the result intent the
        // editor set matters here.
        shadowOf(info).receiveResult(new Intent(info, MaskEditActivity.class), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Running mask", info.nameView.getText().toString());
    }

    @Test
    public void anEmptyNameIsRefusedAndLeavingAsksFirst() {
        MaskEditActivity editor = openEditor(openInfo());
        // ed_clear empties the name field.
        editor.findViewById(R.id.ed_clear).performClick();
        assertEquals("", editor.nameEdit.getText().toString());
        editor.findViewById(R.id.btn_confirm).performClick();
        idleFor(0);

        assertEquals(application.getString(R.string.str_toast_insert_device_name), ShadowToast.getTextOfLatestToast());
        // An empty name stops at the toast: no confirm dialog is added, and neither the database
        // nor the listener sees a change.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("confirm_dialog"));
        assertEquals("My mask", DeviceDatabase.getInstance(application).getDevice(ADDRESS).nickname);
        assertTrue(renames.isEmpty());

        // Back does not finish the editor at once; it first shows msg_dialog, and only its OK
        // finishes the editor with RESULT_CANCELED.
        editor.findViewById(R.id.appbar_btn_back).performClick();
        idleFor(0);
        assertFalse(editor.isFinishing());
        ((MessageDialog) editor.getSupportFragmentManager().findFragmentByTag("msg_dialog")).okButton.performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void theHeaderShowsTheFilterStateTheMaskLastReported() {
        StandInMask mask = new StandInMask(ADDRESS);
        MaskFilterActivity filter = openFilterConnected(mask);
        RecyclerView list = list(filter);
        list.getChildAt(0).findViewById(R.id.row_date).performClick(); // asks the mask for all data
        idleFor(0);
        // The list is laid out again because the mask's reply rebinds the header row.
        list = list(filter);

        assertEquals("My mask", text(list, 0, R.id.row_mask_name));
        // The gauge reads 150 of 180, and 150 / 180 is 83.3 %, shown as 83.
        assertEquals(application.getString(R.string.str_menu_mask_filter_remaining, 83) + "%", text(list, 0, R.id.row_remaining));
        FilterView gauge = list.getChildAt(0).findViewById(R.id.row_filter_view);
        assertEquals(180, gauge.totalProgress);
        assertEquals(150, gauge.currentProgress);
        assertEquals("30", text(list, 0, R.id.row_days));

        mask.reportFilter(18, 180); // 10 %: time to replace it
        idleFor(0);
        list.getChildAt(0).findViewById(R.id.row_date).performClick();
        idleFor(0);
        list = list(filter);
        // At 18 of 180 (10 %), the remaining text is the change-filter string instead of a
        // percentage.
        assertEquals(application.getString(R.string.str_menu_mask_filter_change), text(list, 0, R.id.row_remaining));
    }

    @Test
    public void resettingTheFilterResetsTheMaskAndStartsANewPeriod() {
        StandInMask mask = new StandInMask(ADDRESS);
        MaskFilterActivity filter = openFilterConnected(mask);
        // The two breath reports, 40 + 25, give the 65 stored as the finished period's flux and
        // shown as "65 L".
        mask.reportBreath(12, 40);
        mask.reportBreath(10, 25);
        idleFor(0);

        filter.findViewById(R.id.btn_reset).performClick();
        idleFor(0);
        ((MessageDialog) filter.getSupportFragmentManager().findFragmentByTag("msg_dialog")).okButton.performClick();
        idleFor(0);
        // After the reset, both the mask and the application report the full 180.
        assertEquals(180, mask.filterRemain);
        assertEquals(180, application.getFilterRemain());

        try (Cursor rows = DeviceDatabase.getInstance(application).getDatabase()
                .query("FILTER_EVENT", null, "address=?", new String[]{ADDRESS}, null, null, "create_date")) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals(65, rows.getInt(rows.getColumnIndex("flux")));
            long changed = rows.getLong(rows.getColumnIndex("changed_date"));
            // The closed period has a changed_date later than its start, and the new period below
            // is created no earlier than that close.
            assertTrue(changed > rows.getLong(rows.getColumnIndex("create_date")));
            rows.moveToNext();
            assertEquals(0, rows.getInt(rows.getColumnIndex("flux")));
            assertEquals(0, rows.getLong(rows.getColumnIndex("changed_date")));
            assertTrue(rows.getLong(rows.getColumnIndex("create_date")) >= changed);
        }

        idleFor(1500); // the list reloads: the finished period is a row
        RecyclerView list = list(filter);
        // Two rows are expected: the header at index 0 and the finished period at index 1.
        assertEquals(2, list.getChildCount());
        assertEquals("30 days", text(list, 1, R.id.row_days));
        assertEquals("65 L", text(list, 1, R.id.row_breath));
        assertEquals(application.getString(R.string.str_menu_mask_filter_remaining, 100) + "%", text(list, 0, R.id.row_remaining));
        // The new period is 0 days old, while the averages come from the single finished period:
        // 30 days and 65.
        assertEquals("0", text(list, 0, R.id.row_days));
        assertEquals("30", text(list, 0, R.id.row_ave_days));
        assertEquals("65", text(list, 0, R.id.row_ave_breath));
    }

    @Test
    public void deletingTheMaskClearsItAndRestartsAtSplash() {
        // The registration flag is set first so the test can see deletion clear it.
        AppPreferences.getInstance().prefs.edit().putBoolean("first_step_regist_device", true).apply();
        MaskInfoActivity info = openInfo();
        info.findViewById(R.id.btn_mask_delete).performClick();
        idleFor(0);
        ((MessageDialog) info.getSupportFragmentManager().findFragmentByTag("msg_dialog")).okButton.performClick();

        assertTrue(DeviceDatabase.getInstance(application).getDevices().isEmpty());
        assertNull(DeviceDatabase.getInstance(application).getFilterEvent(ADDRESS));
        assertTrue(DeviceRegistry.getInstance(application).devices.isEmpty());
        // The default passed here is true, so reading false shows that deletion stored false under
        // this key.
        assertEquals(false, AppPreferences.getInstance().prefs.getBoolean("first_step_regist_device", true));
        assertTrue(info.isFinishing());
        // After deletion, the info screen finishes and starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
