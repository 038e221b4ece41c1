/*
 * Drives FirmwareUpdateActivity against a charging StandInMask that is registered and connected
 * before each test, with the Rx computation scheduler swapped for rx. The mask's recorded update
 * requests and received images are compared with the data records of the firmware assets. The DFU
 * service start is read from Robolectric's queue of started services, and its progress and errors
 * are injected as local broadcasts. Three paths are covered: a full update; a mask that stops
 * answering and is given up after three retries; and a resumed BLE update that errs, retries and
 * completes.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;

import io.reactivex.plugins.RxJavaPlugins;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Ble.dfu.DfuService;

import app.database.DeviceDatabase;
import app.dialog.ConfirmDialog;
import app.mask.PotaCompleteFragment;
import app.mask.PotaFailFragment;
import app.settings.AppPreferences;
import common.util.AppUtils;
import standin.StandInMask;

/** The firmware update of a connected, charging mask: MAIN and EEPROM over the UART, then the Nordic DFU of its BLE module. */
public class FirmwareUpdateActivityTest extends AppTestCase {
    static final String ADDRESS = "C4:7C:8D:6A:12:34";
    StandInMask mask;
    ActivityController<FirmwareUpdateActivity> controller;
    FirmwareUpdateActivity activity;

    @Before
    public void chargingMaskConnected() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        registerMask(ADDRESS, "My mask");
        mask = new StandInMask(ADDRESS).switchOn();
        // A batteryCharge of 1 makes this the charging mask the class describes; it is set before
        // Bluetooth comes on and the app connects.
        mask.batteryCharge = 1;
        bluetoothOn();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void openUpdate() {
        controller = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                new Intent("com.lge.puricarewearable.action.FIRMWARE_UPDATE").putExtra("device_address", ADDRESS)).setup();
        activity = controller.get();
        // The 1.5 s idle lets the screen's first steps run before a test inspects it.
        idleFor(1500);
    }

    /** The bytes of the data records (type 00) of an Intel HEX asset. */
    byte[] dataRecords(String asset) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(application.getAssets().open("firmware/" + asset)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // An Intel HEX line is a colon, the byte count in two hex digits at 1..3, the
                // address at 3..7 and the record type at 7..9; only type 00 lines carry data,
                // starting at 9. Example: for a line starting :10000000 the count is 0x10 = 16, so
                // substring(9, 41) yields 32 hex digits, which is 16 bytes.
                if (line.startsWith("00", 7)) {
                    data.write(AppUtils.hexToBytes(line.substring(9, 9 + 2 * Integer.parseInt(line.substring(1, 3), 16))));
                }
            }
        }
        return data.toByteArray();
    }

    Intent dfuStarted() {
        // Drains the started-service queue up to and including the first DfuService start,
        // discarding any other services before it; null means no DFU was started since the last
        // call.
        for (Intent started; (started = shadowOf(application).getNextStartedService()) != null; ) {
            if (DfuService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    void dfuBroadcast(Intent intent) {
        // Every DFU broadcast gets the mask's address before it is sent locally, then the looper
        // runs so the screen's receiver handles it before the next step.
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS));
        idleFor(0);
    }

    void retry() {
        PotaFailFragment fail = (PotaFailFragment) activity.getSupportFragmentManager().findFragmentByTag("PotaFailFragment");
        // Works only while the fail screen is showing; without it the lookup returns null.
        fail.retryButton.performClick();
        idleFor(0);
    }

    @Test
    public void theMaskReceivesMainAndEepromThenTheBleModuleIsUpdatedWithTheZip() throws Exception {
        openUpdate();

        assertEquals(Arrays.asList("0b 00", "08 29", "01 29", "02 29", "03 29", "04 29", "04 29", "05 29", "06 29",
                "01 2a", "02 2a", "03 2a", "04 2a", "05 2a", "06 2a", "07 2a"), mask.updateRequests);
        // The mask's power is expected to be off once the MAIN and EEPROM transfers are done.
        assertEquals(0, mask.power);
        assertArrayEquals(dataRecords("PCM_MAIN_0104_SAA42176308.hex"), mask.images.get(0x29).toByteArray());
        assertArrayEquals(dataRecords("PCM_EEPROM_0104.hex"), mask.images.get(0x2A).toByteArray());
        assertNotNull(AppPreferences.getInstance().findFirmwareUpdate(ADDRESS));
        // The recover flag stays set after the UART stage; the third test shows it being cleared
        // only by a completed DFU.
        assertTrue(AppPreferences.getInstance().isNeedBleRecover());
        Intent dfu = dfuStarted();
        assertEquals(ADDRESS, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertTrue(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH).endsWith("PCM_BLE_0104.zip"));

        idleFor(4000);
        // Four seconds after the DFU starts, with no progress broadcast sent, the progress text
        // already reads 1%.
        assertEquals("1%", activity.progressFragment.progressIndicator.getProgressText());
    }

    @Test
    public void aMaskThatStopsAnsweringEndsInTheFailScreenAndIsGivenUpAfterThreeRetries() {
        mask.answersUpdates = false;
        openUpdate();
        idleFor(16000); // PCB list and reset are skipped after 5 s each, the packet request fails
        // Each round checks that the fail screen is up without the give-up dialog, brings
        // Bluetooth on again, presses retry and lets the 16 s run fail once more; after the third
        // round the give-up dialog appears.
        for (int retries = 0; retries < 3; retries++) {
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PotaFailFragment"));
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog"));
            bluetoothOn();
            retry();
            idleFor(16000);
        }

        ConfirmDialog dialog = (ConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        assertEquals(application.getString(R.string.str_pota_fail_msg), dialog.messageView.getText().toString());
        // Giving up stores a positive failed date on the DEVICES row, which insertDevice starts at
        // -1.
        assertTrue(DeviceDatabase.getInstance(application).getDevice(ADDRESS).failedDate > 0);
        assertNull(dfuStarted());
    }

    @Test
    public void anInterruptedBleUpdateResumesAtTheBootloaderRetriesOnErrorAndCompletes() {
        // With the recover flag set before the screen opens, the update goes straight to the DFU
        // stage.
        AppPreferences.getInstance().setNeedBleRecover(true);
        openUpdate();
        // The first DFU targets a recovery address, which here is the mask's address with its last
        // byte one higher: 12:34 becomes 12:35.
        assertEquals("C4:7C:8D:6A:12:35", dfuStarted().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));

        dfuBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR).putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PotaFailFragment"));
        idleFor(5000);
        assertNull(dfuStarted()); // the failed update starts nothing more
        retry();
        assertEquals("C4:7C:8D:6A:12:35", dfuStarted().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        idleFor(5000); // not reached at the recovery address: once more at the mask's own
        assertEquals(ADDRESS, dfuStarted().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        idleFor(5000);
        // After the start at the mask's own address, nothing more is started until a broadcast
        // arrives.
        assertNull(dfuStarted());

        dfuBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED));
        // PROGRESS_COMPLETED clears the recover flag at once; the complete screen is looked up
        // only after the 3 s idle.
        assertFalse(AppPreferences.getInstance().isNeedBleRecover());
        idleFor(3000);
        PotaCompleteFragment complete = (PotaCompleteFragment) activity.getSupportFragmentManager().findFragmentByTag("PotaCompleteFragment");
        complete.confirmButton.performClick();
        // Confirming the complete screen returns RESULT_OK to the caller and finishes the
        // activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
