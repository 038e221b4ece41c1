/*
 * Wraps the platform BLE scanner behind a lazily created singleton and reconnects devices listed
 * in DeviceRegistry. startScan and stopScan share one lock and the current callback field, so a
 * start can stop the previous scan first and a stop clears that field. loadDevices turns the
 * registry's entries into ExtendedDeviceInfo copies. processScanResults and registerUnknownDevices
 * walk that list, resolve each address through the default BluetoothAdapter and add missing
 * entries to BleDeviceRegistry, and processScanResults also connects those not already connected.
 * On Android 12 and later the scan calls return early when the matching runtime permission is not
 * granted.
 */
package app.ble2;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;
import app.util.Logger;
import app.device.model.ExtendedDeviceInfo;

/**
 * BLE 스캐너를 담담하는 기능.
 */
public class BleScanner {
    public final String tag = BleScanner.class.getSimpleName();

    /**
     * Kept volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile BleScanner self = null ;

    /**
     * Callback of the scan last started through startScan; stopScan sets it back to null once its
     * permission check passes.
     */
    public BleScanCallback callback;

    /** 락 오브젝트 */
    public Object lock = new Object();

    /**
     * 등록된 기기 중 연결되어 있지 않은 기기를 저장소에 추가하고 연결한다.
     *
     * @param context 컨텍스트
     */
    public void processScanResults(Context context) {
        // 등록된 기기 조회
        ArrayList<ExtendedDeviceInfo> devices = loadDevices(context);

        // 로그 태그
        String processorTag = ScanResultProcessor.class.getSimpleName();

        // 저장소
        BleDeviceRegistry store = BleDeviceRegistry.getInstance(context);
        DeviceRegistry repo = DeviceRegistry.getInstance(context);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        for(ExtendedDeviceInfo device : devices) {
            BluetoothDevice bleDevice = adapter.getRemoteDevice(device.address);
            if( bleDevice == null ) continue;

            String address = bleDevice.getAddress();
            // The existing entry is looked up first so that its connection state can be checked
            // before anything is added.
            BleDevice subject = store.findByAddress(address);

            // 등록된 기기라면
            if( repo.isUnregistered(address) == false ) {
                // 기기가 연결되어 있다를 반드시 체크한다.
                if( subject != null && subject.isConnected() ) {
                    Logger.debug(processorTag, "processScanResult() return");
                    continue;
                }

                Logger.debug(processorTag, "processScanResult() : 등록된 디바이스가 발견됨 = " + bleDevice.getAddress() );
                // 기기를 저장소에 추가하고 연결을 시도한다.
                store.addDevice(bleDevice, 0);
                // Looked up again after adding, because the entry to connect is read from the
                // store; if the store still has no entry for the address, the device is skipped
                // without connecting.
                subject = store.findByAddress(address);
                if( subject == null ) continue;

                subject.connect();
                continue;
            }
        }
    }

    /**
     * Builds a new list with name, address and model copied from each DeviceRegistry entry; a null
     * device list yields an empty list rather than null.
     */
    public ArrayList<ExtendedDeviceInfo> loadDevices(Context context) {
        ArrayList<ExtendedDeviceInfo> extendedDevices = new ArrayList<>();

        // 등록된 것만 ...
        List<RegisteredDevice> registeredDevices = DeviceRegistry.getInstance(context).devices;
        if (registeredDevices != null) {
            for (RegisteredDevice registeredDevice : registeredDevices) {
                ExtendedDeviceInfo deviceInfo = new ExtendedDeviceInfo();
                deviceInfo.name = registeredDevice.name;
                deviceInfo.address = registeredDevice.address;

                BleDeviceRegistry deviceStore = BleDeviceRegistry.getInstance(context);
                BleDevice device = deviceStore.findByAddress(registeredDevice.address);
                if( device != null ) {
                    device.isConnected();
                }

                // 모델 정보를 복사한다.
                deviceInfo.model = registeredDevice.model;

                extendedDevices.add(deviceInfo);
            }
        }

        return extendedDevices;
    }

