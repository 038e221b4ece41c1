/*
 * Drives the mask registration screen under Robolectric. Each test opens ResisterActivity and
 * confirms the ready step to start a scan, then moves time forward by idling the main looper. It
 * then checks the current step fragment, the state number, what was written to the device database
 * and preferences, and the activity's result. A StandInMask rebuilt before each test decides what
 * the scan finds, as it is switched on or off or told to refuse connections. Bluetooth on/off is
 * set through the default adapter's shadow, and receiver counts show that the screen unregisters
 * what it registered.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

import app.ble2.BleDeviceRegistry;
import app.ble2.DeviceRegistry;
import app.database.DeviceDatabase;
import app.dialog.MessageDialog;
import app.mask.RegisterFailFragment;
import app.mask.RegisterReadyFragment;
import app.mask.RegisterResearchFragment;
import app.mask.ResisterSelectFragment;
import app.settings.AppPreferences;
import common.util.AppUtils;
import standin.StandInMask;

public class ResisterActivityTest extends AppTestCase {
    /**
     * Serves as the mask's address and as the value checked in the saved row and the result extra;
     * the C434 label suffix expected below is its first and last octets, C4 and 34.
     */
    static final String ADDRESS = "C4:7C:8D:6A:12:34";
    StandInMask mask;

    @Before
    public void phoneAndMask() {
        // Rx's computation scheduler becomes a TestScheduler, which runs nothing until its clock
        // is advanced, and no test here advances one.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        // Bluetooth starts enabled; the two tests about Bluetooth off turn it off themselves
        // before opening the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mask = new StandInMask(ADDRESS);
        // The extra mask in the not-listed test lacks this flag, which is why it is expected to
        // stay off the list.
        mask.registrationMode = true;
    }

    /** Opens the screen and confirms the ready step; the scan starts 1 s later. */
    ResisterActivity startScanning() {
        // setup runs create, start and resume, so the confirm button can be clicked at once.
        ResisterActivity activity = Robolectric.buildActivity(ResisterActivity.class).setup().get();
        activity.findViewById(R.id.btn_confirm).performClick();
        return activity;
    }

    static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs every task posted to fall due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static RecyclerView list(ResisterActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // RecyclerView creates no child views until it is measured and laid out; the 1000 by 1000
        // box gives the rows room, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void aMaskInRegistrationModeIsListedPickedAndSaved() throws Exception {
        mask.switchOn();
        ResisterActivity activity = startScanning();
        idleForScanResults(1500);
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView row = list.getChildAt(0).findViewById(R.id.row_text);
        assertEquals(activity.getString(R.string.srt_name_pre) + "-C434", row.getText().toString());

        list.getChildAt(0).performClick();
        // Runs the work the click posted, so the database writes and the connection checked below
        // are done first.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the DEVICES table directly; the row holds the address, the bare name prefix as
        // nickname, and -1 for update_failed_date.
        try (Cursor devices = DeviceDatabase.getInstance(application).getDatabase().query("DEVICES", null, null, null, null, null, null)) {
            assertTrue(devices.moveToFirst());
            assertEquals(ADDRESS, devices.getString(devices.getColumnIndex("address")));
            assertEquals(activity.getString(R.string.srt_name_pre), devices.getString(devices.getColumnIndex("nickname")));
            assertEquals(-1, devices.getLong(devices.getColumnIndex("update_failed_date")));
        }
        assertEquals(0, DeviceDatabase.getInstance(application).getFilterEvent(ADDRESS).flux);
        assertTrue(AppPreferences.getInstance().prefs.getBoolean("first_step_regist_device", false));
        assertFalse(DeviceRegistry.getInstance(application).isUnregistered(ADDRESS));
        assertTrue(BleDeviceRegistry.getInstance(application).findByAddress(ADDRESS).isConnected());
        // State 3 follows a successful connection; the out-of-range test still sees 2 while its
        // connection is pending.
        assertEquals(3, activity.state);

        // Finishing waits for a further 2 s; only then does the activity close with RESULT_OK and
        // the address in connected_device_address.
        idleFor(2000);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ADDRESS, shadowOf(activity).getResultIntent().getStringExtra("connected_device_address"));
    }

    @Test
    public void registeredMasksAndMasksOutOfRegistrationModeAreNotListed() throws Exception {
        // This address is already registered and the second mask is not in registration mode, so
        // neither may appear.
        registerMask(ADDRESS, "My mask");
        mask.switchOn();
        new StandInMask("C4:7C:8D:6A:56:78").switchOn();
        ResisterActivity activity = startScanning();
        idleForScanResults(1500);
        // Reads the adapter count directly, so no layout is needed when nothing is listed.
        assertEquals(0, ((ResisterSelectFragment) activity.currentStep).adapter.getItemCount());
    }

    @Test
    public void withNoMaskFoundTheSearchEndsInTheResearchStep() {
        ResisterActivity activity = startScanning();
        // Five seconds of looper time with no mask switched on, the 1 s delay before the scan
        // included.
        idleFor(5000);
        assertTrue(activity.currentStep instanceof RegisterResearchFragment);
    }

    @Test
    public void aMaskThatRefusesGivesTheFailStepThenTheReadyStep() throws Exception {
        mask.refusesConnections = true;
        mask.switchOn();
        ResisterActivity activity = startScanning();
        idleForScanResults(1500);
        list(activity).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentStep instanceof RegisterFailFragment);
        // A refused connection leaves the address unregistered.
        assertTrue(DeviceRegistry.getInstance(application).isUnregistered(ADDRESS));

        idleFor(4000);
        // The fail step hands back to the ready step within 4 s.
        assertTrue(activity.currentStep instanceof RegisterReadyFragment);
    }

    @Test
    public void aMaskGoneOutOfRangeTimesOutIntoTheFailStep() throws Exception {
        mask.switchOn();
        ResisterActivity activity = startScanning();
        idleForScanResults(1500);
        // The mask vanishes after it was listed, so the click starts a connection that never
        // answers.
        mask.switchOff();
        list(activity).getChildAt(0).performClick();
        idleFor(2900);
        // Still state 2 at 2900 ms after the click; 100 ms more, 3000 ms in all, reaches the fail
        // step, so the timeout lies between those two marks.
        assertEquals(2, activity.state);
        idleFor(100);
        assertTrue(activity.currentStep instanceof RegisterFailFragment);
    }

    @Test
    public void withBluetoothOffItAsksToTurnItOnAndScansOnceItIsOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        ResisterActivity activity = startScanning();
        // With Bluetooth off, the confirm click asks the system to enable it instead of scanning.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(adapter).setEnabled(true);
        // Sends the STATE_ON broadcast by hand; after 1 s of looper time exactly one scan callback
        // is registered.
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idleFor(1000);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void backOnTheReadyStepAsksBeforeLeaving() {
        ResisterActivity activity = Robolectric.buildActivity(ResisterActivity.class).setup().get();
        // Back is pressed without confirming, so the screen is still on the ready step.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("msg_dialog");
        assertEquals(activity.getString(R.string.str_resister_dialog_resist_cancel), dialog.messageView.getText().toString());
        // OK in the confirmation dialog finishes the activity.
        dialog.okButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothDeclinedTwiceThenLeftKeepsNoReceiver() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Intent stateChange = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Receivers for this action that exist before the screen opens form the baseline.
        int others = shadowOf(application).getReceiversForIntent(stateChange).size();
        ActivityController<ResisterActivity> controller = Robolectric.buildActivity(ResisterActivity.class).setup();
        controller.get().findViewById(R.id.btn_confirm).performClick();
        controller.get().onBackPressed(); // declined: back to the ready step, and on again
        controller.get().findViewById(R.id.btn_confirm).performClick();
        // Two confirm clicks with Bluetooth off add only one receiver, so the second click does
        // not register a duplicate.
        assertEquals(others + 1, shadowOf(application).getReceiversForIntent(stateChange).size());
        controller.pause().stop().destroy();
        // After destroy the count is back at the baseline, so the receiver is unregistered when
        // the screen is left.
        assertEquals(others, shadowOf(application).getReceiversForIntent(stateChange).size());
    }
}
