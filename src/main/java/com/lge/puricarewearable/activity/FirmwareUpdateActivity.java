/*
 * Drives a two-stage firmware update of one BLE device, chosen by the "device_address" intent
 * extra. First, a queue of UpdateProcess steps is drained one command at a time. Each send method
 * writes a packet built by buildFirmwarePacket or sendOnboarding and arms a 5 s TIMEOUT_RESPONSE,
 * and commandListener calls processNext when the device echoes a packet starting with 0xA5 or
 * acknowledges DEVICE_OFF/ONBOARDING. When the queue is empty, startDfu hands a zip from the
 * assets to DfuManager, and dfuProgressListener watches that transfer with a 10 s inactivity
 * timeout. Any timeout, disconnect or DFU error ends in resetUpdate, which clears state, cycles
 * Bluetooth and shows the fail fragment; success shows the complete fragment. The static
 * processQueue, lastProcess, memoryTarget and the write offsets are the state these steps share,
 * and AppPreferences keeps the checksums and the recovery flag across re-entries.
 */
package com.lge.puricarewearable.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Ble.dfu.DfuService;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.ble2.BleGattManager;
import app.ble2.FirmwareData;
import app.ble2.dfu.DfuManager;
import app.data.event.BleEvent;
import app.database.DeviceDatabase;
import app.device.callback.DeviceEventListener;
import app.dialog.ConfirmDialog;
import app.events.DeviceEvent;
import app.events.EventBus;
import app.events.EventData;
import app.events.EventListener;
import app.mask.PercentFormatter;
import app.mask.PotaCompleteFragment;
import app.mask.PotaFailFragment;
import app.mask.PotaProgressFragment;
import app.settings.AppPreferences;
import app.settings.StateFlags;
import app.ui.BaseActivity;
import app.ui.FirmwareUpdateCloseListener;
import app.ui.FirmwareUpdateFinishListener;
import app.util.Analytics;
import app.util.Logger;
import app.util.ToastUtil;
import common.util.AppUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FirmwareUpdateActivity extends BaseActivity implements DeviceEventListener, EventListener {
    /**
     * commandListener handles only notifications carrying this characteristic UUID; data arriving
     * under any other UUID is ignored.
     */
    public static final UUID bleServiceUuid = UUID.fromString("6a400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final String TAG = FirmwareUpdateActivity.class.getSimpleName();

    /**
     * These are timeoutHandler message codes. TIMEOUT_RESPONSE is armed 5 s after each command,
     * START_FORCE_DFU retries DFU at the original address 5 s after the recovery attempt, and
     * DFU_ACTIVITY_TIMEOUT fails the update after 10 s without a DFU phase callback. CMD_FUNC_SYNC
     * goes to BleDevice.getTypeName on every send and into the onboarding payload. NOTIFICATION_ID
     * is the notification cancelled whenever the DFU service is stopped.
     */
    private static final int TIMEOUT_RESPONSE = 100;
    private static final int START_FORCE_DFU = 200;
    private static final int DFU_ACTIVITY_TIMEOUT = 300;
    private static final int CMD_FUNC_SYNC = 901;
    private static final int NOTIFICATION_ID = 283;
    private static final String EXTRA_MSG = "dialog_msg";
    private static final String CONFIRM_DIALOG_TAG = "confirm_dialog";

    /**
     * These hold the registry used to find and disconnect devices, the adapter that resetUpdate
     * turns off and on, the device picked by address in onCreate, and its GATT item that every
     * packet is sent through. Each sender falls back to resetUpdate when controller is null.
     */
    public BleDeviceRegistry deviceManager;
    public BluetoothAdapter bluetoothAdapter;
    public BleDevice device;
    public BleGattManager controller;

    /**
     * The queue is static, so it outlives this instance. buildProcessQueue replaces it, resetState
     * and onDfuCompleted set it to null, and processNext does nothing while it is null.
     */
    public static Queue<UpdateProcess> processQueue;
    /**
     * firmwareBytes holds the decoded image of the current WRITE step. firmwareDataA and
     * firmwareDataB hold the CRC16 checksums of the main and EEPROM images, as stored by
     * loadFirmware.
     */
    public byte[] firmwareBytes;
    public byte[] firmwareDataA;
    public byte[] firmwareDataB;
    /**
     * This is the step currently waiting for a reply. commandListener and the TIMEOUT_RESPONSE
     * handler both branch on it.
     */
    public UpdateProcess lastProcess;

    /**
     * writeOffset is the next byte of firmwareBytes to send, and packetOffset is the address
     * written into the next type-4 packet; both advance by 100 per chunk. writeFileLast turns true
     * once the last chunk is out, so the next echo calls processNext. memoryTarget 0x29 selects
     * the main image and queue steps, and processNext switches it to 0x2a at PACKET_REQ_EEPROM and
     * ERASE_EEPROM.
     */
    public int transferCount = 0, writeOffset = 0, packetOffset = 0;
    public boolean writeFileLast = false;
    public int memoryTarget = 0x29;

    /**
     * deviceOff is set from the dataType 503 report and makes buildProcessQueue put DEVICE_OFF
     * first. batteryLevel starts at 100, so the update can start when no battery report has
     * arrived; a report of 0 shows the plug dialog instead.
     */
    public boolean deviceOff = false;
    public int batteryLevel = 100;

    public AppCompatButton backButton;
    public AppCompatTextView titleView;

    public PotaProgressFragment progressFragment;

    /**
     * A tick whose value reaches progressMax stops the once-per-second progress loop in uiHandler;
     * progressCount is the tick counter that loop advances.
     */
    public int progressMax = 300;
    public int progressCount = 0;

    /**
     * startDfu and startForceDfu set this flag, and resetState clears it. While it is true,
     * startDfu does nothing and onEvent ignores DEVICE_DISCONNECTED.
     */
    public boolean forceDfuStarted = false;    //*** 동시 Dfu 들어오는 상황 방지를 위해 적용
    /**
     * resumed mirrors onResume/onPause. pendingStart records that startDfu was called while
     * paused, so onResume starts DFU later; while it is set, the progress ticks keep running but
     * do not advance progressCount.
     */
    public boolean resumed = false;
    public boolean pendingStart = false;

    /**
     * The TIMEOUT_RESPONSE handling compares this against 3 to choose between giving up with a
     * dialog and retrying through resetUpdate.
     */
    public int retryCount = 0;

    /**
     * Receives the DFU service's progress callbacks, but only while the activity is resumed: it is
     * registered in onResume and unregistered in onPause and on completion. Connecting, starting
     * and enabling DFU mode each re-arm DFU_ACTIVITY_TIMEOUT, so a DFU that stalls 10 s between
     * those phases fails through resetUpdate.
     */
    public final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        // Removing the message before re-sending keeps a single pending DFU_ACTIVITY_TIMEOUT, so
        // the 10 s window restarts at each phase instead of stacking.
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Logger.log(TAG, "DfuProgressListenerAdapter : onDeviceConnecting()");
            if (timeoutHandler.hasMessages(DFU_ACTIVITY_TIMEOUT)) {
                timeoutHandler.removeMessages(DFU_ACTIVITY_TIMEOUT);
            }
            //*** Set DFU Activity tiemout.
            timeoutHandler.sendEmptyMessageDelayed(DFU_ACTIVITY_TIMEOUT, 10000);
        }

        // Reaching this phase cancels the pending START_FORCE_DFU retry. A recovery-address
        // attempt that gets this far within 5 s is therefore not aborted and restarted at the
        // original address.
        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Logger.log(TAG, "DfuProgressListenerAdapter : onDfuProcessStarting()");
            updateStatusText("BLE 업데이트");
            if (timeoutHandler.hasMessages(START_FORCE_DFU)) {
                timeoutHandler.removeMessages(START_FORCE_DFU);
            }
            if (timeoutHandler.hasMessages(DFU_ACTIVITY_TIMEOUT)) {
                timeoutHandler.removeMessages(DFU_ACTIVITY_TIMEOUT);
            }
            //*** Set DFU Activity tiemout.
            timeoutHandler.sendEmptyMessageDelayed(DFU_ACTIVITY_TIMEOUT, 10000);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Logger.log(TAG, "DfuProgressListenerAdapter : onEnablingDfuMode()");
            if (timeoutHandler.hasMessages(DFU_ACTIVITY_TIMEOUT)) {
                timeoutHandler.removeMessages(DFU_ACTIVITY_TIMEOUT);
            }
            //*** Set DFU Activity tiemout.
            timeoutHandler.sendEmptyMessageDelayed(DFU_ACTIVITY_TIMEOUT, 10000);
        }

        // Progress cancels the inactivity timeout without re-arming it. After the first progress
        // report no DFU_ACTIVITY_TIMEOUT is pending, and the later validating and disconnecting
        // callbacks do not set one.
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Logger.log(TAG, "DfuProgressListenerAdapter : onProgressChanged()");
            if (timeoutHandler.hasMessages(DFU_ACTIVITY_TIMEOUT)) {
                timeoutHandler.removeMessages(DFU_ACTIVITY_TIMEOUT);
            }
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Logger.log(TAG, "DfuProgressListenerAdapter : onFirmwareValidating()");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Logger.log(TAG, "DfuProgressListenerAdapter : onDeviceDisconnecting()");
        }

        // This is the success path. The recovery flag and the stored FirmwareData are cleared, so
        // a later visit starts fresh, and the DFU service and its notification are stopped.
        // finished then blocks startDfu, startForceDfu and the plug dialog, and progressMax ends
        // the progress loop. Devices are disconnected, the queue is dropped, and the complete
        // fragment appears 3 s later.
        @Override
        public void onDfuCompleted(String deviceAddress) {
            updateStatusText("BLE 업데이트 완료");
            AppPreferences.getInstance().setNeedBleRecover(false);
            DfuServiceListenerHelper.unregisterProgressListener(getBaseContext(), dfuProgressListener);
            
            //*** BLE 업데이트 완료 후 서비스 종료
            synchronized (FirmwareUpdateActivity.this) {
                Intent service = new Intent(FirmwareUpdateActivity.this.getBaseContext(), DfuService.class);
                stopService(service);
                ((NotificationManager) FirmwareUpdateActivity.this.getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);

                finished = true;

                AppPreferences.getInstance().clearFirmwareUpdate();

                updateProgressDelayed(progressMax);

                if (deviceManager != null) {
                    deviceManager.disconnectAll();
                }

                if (processQueue != null) {
                    processQueue.clear();
                    processQueue = null;
                }

                Message msg = uiHandler.obtainMessage();
                msg.what = UI_MESSAGE_COMPLETE;
                uiHandler.sendMessageDelayed(msg, 3000);
            }

            Logger.log(TAG, "DfuProgressListenerAdapter : onDfuCompleted()");
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Logger.log(TAG, "DfuProgressListenerAdapter : onDfuAborted()");
            if (timeoutHandler.hasMessages(DFU_ACTIVITY_TIMEOUT)) {
                timeoutHandler.removeMessages(DFU_ACTIVITY_TIMEOUT);
            }
            resetUpdate();
        }

        // An error is reported to Analytics, then takes the same reset path as an abort after
        // cancelling the inactivity timer.
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Logger.log(TAG, "DfuProgressListenerAdapter : onError() message = " + message);
            Analytics.getInstance().logEvent("DfuProgressListener_onError");
            if (timeoutHandler.hasMessages(DFU_ACTIVITY_TIMEOUT)) {
                timeoutHandler.removeMessages(DFU_ACTIVITY_TIMEOUT);
            }
            resetUpdate();
        }
    };

    /**
     * These are the message codes uiHandler handles on the main looper. sendProgressMessage posts
     * PROGRESS_SOURCE, updateProgressDelayed posts PROGRESS_TXT, and onDfuCompleted posts
     * COMPLETE.
     */
    private static final int UI_MESSAGE_STATUS_TXT = 1;
    private static final int UI_MESSAGE_PROGRESS_TXT = 20;
    private static final int UI_MESSAGE_PROGRESS_SOURCE = 21;
    private static final int UI_MESSAGE_POP = 99;
    private static final int UI_MESSAGE_COMPLETE = 50;
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MESSAGE_STATUS_TXT:
                    String text = (String) msg.obj;
                    progressFragment.statusText.setText(text);
                    break;
                // PROGRESS_TXT drives a self-repeating tick. Each message shows progress as a
                // percentage of progressFragment.maxProgress, capped at 99, then posts
                // progressCount again 1 s later. Example: maxProgress 300 and progress 150 give
                // 50%; with maxProgress 60, tick 60 gives 100, which shows as 99. A value of
                // progressMax (300) or more is ignored, which ends that chain.
                case UI_MESSAGE_PROGRESS_TXT:
                    Integer progress = (Integer) msg.obj;
                    if (progress < progressMax) {
                        double percent = progress * 100F / progressFragment.maxProgress;
                        if (percent > 99) {
                            percent = 99;
                        }
                        progressFragment.progressIndicator.setCurrentProgress(percent);
                        progressFragment.progressIndicator.setProgressTextAdapter(PercentFormatter.INSTANCE);

                        //*** DFU 시작 대기 중엔 프로그레스바가 움직이지 않음
                        if (!pendingStart) {
                            progressCount++;
                        }
                        updateProgressDelayed(progressCount);
                    }
                    break;
                // This sets the scale for the percentage. onCreate posts progressMax (300) for the
                // command queue and 60 for the recovery DFU path.
                case UI_MESSAGE_PROGRESS_SOURCE:
                    int max = (Integer) msg.obj;
                    progressFragment.maxProgress = max;
                    break;
                case UI_MESSAGE_POP:
                    String toast = (String) msg.obj;
                    ToastUtil.showToast(getBaseContext(), toast);
                    break;
                // Replaces whatever fragment is shown with PotaCompleteFragment.
                // commitAllowingStateLoss lets this run after the state is saved, and any
                // exception from the fragment manager is swallowed.
                case UI_MESSAGE_COMPLETE:
                    FragmentManager fm;
                    FragmentTransaction transaction;
                    PotaCompleteFragment fragment;
                    try {
                        fm = getSupportFragmentManager();
                        fragment = new PotaCompleteFragment();
                        transaction = fm.beginTransaction();
                        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
                        transaction.commitAllowingStateLoss();
                        fm.executePendingTransactions();
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the looper of the thread that constructs the activity, which is the main thread for
     * an Android activity. Timeouts and UI updates are therefore handled on the same thread as the
     * BLE callbacks that post to them.
     */
    public Handler timeoutHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMEOUT_RESPONSE:
                    Logger.log(TAG,"TIMEOUT_RESPONSE lastProcess = " + lastProcess);
                    if (lastProcess != null)
                        Analytics.getInstance().logEvent("Process_ordinal_" + lastProcess.ordinal());

                    // A timeout on the first three queue steps does not fail the update;
                    // processNext moves on as if the reply had arrived.
                    if (lastProcess == UpdateProcess.ONBOARDING || lastProcess == UpdateProcess.PCB_LIST_REQ || lastProcess == UpdateProcess.RESET_REQ_MAIN) {
                        processNext();
                    }
                    else {
                        // For any other step, once retryCount is 3 or more the attempt is
                        // abandoned: state is cleared, the failure time is stored for this device,
                        // and a dialog with FirmwareUpdateFinishListener is shown. The break then
                        // leaves the switch, so resetUpdate is skipped. Below 3, resetUpdate
                        // cycles Bluetooth and shows the fail fragment.
                        if (retryCount >= 3) {
                            Analytics.getInstance().logEvent("giveUpUpdate");

                            resetState();

                            DeviceDatabase deviceDB = DeviceDatabase.getInstance(getApplicationContext());
                            deviceDB.updateFailedDate(device.address, System.currentTimeMillis());

                            try {
                                ConfirmDialog confirmDialog = new ConfirmDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString(EXTRA_MSG, getResources().getString(R.string.str_pota_fail_msg));
                                confirmDialog.setArguments(bundle);
                                confirmDialog.resultListener = new FirmwareUpdateFinishListener(FirmwareUpdateActivity.this);
                                confirmDialog.show(getSupportFragmentManager(), CONFIRM_DIALOG_TAG);
                            } catch (Exception e) {
                            }
                            break;
                        }
                        resetUpdate();
                    }
                    break;

                // This fires 5 s after startForceDfu(false) and passes true, so the first attempt
                // is aborted and DFU restarts at the device's own address.
                case START_FORCE_DFU:
                    startForceDfu(true);
                    break;

                // No DFU phase callback arrived within 10 s of the last arming, so the attempt is
                // reset.
                case DFU_ACTIVITY_TIMEOUT:
                    resetUpdate();
                    break;
            }
        }
    };

    /**
     * Advances the state machine. It cancels the pending response timeout, takes the next step
     * into lastProcess and sends that step's command. Every send re-arms TIMEOUT_RESPONSE for 5 s,
     * and the reply handled in commandListener calls back here, so steps run strictly one at a
     * time.
     */
    public final void processNext() {
        if (timeoutHandler.hasMessages(TIMEOUT_RESPONSE)) {
            timeoutHandler.removeMessages(TIMEOUT_RESPONSE);
        }

        if (processQueue == null) {
            return;
        }

        Logger.log(TAG, "OTA : NEXT()");

        // An empty queue means every command step has finished, so control passes to startDfu for
        // the zip-based DFU.
        lastProcess = processQueue.poll();
        if (lastProcess == null) {
            Logger.log(TAG, "===================OTA COMPLETE===================");

            updateStatusText("BLE 업데이트를 준비 중입니다.");
            
            //*** 전체 업데이트 완료 후 DFU 시작
            startDfu();
            
            return;
        }

        switch (lastProcess) {
            case ONBOARDING:
                updateStatusText("업데이트 중 : ONBOARDING");
                sendOnboarding();
                break;
            case PCB_LIST_REQ:
                updateStatusText("업데이트 중 : PCB_LIST_REQ");
                sendPacketPcbList();
                break;
            case RESET_REQ_MAIN:
                updateStatusText("업데이트 중 : RESET_REQ - MAIN");
                sendPacketResetReq();
                break;
            case RESET_REQ_EEPROM:
                updateStatusText("업데이트 중 : RESET_REQ - EEPROM");
                sendPacketResetReq();
                break;
            case COMPLETE_RESET_REQ:
                updateStatusText("업데이트 중 : COMPLETE_RESET_REQ");
                sendCompleteReset();
                break;
            case PACKET_REQ_MAIN:
                updateStatusText("업데이트 중 : PACKET_REQ - MAIN");
                sendPacketReqOne();
                break;
            // The MAIN and EEPROM variants call the same senders and differ only through
            // memoryTarget, which buildFirmwarePacket writes into each packet. The EEPROM
            // PACKET_REQ and ERASE cases switch it to 0x2a, and it stays there for the later
            // EEPROM steps until resetState.
            case PACKET_REQ_EEPROM:
                memoryTarget = 0x2a;
                updateStatusText("업데이트 중 : PACKET_REQ - EEPROM");
                sendPacketReqOne();
                break;
            case ERASE_MAIN:
                updateStatusText("업데이트 중 : ERASE - MAIN");
                sendPacketErase();
                break;
            case ERASE_EEPROM:
                memoryTarget = 0x2a;
                updateStatusText("업데이트 중 : ERASE - EEPROM");
                sendPacketErase();
                break;
            case WRITE_START_MAIN:
                updateStatusText("업데이트 중 : WRITE_START - MAIN");
                sendWriteStart();
                break;
            case WRITE_START_EEPROM:
                updateStatusText("업데이트 중 : WRITE_START - EEPROM");
                sendWriteStart();
                break;
            // Both WRITE steps load and checksum the image for the current memoryTarget, then send
            // the first chunk; commandListener sends the later chunks as each echo arrives. If
            // loadFirmware fails, it has already called onFailure and firmwareBytes is null, so
            // nothing is sent.
            case WRITE_MAIN:
            case WRITE_EEPROM:
                loadFirmware();
                if (firmwareBytes != null) sendWriteFile();
                break;
            case WRITE_END_EEPROM:
                updateStatusText("업데이트 중 : WRITE_END - EEPROM");
                sendCmdWriteFileEnd();
                break;
            case WRITE_END_MAIN:
                updateStatusText("업데이트 중 : WRITE_END - MAIN");
                sendCmdWriteFileEnd();
                break;
            case CHECKSUM_REQ_EEPROM:
                updateStatusText("업데이트 중 : CHECKSUM_REQ - EEPROM");
                sendCmdCheckSumCheckReq();
                break;
            case CHECKSUM_REQ_MAIN:
                updateStatusText("업데이트 중 : CHECKSUM_REQ - MAIN");
                sendCmdCheckSumCheckReq();
                break;
            // DEVICE_OFF sends a power-off instead of an OTA packet and arms no timeout. The step
            // completes only when commandListener sees its acknowledgement.
            case DEVICE_OFF:
                device.setPower((byte) 0);
                break;
        }
    }

    //*** 업데이트 재시도
    public final void resetUpdate() {
        // Fails the current attempt and leaves the user at the fail fragment, whose retry button
        // calls this same method. The order is: clear state and disconnect, turn the adapter off
        // and on, drop every pending timeout, stop a running DFU if the recovery flag is set, then
        // swap in PotaFailFragment. On API level S and later without BLUETOOTH_CONNECT, the method
        // returns at the first permission check, before timeouts are cleared or the fragment
        // changes.
        resetState();
        if (deviceManager != null) {
            deviceManager.disconnectAll();
        }

        //*** 업데이트에 실패 한 경우 Bluetooth disable/enable 진행
        if (bluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            bluetoothAdapter.disable();
            Logger.log(TAG,"mBluetoothAdapter.disable()");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        bluetoothAdapter.enable();
        Logger.log(TAG,"mBluetoothAdapter.enable()");

        //*** 재시도하는 경우 TimeOut Message 삭제 진행
        if (timeoutHandler.hasMessages(TIMEOUT_RESPONSE)) {
            timeoutHandler.removeMessages(TIMEOUT_RESPONSE);
        }

        if (timeoutHandler.hasMessages(DFU_ACTIVITY_TIMEOUT)) {
            timeoutHandler.removeMessages(DFU_ACTIVITY_TIMEOUT);
        }
        if (timeoutHandler.hasMessages(START_FORCE_DFU)) {
            timeoutHandler.removeMessages(START_FORCE_DFU);
        }

        //*** BLE DFU 진행 중인 경우 DFU 중단 후 service 종료
        if (AppPreferences.getInstance().isNeedBleRecover()) {
            DfuManager dfuManager = DfuManager.getInstance(getBaseContext());
            if (dfuManager.controller != null) {
                Logger.log("TAG", "DfuUploadManager mDFUController.abort();");
                dfuManager.controller.abort();
            }
            Intent service = new Intent(getBaseContext(), DfuService.class);
            stopService(service);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }

        FragmentManager fm;
        FragmentTransaction transaction;
        PotaFailFragment failFragment;
        try {
            fm = getSupportFragmentManager();
            failFragment = new PotaFailFragment();
            transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, failFragment, failFragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
        }
    }

    /**
     * Puts a new PotaProgressFragment in the container and keeps it in progressFragment, whose
     * views and maxProgress uiHandler writes to. timerForDisplayProgress converts minutes to
     * minutes, so its value is 3. The transaction is executed immediately instead of being queued.
     */
    public final void showProgressFragment() {
        FragmentManager fm;
        FragmentTransaction transaction;

        long timerForDisplayProgress = TimeUnit.MINUTES.toMinutes(3);

        try {
            fm = getSupportFragmentManager();
            progressFragment = new PotaProgressFragment(timerForDisplayProgress);
            transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, progressFragment, progressFragment.getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Exception e) {
        }
    }

    /**
     * Without a non-empty "device_address" extra, the activity finishes at once. Otherwise it
     * finds the device, subscribes to its reports and to the EventBus, and chooses how to start.
     * If FirmwareData is stored for the address and no recovery is pending, the command queue
     * restarts immediately. Otherwise, 1.5 s later, a pending recovery goes straight to
     * startForceDfu, and any other case starts a fresh update when the battery charge is above 0.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String address = getIntent().getStringExtra("device_address");
        if (address == null || address.equals("")) {
            ToastUtil.showToast(getApplicationContext(), "잘못된 접근입니다.");
            finish();
            return;
        }

        setContentView(R.layout.activity_pota);
        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setVisibility(View.GONE);
        titleView = findViewById(R.id.appbar_title);
        titleView.setText(getResources().getString(R.string.str_title_update));
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetUpdate();
            }
        });

        deviceManager = BleDeviceRegistry.getInstance(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        device = deviceManager.findByAddress(address);
        // Registers this activity for the device's reports, such as onBatteryStatus and onCmdGet.
        // The recovery path and onDestroy remove it from BleDevice.listeners.
        device.addRxListener(this);
        controller = device.gattItem;

        device.requestAllData();

        showProgressFragment();

        EventBus eventBus = EventBus.getInstance();
        // The contains check keeps a repeated onCreate from registering twice, which would deliver
        // each event twice.
        if (!eventBus.listeners.contains(this)) {
            eventBus.listeners.add(this);
        }
        
        //*** OTA 진행 중 해당 페이지로 재진입하는 경우 BLE DFU 진행
        FirmwareData firmwareData = AppPreferences.getInstance().findFirmwareUpdate(device.address);

        if ((firmwareData != null) && !AppPreferences.getInstance().isNeedBleRecover()) {
            firmwareDataA = firmwareData.dataA;
            firmwareDataB = firmwareData.dataB;

            controller = device.gattItem;
            if (controller != null) {
                controller.setFirmwareListener(commandListener);
            }

            buildProcessQueue();

            sendProgressMessage(progressMax);
            updateProgressDelayed(progressCount);
        }
        else {
            // The delayed run reads deviceOff and batteryLevel only when it fires, so reports that
            // arrive in the first 1.5 s after requestAllData are taken into account.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppPreferences.getInstance().isNeedBleRecover()) {
                        //*** 첫번째 OTA 시도, RecoveryAddress로 DFU 시작
                        startForceDfu(false);

                        Logger.log(device.tag, "removeBleRxListener");
                        // On the recovery path, device reports are ignored for the rest of this
                        // visit, the progress fragment is recreated and scaled to 60, and ticking
                        // restarts from 0.
                        BleDevice.listeners.remove(FirmwareUpdateActivity.this);

                        showProgressFragment();
                        sendProgressMessage(60);
                        progressCount = 0;
                        updateProgressDelayed(progressCount);
                    }
                    else {
                        // A charge of 0 stops here with the plug dialog, and its
                        // FirmwareUpdateCloseListener decides what happens next. resetState runs
                        // before the queue is built, so memoryTarget is back at 0x29 and the MAIN
                        // steps are included.
                        boolean charging = batteryLevel > 0;
                        if (!charging) {
                            showPotaPlugDialog();
                            return;
                        }

                        //*** 업데이트를 시작함.
                        resetState();

                        controller = device.gattItem;
                        if (controller != null) {
                            controller.setFirmwareListener(commandListener);
                        }

                        updateStatusText("업데이트를 시작합니다.");

                        buildProcessQueue();

                        sendProgressMessage(progressMax);
                        updateProgressDelayed(progressCount);
                    }
                }
            }, 1500);
        }

        Analytics.getInstance().logPageView("01.01.06.02.00.00");
    }

    /**
     * Removes both listener registrations and every pending handler message, so no delayed
     * timeout, tick or complete message runs after destruction.
     */
    @Override
    public void onDestroy() {
        EventBus.getInstance().listeners.remove(this);
        BleDevice.listeners.remove(this);
        uiHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCmdFuncSync(StateFlags flags) {
        Logger.log(TAG, "onCmdFuncSyncListener : " + flags.toString());
    }

    /**
     * Only charge is used: any value above 0 counts as charging, and 0 raises the plug dialog.
     * showPotaPlugDialog ignores repeats while a dialog with its tag is shown.
     */
    @Override
    public void onBatteryStatus(int charge, int percent) {
        batteryLevel = charge;
        boolean charging = batteryLevel > 0;
        if (!charging) {
            showPotaPlugDialog();
        }
    }

    @Override
    public void onCmdSet() {
        Logger.log(TAG, "onCmdSetListener");
    }

    /**
     * Java precedence makes this BLUETOOTH_OFF || (DEVICE_DISCONNECTED && !forceDfuStarted).
     * Bluetooth turning off always resets, while a disconnect after DFU has started does not.
     */
    @Override
    public void onEvent(DeviceEvent event, EventData data) {
        if (event == DeviceEvent.BLUETOOTH_OFF || event == DeviceEvent.DEVICE_DISCONNECTED && !forceDfuStarted) {
            resetUpdate();
        }
    }

    @Override
    public void onCmdGet(int dataType, int value, boolean on, byte msgType) {
        Logger.log(TAG, "onCmdGetListener : " + dataType + ", " + value + ", " + (int) msgType);
        // The on flag of report type 503 becomes deviceOff, which buildProcessQueue reads.
        if (dataType == 503) {
            deviceOff = on;
        }
    }

    @Override
    public void onDeviceUpdated(BleEvent event) {
    }

    @Override
    public void onPowerReport(boolean powerOn, byte msgType) {
        Logger.log(TAG, "onPowerReport : " + powerOn + ", " + (int) msgType);
    }

    @Override
    public void onFrameLog(String log) {
    }

    @Override
    public void onCmdGetAll() {
        Logger.log(TAG, "onCmdGetAllListener");
    }

    /**
     * Handles notifications from the OTA characteristic. A first byte of 0xA5 matches the lead
     * byte buildFirmwarePacket writes, so either the next WRITE chunk is sent or the queue
     * advances. For DEVICE_OFF and ONBOARDING, byte 0 is read as a header length, matching the
     * length-prefixed header sendOnboarding writes, and two bytes at fixed offsets after it
     * identify the acknowledgement.
     */
    public UpdateListener commandListener = new UpdateListener() {
        @Override
        public void onDataChanged(byte[] value, UUID uuid) {
            if (!bleServiceUuid.equals(uuid)) {
                return;
            }
            if (value[0] == (byte) 0xA5) {
                //*** OTA 응답 (요청을 되돌려 줌) : 응답 대기 해제 후 다음 단계 진행
                timeoutHandler.removeMessages(TIMEOUT_RESPONSE);
                // While a WRITE step is active and the last chunk is not yet sent, each echo
                // triggers the next chunk. After the last chunk's echo, processNext moves on to
                // WRITE_END.
                if ((lastProcess == UpdateProcess.WRITE_MAIN || lastProcess == UpdateProcess.WRITE_EEPROM) && !writeFileLast) {
                    sendWriteFile();
                } else {
                    processNext();
                }
            } else if ((lastProcess == UpdateProcess.DEVICE_OFF || lastProcess == UpdateProcess.ONBOARDING)
                    && value[value[0] + 2] == 0x10 && value[value[0] + 4] == 0) {
                //*** DEVICE_OFF / ONBOARDING (SET) 의 ACK (payload 없음)
                timeoutHandler.removeMessages(TIMEOUT_RESPONSE);
                processNext();
            }
        }
    };

    /**
     * Posted without delay, so the new scale is applied before the first tick from
     * updateProgressDelayed arrives 1 s later.
     */
    public final synchronized void sendProgressMessage(int progress) {
        Message msg = uiHandler.obtainMessage();
        msg.what = UI_MESSAGE_PROGRESS_SOURCE;
        msg.obj = progress;
        uiHandler.sendMessage(msg);
    }

    /**
     * Each handled tick posts exactly one follow-up, so every call to this method keeps its own 1
     * s chain going until the value reaches progressMax.
     */
    public final synchronized void updateProgressDelayed(int progress) {
        Message msg = uiHandler.obtainMessage();
        msg.what = UI_MESSAGE_PROGRESS_TXT;
        msg.obj = progress;
        uiHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Only logs the text; the status view in the progress fragment is not changed here.
     */
    public final synchronized void updateStatusText(String txt) {
        Logger.log(TAG,"updateStatusText = " + txt);
    }

    /**
     * Prepares a WRITE step. It resets the chunk offsets, loads the image for memoryTarget, and
     * stores its CRC16 in firmwareDataA (main) or firmwareDataB (EEPROM). It then saves both
     * checksums to AppPreferences with the device address in the version field. CHECKSUM_REQ reads
     * that saved record, and onCreate uses it to resume. Any failure, including a missing file,
     * goes to onFailure.
     */
    public final void loadFirmware() {
        try {
            writeOffset = 0;
            packetOffset = 0;
            writeFileLast = false;

            firmwareBytes = loadFirmwareFile();

            if (firmwareBytes == null) {
                throw new Exception("file error");
            }

            //*** 파일 체크섬 (CHECKSUM_REQ 에서 사용) 저장
            byte[] checksum = AppUtils.hexToBytes(String.format("%04x", BleDevice.crc16(firmwareBytes)));
            if (memoryTarget == 0x29) {
                firmwareDataA = checksum;
            } else {
                firmwareDataB = checksum;
            }
            FirmwareData firmwareData = new FirmwareData();
            firmwareData.version = device.address;
            firmwareData.dataA = firmwareDataA;
            firmwareData.dataB = firmwareDataB;
            AppPreferences.getInstance().setFirmwareUpdate(firmwareData);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure();
        }
    }

    /**
     * For the main target, the file name comes from the last dot-separated part of the stored
     * versionMain: the text after its first underscore selects one of the two names, and any other
     * value falls back to the first. For example, a version ending in "_B" selects the second
     * name. The first asset in firmware/ whose name contains the chosen name is read; if none
     * matches, null is returned.
     */
    public final byte[] loadFirmwareFile() throws IOException {
        firmwareBytes = null;
        String fileName = null;

        if (memoryTarget == 0x29) {
            String[] str;
            DeviceDatabase deviceDB = DeviceDatabase.getInstance(getApplicationContext());
            str = deviceDB.getDeviceGetAll(device.address).versionMain.split("\\.");
            String option = str[str.length-1].split("_")[1];

            if ("A".equals(option)) {
                fileName = "SAA42176308";
            }
            else if ("B".equals(option)) {
                fileName = "SAA42176309";
            }
            else {
                fileName = "SAA42176308";
            }
        }
        else {
            fileName = "EEPROM";
        }

        InputStream inputStream = null;
        for (String file : getAssets().list("firmware")) {
            if (file.contains(fileName)) {
                inputStream = getAssets().open("firmware/" + file);
                break;
            }
        }
        if (inputStream == null) {
            Logger.log(TAG, "Can't find file");
            return null;
        }

        // Intel HEX: 데이터 레코드(타입 00)의 데이터 부분만 모음
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer fileHex = new StringBuffer();
        // Columns follow the Intel HEX layout: characters 1-2 hold the byte count, 7-8 the record
        // type, and the data starts at 9. For a data line with count 10, the 32 hex digits from
        // index 9 on are appended. A line too short for these substrings is skipped by the
        // IndexOutOfBounds catch. At end of file the line is null, so the substring throws a
        // caught NullPointerException and the check below ends the loop.
        while (true) {
            String line = reader.readLine();
            try {
                if ("00".equals(line.substring(7, 9))) {
                    int byteCount = Integer.decode("0x" + line.substring(1, 3));
                    fileHex.append(line.substring(9, 9 + byteCount * 2));
                }
            } catch (IndexOutOfBoundsException e) {
            } catch (NullPointerException e) {
            }

            if (line == null) {
                break;
            }
        }
        reader.close();

        // The collected data is converted in one go. Record addresses are not read, so the records
        // are joined back to back in file order.
        return AppUtils.hexToBytes(fileHex.toString());
    }

    /**
     * Fills a fresh queue in execution order and starts the first step. With deviceOff false and
     * memoryTarget 0x29, the order is ONBOARDING, PCB_LIST_REQ, RESET_REQ_MAIN, six MAIN steps,
     * six EEPROM steps and COMPLETE_RESET_REQ, 16 steps in all. With memoryTarget 0x2a, the MAIN
     * block is left out.
     */
    public final void buildProcessQueue() {
        if (processQueue != null) {
            processQueue.clear();
            processQueue = null;
        }

        processQueue = new LinkedList<>();

        if (deviceOff) {
            processQueue.add(UpdateProcess.DEVICE_OFF);
        }

        processQueue.add(UpdateProcess.ONBOARDING);
        processQueue.add(UpdateProcess.PCB_LIST_REQ);
        processQueue.add(UpdateProcess.RESET_REQ_MAIN);

        if (memoryTarget == 0x29) {
            processQueue.add(UpdateProcess.PACKET_REQ_MAIN);
            processQueue.add(UpdateProcess.ERASE_MAIN);
            processQueue.add(UpdateProcess.WRITE_START_MAIN);
            processQueue.add(UpdateProcess.WRITE_MAIN);
            processQueue.add(UpdateProcess.WRITE_END_MAIN);
            processQueue.add(UpdateProcess.CHECKSUM_REQ_MAIN);
        }

        processQueue.add(UpdateProcess.PACKET_REQ_EEPROM);
        processQueue.add(UpdateProcess.ERASE_EEPROM);
        processQueue.add(UpdateProcess.WRITE_START_EEPROM);
        processQueue.add(UpdateProcess.WRITE_EEPROM);
        processQueue.add(UpdateProcess.WRITE_END_EEPROM);
        processQueue.add(UpdateProcess.CHECKSUM_REQ_EEPROM);

        processQueue.add(UpdateProcess.COMPLETE_RESET_REQ);

        processNext();
    }

    /**
     * Sends the next chunk of at most 100 bytes, starting at writeOffset. Example: a 250-byte
     * image goes out as 0-100, 100-200 and 200-250. The third call sets writeFileLast, and
     * packetOffset puts the addresses 0, 100 and 200 in the packets. An empty image sends one
     * empty chunk that is already the last.
     */
    public final void sendWriteFile() {
        int bytesRead = firmwareBytes.length - writeOffset >= 100 ? 100 : firmwareBytes.length - writeOffset;
        int start = writeOffset;
        writeOffset += bytesRead;
        byte[] cmdCrumb = new byte[bytesRead];
        System.arraycopy(firmwareBytes, start, cmdCrumb, 0, bytesRead);

        if (writeOffset >= firmwareBytes.length) {
            writeFileLast = true;
        }

        Logger.log(TAG, "getFileCrumbs : " + start + " to " + writeOffset);
        Logger.log(TAG, "file size : " + firmwareBytes.length);
        Logger.log(TAG, "isWriteFileLast : " + writeFileLast);
        Logger.log(TAG, "===================================================");

        updateStatusText("업데이트 중 : WRITE ( " + start + " ~ " + writeOffset + " / " + firmwareBytes.length + " )");

        byte[] cmdPacket = buildFirmwarePacket(4, cmdCrumb);
        if (cmdPacket == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmdPacket));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(cmdPacket, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    /**
     * The command senders differ only in the request type passed to buildCommandPacket: 1
     * PACKET_REQ, 2 ERASE, 3 WRITE_START, 5 WRITE_END, 6 CHECKSUM_REQ, 7 COMPLETE_RESET_REQ, 8
     * RESET_REQ and 11 PCB_LIST_REQ; chunks use 4. Each then sends on the controller and arms the
     * 5 s reply timeout.
     */
    public final void sendWriteStart() {
        byte[] cmd = buildCommandPacket(3);
        if (cmd == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmd));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(cmd, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    private void sendCompleteReset() {
        byte[] cmd = buildCommandPacket(7);
        if (cmd == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmd));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(cmd, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    public final void sendPacketResetReq() {
        byte[] cmd = buildCommandPacket(8);
        if (cmd == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmd));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(cmd, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    private void sendPacketPcbList() {
        byte[] cmd = buildCommandPacket(11);
        if (cmd == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmd));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(cmd, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    public final void sendPacketReqOne() {
        byte[] cmd = buildCommandPacket(1);
        if (cmd == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmd));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(cmd, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    public final void sendPacketErase() {
        byte[] cmd = buildCommandPacket(2);
        if (cmd == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmd));
            Logger.log(TAG, "======================================");

            if (controller == null) {
                resetUpdate();
            }
            else controller.sendData(cmd, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    public final void sendCmdCheckSumCheckReq() {
        byte[] cmd = buildCommandPacket(6);
        if (cmd == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmd));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(cmd, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    public final void sendCmdWriteFileEnd() {
        byte[] cmd = buildCommandPacket(5);
        if (cmd == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(cmd));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(cmd, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    /**
     * Builds its packet without buildFirmwarePacket. The layout is the header length,
     * BleGattManager.HEADER_BYTES, the bytes 2, 1 and 1, the payload length, and the payload
     * encoded from CMD_FUNC_SYNC, followed by a CRC16 over everything before it. Its
     * acknowledgement is matched in commandListener by offsets from the header length.
     */
    public final void sendOnboarding() {
        String binaryString = BleDevice.toBinary10(CMD_FUNC_SYNC) + BleDevice.appendBinary4("00", 1);
        byte[] data = BleDevice.binaryToBytes(binaryString);

        ByteArrayOutputStream oStream = new ByteArrayOutputStream();

        //*** HeaderLength 포함
        byte[] headerBytes = BleGattManager.HEADER_BYTES;
        oStream.write(headerBytes.length);
        for (byte headerByte : headerBytes) {
            oStream.write(headerByte);
        }

        oStream.write(2); // 0x02
        oStream.write(1); // 0x01
        oStream.write(1); // 0x01
        oStream.write(data.length);
        for (byte b : data) {
            oStream.write(b);
        }

        int crc16 = BleDevice.crc16(oStream.toByteArray());
        byte[] checksum = AppUtils.hexToBytes(String.format("%04x", crc16));
        for (byte b : checksum) {
            oStream.write(b);
        }

        byte[] packet = oStream.toByteArray();
        if (packet == null) {
            onFailure();
        } else {
            Logger.log(TAG, "======================================");
            Logger.log(TAG, "Send Data : ");
            Logger.log(TAG, ": " + AppUtils.toHexString(packet));
            Logger.log(TAG, "======================================");

            if (controller == null) resetUpdate();
            else controller.sendData(packet, BleDevice.getTypeName(CMD_FUNC_SYNC));

            timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_RESPONSE, 5000);
        }
    }

    /**
     * The packet layout is 0xA5, a two-byte length, the request type, a target byte (0 for type
     * 11, otherwise 0x29 or 0x2a), and the address from AppUtils.intToBytes. Type 4 then adds the
     * chunk and type 6 the stored file checksum, and a CRC16 of all preceding bytes closes the
     * packet. The length is 11 for commands, 13 for type 6 and the payload length plus 11 for
     * chunks, so a 100-byte chunk writes 0 and 111.
     */
    public final byte[] buildFirmwarePacket(int requestType, byte[] payload) {
        byte[] checksum = new byte[2];
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();

        oStream.write(Integer.parseInt("a5", 16));
        if (requestType == 6){
            oStream.write(0);
            oStream.write(13);
        } else {
            if (requestType == 4) {
                // For totals over 255, the high byte is total/255 and the low byte total%255, so
                // 300 gives 1 and 45. Chunks from sendWriteFile are at most 100 bytes, so they
                // always take the 0 branch.
                if (payload.length + 11 > 255) {
                    oStream.write((payload.length + 11) / 255);
                } else {
                    oStream.write(0);
                }
                oStream.write((payload.length + 11) % 255);
            } else {
                oStream.write(0);
                oStream.write(11);
            }
        }
        oStream.write(requestType);
        if (requestType == 11) {
            oStream.write(0);
        } else {
            oStream.write(memoryTarget == 0x29 ? 0x29 : 0x2a);
        }
        try {
            byte[] addr;
            if (requestType == 4) {
                // Only chunks advance packetOffset, by 100 each, which keeps the address in step
                // with writeOffset.
                addr = AppUtils.intToBytes(packetOffset);
                packetOffset += 100;
            } else {
                addr = AppUtils.intToBytes(0);
            }
            oStream.write(addr);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (requestType == 4) {
            try {
                oStream.write(payload);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else if (requestType == 6) {
            try {
                // CHECKSUM_REQ takes the checksum from AppPreferences rather than the fields; with
                // no stored record, two zero bytes are sent.
                FirmwareData firmwareData = AppPreferences.getInstance().findFirmwareUpdate(device.address);
                if (firmwareData == null) {
                    oStream.write(new byte[2]);
                } else {
                    byte[] fileChecksum = memoryTarget == 0x29 ? firmwareData.dataA : firmwareData.dataB;
                    oStream.write(fileChecksum);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            byte[] crc = oStream.toByteArray();
            int crc16 = BleDevice.crc16(crc);
            checksum = AppUtils.hexToBytes(String.format("%04x", crc16));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If computing the CRC threw, the two zero bytes from its initial value are appended
        // instead.
        for (int b : checksum) {
            oStream.write(b);
        }

        return oStream.toByteArray();
    }

    public final byte[] buildCommandPacket(int requestType) {
        return buildFirmwarePacket(requestType, null);
    }

    /**
     * Every build or load failure routes here, so it ends the same way as a response timeout.
     */
    public final void onFailure() {
        resetUpdate();
    }

    /**
     * Returns the transfer to its starting state without touching Bluetooth or the UI. Progress
     * and offsets go back to 0, memoryTarget returns to the main value, the image and the queue
     * are dropped, and forceDfuStarted is cleared so DFU can be started again.
     */
    public final void resetState() {
        progressCount = 0;
        transferCount = 0;

        firmwareDataA = null;
        transferCount = 0;
        memoryTarget = 0x29;

        writeOffset = 0;
        packetOffset = 0;
        writeFileLast = false;
        if (firmwareBytes != null) firmwareBytes = null;

        if (processQueue != null) {
            processQueue.clear();
            processQueue = null;
        }

        forceDfuStarted = false;
    }

    /**
     * Shows the plug-in dialog at most once at a time, looked up by CONFIRM_DIALOG_TAG, and never
     * after finished is set. The give-up dialog uses the same tag, so while it is shown this one
     * is suppressed.
     */
    public final void showPotaPlugDialog() {
        ConfirmDialog confirmDialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag(CONFIRM_DIALOG_TAG);
        if (confirmDialog != null) {
            return;
        }

        if (finished) {
            return;
        }

        try {
            confirmDialog = new ConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_MSG, getResources().getString(R.string.str_dialog_pota_plug_for_ota));
            confirmDialog.setArguments(bundle);
            confirmDialog.resultListener = new FirmwareUpdateCloseListener(this);
            confirmDialog.show(getSupportFragmentManager(), CONFIRM_DIALOG_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onDfuCompleted sets this flag. Once it is true, startDfu, startForceDfu and
     * showPotaPlugDialog return early.
     */
    public boolean finished = false;

    //*** firmware 파일을 가져오기 위해 asset에 제공되는 파일의 이름을 사용
    public String copyAssetToCache(Context context, String fileName) {
        // Copies firmware/<fileName> from the assets into the cache directory in 1 KB reads,
        // overwriting any earlier copy. It returns the absolute path that DfuManager.start is
        // given, or null on any I/O error.
        File cacheFile = new File(context.getCacheDir(), fileName);

        try (InputStream inputStream = context.getAssets().open("firmware/" + fileName);
             FileOutputStream outputStream = new FileOutputStream(cacheFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * Returns the cached path of the first asset in firmware/ whose name ends in .zip, in any
     * letter case. It returns null when no such asset exists or the listing fails, and both DFU
     * starters treat null as a failure.
     */
    public final String findFirmwareZip() {
        try {
            for (String file : getAssets().list("firmware")) {
                if (file.toUpperCase().endsWith(".ZIP")) {
                    return copyAssetToCache(getBaseContext(), file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //*** DFU 시작
    public final void startDfu() {
        // Starts DFU at most once per attempt: finished or forceDfuStarted make it a no-op, and
        // while paused it only sets pendingStart for onResume. The recovery flag is saved before
        // the service starts, so a later onCreate takes the recovery path. A 10 s
        // DFU_ACTIVITY_TIMEOUT then waits for the listener's first phase callback.
        if (finished) {
            return;
        }
        if (!forceDfuStarted) {
            if (resumed == false) {
                pendingStart = true;
                return;
            }

            forceDfuStarted = true;    //*** 동시에 BLE DFU가 들어오는 상황 방지를 위해 적용
            String firmwarePath = findFirmwareZip();
            if (firmwarePath == null) {
                onFailure();
                return;
            }

            AppPreferences.getInstance().setNeedBleRecover(true);

            //*** DfuActivity Timeout 설정 (DFU 과정에서 10초 이상 시간이 소요되면 실패 처리)
            timeoutHandler.sendEmptyMessageDelayed(DFU_ACTIVITY_TIMEOUT, 10000);

            DfuManager dfuManager = DfuManager.getInstance(getBaseContext());
            dfuManager.start(device.deviceName, device.address, firmwarePath);
        }
    }

    /*
     * 첫번째 시도는 MAC Address를 +1 로 진행.
     * 두번쨰 시도는 Original MAC Address
     */
    public final void startForceDfu(boolean needOriginAddress) {
        // onCreate's recovery path calls this with false, and the START_FORCE_DFU message calls it
        // with true 5 s later unless onDfuProcessStarting cancels that message first. With true,
        // any running DFU controller is aborted and the service stopped before DFU restarts at
        // device.address.
        Logger.log(TAG, "startForceDFU");
        forceDfuStarted = true;    //*** 동시에 BLE DFU가 들어오는 상황 방지를 위해 적용
        if (finished) {
            return;
        }

        String firmwarePath = findFirmwareZip();
        if (firmwarePath == null) {
            onFailure();
            return;
        }

        AppPreferences.getInstance().setNeedBleRecover(true);

        //*** 5초 후 원본 MAC Address로 다시 시도
        if (!needOriginAddress) timeoutHandler.sendEmptyMessageDelayed(START_FORCE_DFU, 5000);

        //*** 원본 MAC Address로 시도
        if (needOriginAddress) {
            Logger.log(TAG, "needOriginAddress");
            DfuManager dfuManager = DfuManager.getInstance(getBaseContext());
            if (dfuManager.controller != null) {
                Logger.log("TAG", "DfuUploadManager mDFUController.abort();");
                dfuManager.controller.abort();
            }
            Intent service = new Intent(getBaseContext(), DfuService.class);
            stopService(service);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);

            dfuManager.start(device.deviceName, device.address, firmwarePath);
        }
        else {  //*** Recovery Address로 시도
            Logger.log(TAG, "RecoveryAddress");
            DfuManager dfuManager = DfuManager.getInstance(getBaseContext());
            // Derives the recovery address by treating the MAC as a 48-bit number and adding 1.
            // The colons are removed, the value incremented, printed as 12 uppercase hex digits,
            // split into pairs and rejoined with colons. A last byte of FF carries, so ...44:FF
            // becomes ...45:00.
            String simpleMac = device.address.replaceAll(":", "");
            simpleMac = String.format("%012X", Long.parseLong(simpleMac, 16) + 1);
            Matcher matcher = Pattern.compile("[0-9A-F]{2}").matcher(simpleMac);
            ArrayList<String> result = new ArrayList<String>();
            while (matcher.find()) {
                result.add(matcher.group());
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < result.size(); i++) {
                if (i == result.size() - 1) {
                    builder.append(result.get(i));
                    break;
                }
                builder.append(result.get(i));
                builder.append(":");
            }
            dfuManager.start(device.deviceName, builder.toString(), firmwarePath);
        }
    }

    /**
     * Back is blocked for the whole update; only a toast is shown.
     */
    @Override
    public void onBackPressed() {
        ToastUtil.showToastResource(getBaseContext(), R.string.str_firmware_cant_back);
    }

    /**
     * Progress callbacks are received only while the activity is resumed, and resumed set to false
     * makes startDfu defer through pendingStart.
     */
    @Override
    public void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuProgressListener);

        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        DfuServiceListenerHelper.registerProgressListener(this, dfuProgressListener);
        // A DFU start deferred while paused runs here. Because resumed is already true, startDfu
        // does not set pendingStart again before it is cleared.
        if (pendingStart) {
            startDfu();
            pendingStart = false;
        }

    }

    /**
     * This callback is installed on the BleGattManager through setFirmwareListener, and
     * commandListener is the implementation used.
     */
    public interface UpdateListener {
        void onDataChanged(byte[] value, UUID uuid);
    }

    // 펌웨어 업데이트 단계
    public enum UpdateProcess {
        /**
         * Declaration order is not the run order, since buildProcessQueue sets that. Ordinals are
         * logged to Analytics on a response timeout, so reordering the constants changes those
         * event names.
         */
        DEVICE_OFF,
        ONBOARDING,
        PCB_LIST_REQ,
        RESET_REQ_MAIN,
        PACKET_REQ_MAIN,
        ERASE_MAIN,
        WRITE_START_MAIN,
        WRITE_MAIN,
        WRITE_END_MAIN,
        CHECKSUM_REQ_MAIN,
        RESET_REQ_EEPROM,
        PACKET_REQ_EEPROM,
        ERASE_EEPROM,
        WRITE_START_EEPROM,
        WRITE_EEPROM,
        WRITE_END_EEPROM,
        CHECKSUM_REQ_EEPROM,

        COMPLETE_RESET_REQ
    }
}