    /**
     * 등록되어 있지만 저장소에 없는 기기를 저장소에 추가한다.
     *
     * @param context 컨텍스트
     */
    public void registerUnknownDevices(Context context) {
        // 등록된 기기 조회
        ArrayList<ExtendedDeviceInfo> devices = loadDevices(context);

        // 저장소
        BleDeviceRegistry store = BleDeviceRegistry.getInstance(context);
        DeviceRegistry repo = DeviceRegistry.getInstance(context);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        for(ExtendedDeviceInfo device : devices) {
            BluetoothDevice bleDevice = adapter.getRemoteDevice(device.address);
            if( bleDevice == null ) continue;

            String address = bleDevice.getAddress();
            // Unlike processScanResults, an existing entry is left as it is whatever its
            // connection state, and nothing is connected here.
            BleDevice subject = store.findByAddress(address);

            // 등록된 기기라면
            if( repo.isUnregistered(address) == false ) {
                // 저장소에 없는 기기만 추가한다.
                if( subject == null ) {
                    store.addDevice(bleDevice, 0);
                    store.findByAddress(address);
                }

                continue;
            }
        }
    }

    /**
     * 메쏘드를 한번에 1개만 허용되도록 하자.
     *
     * @param callback 스캔콜백
     * @param stopFirst 기존 스캔을 먼저 중지할지 여부
     */
    public void startScan(BleScanCallback callback, boolean stopFirst) {
        // Starting and stopping share this lock, so stopping the previous callback and storing the
        // new one can't interleave with another startScan or stopScan.
        synchronized (lock) {
            // stopScan runs while this lock is held; Java monitors are reentrant, so its own
            // synchronized block does not block, and it sets this.callback to null just before the
            // new one is stored.
            if (stopFirst && this.callback != null) stopScan(this.callback);

            // The new callback is stored before the permission checks, so it stays recorded even
            // when a check returns early and no scan starts.
            this.callback = callback;

            BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner scanner = bleAdapter.getBluetoothLeScanner();
            // A disabled adapter is switched on with enable(); on Android 12+ that needs
            // BLUETOOTH_CONNECT, so the method returns instead when it is missing.
            if (bleAdapter.isEnabled() == false) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                    return ;
                }
                bleAdapter.enable();
            }

            // 필터 없이 스캔한다.
            ArrayList<ScanFilter> filters = new ArrayList<>();


            if (scanner != null) {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)) {
                    return ;
                }
                ScanSettings.Builder builder = new ScanSettings.Builder();
                // Low-latency mode trades higher power use for the fastest reporting of results.
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                scanner.startScan(filters, builder.build(), this.callback);
            }

            // Logged even when the scanner is null and no scan was started.
            Logger.debug(tag, "BLE device scanning startScan : " + this.callback);
        }
    }

    /**
     * @param callback 스캔콜백
     */
    public void stopScan(BleScanCallback callback) {
        synchronized (lock) {
            BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothLeScanner scanner = bleAdapter.getBluetoothLeScanner();

            // Without BLUETOOTH_SCAN on Android 12+, the method returns before stopping anything
            // or resetting this.callback, so the field keeps its value.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                if( ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    return ;
                }
            }

            if( scanner != null ) {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                    if( ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        return ;
                    }
                }

                // The callback passed in is the one stopped, whether or not it equals
                // this.callback, and the field is cleared either way.
                scanner.stopScan(callback);
            }

            // 현재 콜백을 해제한다.
            this.callback = null ;

            Logger.debug(tag, "BLE device scanning stopScan : " + callback);
        }
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads from each creating one.
     */
    public static BleScanner getInstance() {
        if( self == null ) {
            synchronized (BleScanner.class) {
                if( self == null ) {
                    self = new BleScanner();
                }
            }
        }

        return self ;
    }
}
