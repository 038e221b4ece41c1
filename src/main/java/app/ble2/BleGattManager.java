/*
 * Manages one Bluetooth LE GATT link to a device address. It opens the connection, sends
 * characteristic reads, writes and notification subscriptions one at a time through a single
 * queue, and runs a background thread that rescans and reconnects. Callers enqueue work with
 * enqueueSubscribe, enqueueRead or sendData. addToTxQueue dispatches at once only when nothing is
 * in flight; each later entry goes out only when processTxQueue is called again, and a 10-second
 * timer guards every dispatched entry. connectDevice starts the reconnection thread, which waits
 * on stateLock with a growing back-off and, while running is set and the static connectionState is
 * disconnected or connecting, starts a scan whose ReconnectTask calls connect again.
 */
package app.ble2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.ble3.BleScanner;
import app.context.AppContext;
import app.device.callback.BaseCallback;
import app.util.Logger;
import com.lge.puricarewearable.activity.FirmwareUpdateActivity;
import common.util.AppUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class BleGattManager {

    public enum OperationType {
        SubscribeCharacteristic,
        ReadCharacteristic,
        WriteCharacteristic,
    }

    /**
     * One queued GATT request: enable and descriptorUuid are read only for
     * SubscribeCharacteristic, value only for WriteCharacteristic, and label only appears in log
     * output.
     */
    public class TxOperation {
        public OperationType operation;
        public String label;
        public BluetoothGattCharacteristic characteristic;

        public boolean enable;
        public UUID descriptorUuid;

        public byte[] value;
    }

    public final String logTag = BleGattManager.class.getSimpleName();

    public static final byte[] HEADER_BYTES = new byte[]{0x00, 0x00, 0x00, 0x65};

    public Context context;

    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private static final UUID UUID_SERV_GAP = UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_GAP_GENERAL_DEVICE_NAME = UUID.fromString("00002A00-0000-1000-8000-00805F9B34FB");
    private static final UUID UUID_CHAR_GAP_APPEARANCE = UUID.fromString("00002A01-0000-1000-8000-00805F9B34FB");

    public static final UUID UUID_SERV_DEVICE_INFORMATION = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_MANUFACTURER_NAME_STRING = UUID.fromString("00002a29-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_MODEL_NUMBER_STRING = UUID.fromString("00002a24-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_SERIAL_NUMBER_STRING = UUID.fromString("00002a25-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_HARDWARE_REVISION_STRING = UUID.fromString("00002a27-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_FIRMWARE_REVISION_STRING = UUID.fromString("00002a26-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_SOFTWARE_REVISION_STRING = UUID.fromString("00002a28-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_SYSTEM_ID = UUID.fromString("00002a23-0000-1000-8000-00805F9B34FB");

    public static final UUID UUID_CHAR_DIS_VENDOR_30 = UUID.fromString("00007F30-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_VENDOR_31 = UUID.fromString("00007F31-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_DIS_VENDOR_32 = UUID.fromString("00007F32-0000-1000-8000-00805F9B34FB");

    public static final UUID UUID_SERV_BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_BATTERY_LEVEL = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");

    public static final UUID UUID_SERV_HR = UUID.fromString("0000180D-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_HEART_RATE_MEASUREMENT = UUID.fromString("00002A37-0000-1000-8000-00805F9B34FB");
    private static final UUID UUID_CHAR_HEART_RATE_CONTROL_POINT = UUID.fromString("00007F40-0000-1000-8000-00805F9B34FB");

    public static final UUID UUID_CHAR_VENDOR_41 = UUID.fromString("00007F41-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_VENDOR_42 = UUID.fromString("00007F42-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHAR_VENDOR_43 = UUID.fromString("00007F43-0000-1000-8000-00805F9B34FB");

    public static final UUID UUID_SERV_NUS = UUID.fromString("6a400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_CHAR_TX = UUID.fromString("6a400002-b5a3-f393-e0a9-e50e24dcca9e"); // write
    public static final UUID UUID_CHAR_RX = UUID.fromString("6a400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID UUID_CHAR_6a400004 = UUID.fromString("6a400004-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UUID_CHAR_BLE_RX = UUID.fromString("6a400005-b5a3-f393-e0a9-e50e24dcca9e");

    public static final UUID UUID_MODULE_SERV = UUID.fromString("ef680100-9b35-4933-9b10-52ffa9740042");
    public static final UUID UUID_MODULE_NAME = UUID.fromString("ef680101-9b35-4933-9b10-52ffa9740042");
    public static final UUID UUID_MODULE_ADDRESS = UUID.fromString("ef680102-9b35-4933-9b10-52ffa9740042");
    public static final UUID UUID_MODULE_SENSOR = UUID.fromString("ef680103-9b35-4933-9b10-52ffa9740042");
    private static final UUID UUID_CHAR_EF04 = UUID.fromString("ef680104-9b35-4933-9b10-52ffa9740042");

    private static final UUID UUID_SERV_DFU = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB");

    private static final UUID DUI_CONTROL_POINT_UUID = UUID.fromString("8EC90003-F315-4F60-9FB8-838830DAEA50");

    public static final byte[] PAIRING_FEATURES_CLEANER = new byte[]{(byte) 0x80, 0x04, (byte) 0xC1, 0x00, 0x00, 0x00, 0x00};
    public static final byte[] PAIRING_FEATURES_SENSOR = new byte[]{(byte) 0x80, 0x04, (byte) 0x80, 0x00, 0x00, 0x00, 0x00};

    /**
     * The reconnection loop starts a scan only while connectionState equals one of these two
     * values; closeGatt resets it to STATE_DISCONNECTED.
     */
    private static final int STATE_DISCONNECTED = -100;
    private static final int STATE_CONNECTING = 0;

    /**
     * Ceilings in seconds for the doubled retry delay: MIN_RECONNECTION_TIMEOUT applies when
     * AppUtils.isNetworkAvailable returns true, MAX_RECONNECTION_TIMEOUT otherwise.
     */
    private static final int MAX_RECONNECTION_TIMEOUT = 30;
    private static final int MIN_RECONNECTION_TIMEOUT = 10;

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt gatt;
    public String address;
    /**
     * Static, so the value is shared by every BleGattManager instance rather than tracked per
     * connection.
     */
    public static int connectionState = STATE_DISCONNECTED;

    /**
     * Starts at 5, is doubled before each wait of the connection thread, and is put back to 5 by
     * disconnect.
     */
    public int retryTimeoutSeconds = 5; // 초

    /**
     * Replaced only when connectDevice receives a non-null listener, so connect(address) keeps the
     * previous one.
     */
    public ConnectionListener listener;

    public BaseCallback deviceListener;
    public Disposable discoverySubscription;
    public Disposable timeoutSubscription;

    public Thread connectionThread;
    public boolean running = false;
    /**
     * Guards running and is also the monitor the connection thread waits on, so notify on it wakes
     * the thread before its back-off ends.
     */
    public Object stateLock = new Object();
    /**
     * Checked by the connection thread after each wait; when true, its run method returns and the
     * loop ends.
     */
    public boolean stopRequested = false;

    /**
     * The same callback instance is passed to every connectGatt call and holds a reference back to
     * this manager.
     */
    public final BluetoothGattCallback gattCallback = new BleGattCallback(this);

    /**
     * Resolves the system BluetoothManager and its adapter. On either failure it only logs,
     * leaving bluetoothAdapter null, so connectDevice, enqueueRead and queue dispatch later refuse
     * to act.
     */
    public BleGattManager(Context context, BaseCallback deviceListener) {
        this.context = context;
        this.deviceListener = deviceListener;
        String message;
        if (bluetoothManager == null
                && (bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)) == null) {
            message = "Unable to initialize BluetoothManager.";
        } else {
            if ((bluetoothAdapter = bluetoothManager.getAdapter()) != null) {
                return;
            }
            message = "Unable to obtain a BluetoothAdapter.";
        }
        Logger.debug(logTag, message);
    }

    /**
     * Formats each byte as a space plus two lowercase hex digits. Masking with 0xFF turns (byte)
     * 0xFF, which is -1, into 255, so it prints as ff and not as a sign-extended value. For {0x0A,
     * (byte) 0xFF} the log reads the label, a colon and " 0a ff".
     */
    public static void logBytes(BleGattManager manager, String label, byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            result += " " + String.format("%02x", bytes[i] & 0x000000FF);
        }
        Logger.debug(manager.logTag, label + ": " + result);
    }

    /**
     * Releases the GATT client and marks the link disconnected. On Android 12 and later without
     * BLUETOOTH_CONNECT it returns before closing, so gatt stays set and connectionState keeps its
     * value. An exception from close is printed and the fields are still cleared.
     */
    public void closeGatt() {
        Logger.info(logTag, "closeInternal : " + address);
        try {
            if (gatt != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                gatt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        gatt = null;
        connectionState = STATE_DISCONNECTED;
    }

    /**
     * FIFO of pending GATT requests; entries leave it one at a time, each one when processTxQueue
     * runs.
     */
    public Queue<TxOperation> txQueue = new LinkedList<>();
    /**
     * True from the moment an entry is dispatched until processTxQueue finds the queue empty;
     * while true, addToTxQueue only appends.
     */
    public boolean txPending = false;

    public final void addToTxQueue(TxOperation operation) {
        txQueue.add(operation);
        Logger.debug(logTag, "addToTxQueue : " + operation.label + " pending : " + txPending);

        // Dispatch only when idle; if a request is in flight, the new entry waits for the next
        // processTxQueue call.
        if (!txPending) {
            processTxQueue();
        }
    }

    /**
     * Removes the head entry, restarts the 10-second TimeoutConsumer timer for it and issues its
     * GATT call. When the notification flag cannot be set or the descriptor is missing, it calls
     * itself to move on to the next entry. An early return for a null adapter, gatt or
     * characteristic, or a missing permission, leaves txPending true and the timer running, with
     * the entry already removed.
     */
    public final void processTxQueue() {
        if (txQueue.size() > 0) {
            // Dispose the previous entry's timer so only the current entry's timer stays active.
            cancelTimeout();
            timeoutSubscription = Observable.timer(10L, TimeUnit.SECONDS)
                    .subscribe(new TimeoutConsumer(this));

            txPending = true;

            TxOperation operation = txQueue.remove();
            Logger.debug(logTag, "processTxQueue : " + operation.label);
            switch (operation.operation) {
                case SubscribeCharacteristic:
                    if (bluetoothAdapter == null || gatt == null || operation.characteristic == null){
                        return;
                    }

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }

                    // Turns on local delivery of notifications; the descriptor write below sends
                    // the matching setting to the peripheral.
                    if (gatt.setCharacteristicNotification(operation.characteristic, operation.enable) == false) {
                        // Skip this entry and dispatch the next one; the recursive call also
                        // restarts the timer.
                        processTxQueue();
                        Logger.error(logTag, "Seting proper notification status for characteristic failed!");
                        return;
                    }

                    BluetoothGattCharacteristic characteristic = operation.characteristic;
                    boolean enable = operation.enable;

                    // please attentaion  this clientConfig UUID. it's not same UUID all Device.
                    BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(operation.descriptorUuid);
                    // A characteristic without the requested descriptor is skipped the same way.
                    if(clientConfig == null){
                        processTxQueue();
                        return;
                    }

                    if (enable) {
                        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    // The result is only logged; a false return still leaves txPending set and the
                    // timer running.
                    boolean isSuccess = gatt.writeDescriptor(clientConfig);
                    Logger.debug(logTag, "processTxQueue writeDescriptor : " + isSuccess);
                    break;

                case ReadCharacteristic:
                    if (bluetoothAdapter == null || gatt == null || operation.characteristic == null) {
                        return;
                    }

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    boolean isSuccess2 = gatt.readCharacteristic(operation.characteristic);
                    Logger.debug(logTag, "processTxQueue readCharacteristic : " + isSuccess2);
                    break;

                case WriteCharacteristic:
                    if (bluetoothAdapter == null || gatt == null || operation.characteristic == null) {
                        return;
                    }

                    // The payload is stored on the characteristic object, which
                    // writeCharacteristic then sends, so it is set right before each write.
                    operation.characteristic.setValue(operation.value);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    boolean isSuccessW = gatt.writeCharacteristic(operation.characteristic);
                    Logger.debug(logTag, "processTxQueue writeCharacteristic : " + isSuccessW);

                    break;

            }
        }
        else {
            // Queue drained: clear the in-flight flag so the next addToTxQueue dispatches at once,
            // and drop the timer.
            txPending = false;
            cancelTimeout();
        }
    }

    public final void cancelTimeout() {
        if(timeoutSubscription != null) {
            timeoutSubscription.dispose();
            timeoutSubscription = null;
        }
    }

    /**
     * Closes the link and clears running, so the connection thread keeps waiting but stops
     * scanning. Resetting retryTimeoutSeconds makes the next back-off start again from 5, so the
     * first wait is 10 seconds.
     */
    public void disconnect() {
        Logger.info(logTag, "Closed GATT server : " + address);
        closeGatt();
        setRunning(false);
        retryTimeoutSeconds = 5;
    }

    /**
     * Unlike enqueueRead, this does not check the adapter or gatt first; both are checked only at
     * dispatch. uuid names the descriptor written on the characteristic, which can differ between
     * devices.
     */
    public void enqueueSubscribe(BluetoothGattCharacteristic characteristic, boolean enable, String label, UUID uuid ) {
        TxOperation subscribeOperation = new TxOperation();
        subscribeOperation.label = label;
        subscribeOperation.characteristic = characteristic;
        subscribeOperation.enable = enable;
        subscribeOperation.operation = OperationType.SubscribeCharacteristic;
        subscribeOperation.descriptorUuid = uuid;
        addToTxQueue(subscribeOperation);
    }

    /**
     * Returns false without queuing when there is no adapter or gatt; true means the read was
     * queued, not that it has happened.
     */
    public final boolean enqueueRead(BluetoothGattCharacteristic characteristic, String label) {

        if (bluetoothAdapter == null || gatt == null) {
            Logger.debug(logTag, "BluetoothAdapter not initialized");
            return false;
        }

        TxOperation operation = new TxOperation();
        operation.label = label;
        operation.characteristic = characteristic;
        operation.operation = OperationType.ReadCharacteristic;
        this.addToTxQueue (operation);
        return true;
    }

    /**
     * Looks up the UUID_CHAR_TX characteristic of the UUID_SERV_NUS service on each call and
     * queues value for it under the label from. Returns false when gatt is null or the service or
     * characteristic is not found.
     */
    public boolean sendData(byte[] value, String from){
        if (gatt == null) return false;

        BluetoothGattService serUS = gatt.getService(UUID_SERV_NUS);
        if (serUS == null) {
            Logger.debug(logTag, "Failed to get UUID_SERV_NUS");
            return false;
        }

        BluetoothGattCharacteristic chaTx = serUS.getCharacteristic(UUID_CHAR_TX);
        if (chaTx == null) {
            Logger.debug(logTag, "Failed to get UUID_CHAR_TX");
            return false;
        }
        TxOperation operation = new TxOperation();
        operation.label = from;
        operation.characteristic = chaTx;
        operation.value = value;
        operation.operation = OperationType.WriteCharacteristic;

        this.addToTxQueue (operation);
        return true;
    }

    /**
     * Performs the same lookups as sendData without queuing anything, so true means sendData would
     * currently accept data.
     */
    public boolean isServiceReady() {
        if (gatt == null) {
            Logger.debug(logTag, "mBluetoothGatt not initialized");
            return false;
        }

        BluetoothGattService serUS = gatt.getService(UUID_SERV_NUS);
        if (serUS == null) {
            Logger.debug(logTag, "Failed to get UUID_SERV_NUS");
            return false;
        }

        BluetoothGattCharacteristic chaTx = serUS.getCharacteristic(UUID_CHAR_TX);
        if (chaTx == null) {
            Logger.debug(logTag, "Failed to get UUID_CHAR_TX");
            return false;
        }

        return true;
    }

    /**
     * Used by ReconnectTask; passing a null listener keeps the existing ConnectionListener.
     */
    public boolean connect(final String address) {
        return connectDevice(address, null);
    }

    public interface ConnectionListener {
        void onGattConnected();
        void onGattDisconnected();
        void onGattConnecting();
    }

    /**
     * Opens a GATT connection to address, replaces the gatt field, then starts or wakes the
     * reconnection thread. Returns false for a missing adapter or address, an unknown device, or a
     * missing permission on Android 12 and later. Otherwise it returns true before the connection
     * state has changed.
     */
    public boolean connectDevice(final String address, ConnectionListener _listener) {
        if(_listener != null) {
            listener = _listener;
        }
        if (bluetoothAdapter == null || address == null) {
            Logger.warn(logTag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Stored before the device lookup; the reconnection thread and ReconnectTask read this
        // field.
        this.address = address;

        // 블루투스 맥어드레스로 디바이스 찾기
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.warn(logTag, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            // On Android 6.0 and later the LE transport is requested explicitly; the older
            // overload below takes no transport argument.
            gatt =  device.connectGatt(context,false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            gatt = device.connectGatt(context,false, gattCallback);
        }

        // clear the cached GATT services through the hidden refresh() method
        if (gatt != null) {
            try {
                // refresh is not part of the public BluetoothGatt API, so it is found by
                // reflection; its result is ignored, and any failure is only logged while the
                // connection attempt goes on.
                final Method refresh = gatt.getClass().getMethod("refresh");
                if(refresh != null) {
                    boolean success = (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                Logger.error(logTag, "An exception occured while refreshing device");
            }
        }


        // When called through ReconnectTask, running is normally already set, so this only updates
        // address and returns.
        startConnectionThread(this.address);

        Logger.debug(logTag, "Trying to create a new connection.");

        return true;
    }

    /**
     * Setting false stops scans without ending the thread, which keeps waking once per back-off
     * period.
     */
    public void setRunning(boolean run) {
        Logger.info(logTag, "setRunning : " + run);
        synchronized (stateLock) {
            running = run;
        }
    }

    /**
     * Sets running under stateLock and returns if it was already set. If a thread exists, notify
     * wakes it so it checks at once and not after the rest of its back-off; otherwise a new thread
     * is created and started.
     */
    public void startConnectionThread(String address) {
        this.address = address;

        Logger.debug(logTag, "startConnectionThread called : " + this.address);

        synchronized (stateLock) {
            if (running) {
                return;
            }
            running = true;
        }
        if (connectionThread != null) {
            synchronized (stateLock) {
                stateLock.notify();
            }
            return;
        }

        Logger.debug(logTag, "startConnectionThread start thread : " + this.address);
        connectionThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Each pass doubles the delay, waits on stateLock, then decides whether to scan.
                while (true) {
                    // retry back-off: capped at 10 s when the check passes, otherwise at 30 s
                    if(AppUtils.isNetworkAvailable(context)){
                        // Starting from 5 with the network available, the waits are 10, 10, 10
                        // seconds and so on.
                        retryTimeoutSeconds = Math.min(retryTimeoutSeconds * 2, MIN_RECONNECTION_TIMEOUT);
                    }
                    else {
                        // Starting from 5 without network, the waits are 10, 20, 30, 30 seconds. A
                        // switch to the other branch applies its cap on the next pass, so 30 drops
                        // to 10.
                        retryTimeoutSeconds = Math.min(retryTimeoutSeconds * 2, MAX_RECONNECTION_TIMEOUT);
                    }

                    int msecTimeout = 1000 * retryTimeoutSeconds;

                    synchronized (stateLock) {
                        try {
                            // Sleeps up to msecTimeout milliseconds but returns early on notify
                            // from startConnectionThread; an interrupt is ignored and just ends
                            // the wait.
                            stateLock.wait(msecTimeout);
                        } catch (InterruptedException e) {
                        }
                    }
                    // stopRequested ends the thread even when running is true; with running false,
                    // the loop only waits again.
                    if (stopRequested) return;
                    if (!running) continue;

                    Logger.debug(logTag, "running connection thread address : " + BleGattManager.this.address
                            + " connectionState: " + connectionState + " timeout : "  + retryTimeoutSeconds);

                    // A link in any other state is left alone.
                    if ((connectionState != STATE_DISCONNECTED)&& (connectionState != STATE_CONNECTING )) {
                        continue;
                    }

                    // scan for the device's advertising, then reconnect
                    BleScanner.getInstance().startScan(context, BleGattManager.this.address ,new ReconnectTask(BleGattManager.this));


                }
            }
        });
        connectionThread.start();

    }

    /**
     * Stores the firmware update listener and clears running, so the connection thread starts no
     * scans until running is set again.
     */
    public void setFirmwareListener(FirmwareUpdateActivity.UpdateListener listener) {
        this.firmwareListener = listener;
        setRunning(false);
    }
    public FirmwareUpdateActivity.UpdateListener firmwareListener = null;
}
