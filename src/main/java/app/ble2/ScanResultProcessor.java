/*
 * Filters scan results by advertised device name and reports matches to a DeviceListener. For a
 * name containing both required words, an address that DeviceRegistry reports as unregistered is
 * passed on through onMaskResult only when hasMaskFlag is true. A registered address is passed on
 * through onDeviceFound only when that flag is false. Results without a device or a name, or on
 * Android 12+ without BLUETOOTH_CONNECT, are dropped.
 */
package app.ble2;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import app.context.AppContext;
import app.util.Logger;

/**
 * BLE 기기 검색결과를 처리하는 역할.
 */
public class ScanResultProcessor {

    public final String tag = ScanResultProcessor.class.getSimpleName();

    public Context context = null;

    /** 기기저장소 */
    public BleDeviceRegistry deviceStore;

    /** 기기등록소 */
    public DeviceRegistry deviceRepo;

    /**
     * Defaults to a listener that ignores every event, so handleResult can call it before a real
     * listener is assigned.
     */
    public DeviceListener listener = NoOpListener.INSTANCE;

    /**
     * 생성자.
     */
    public ScanResultProcessor(Context context) {
        this.context = context;
        deviceStore = BleDeviceRegistry.getInstance(this.context);
        deviceRepo = DeviceRegistry.getInstance(this.context);
    }

    /**
     * 스캔결과를 처리한다.
     *
     * @param result 스캔결과
     */
    public void handleResult(ScanResult result) {
        if( result == null ) return ;

        BluetoothDevice device = result.getDevice();
        if( device == null ) return ;

        String address = device.getAddress();

        // getName needs BLUETOOTH_CONNECT on Android 12+, so the result is dropped when that
        // permission is missing.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
            if( ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ) {
                return ;
            }
        }

        String name = device.getName();
        if( name == null ) return ;

        // Both words are matched on the name upper-cased with Locale.US, so letter case in the
        // advertised name doesn't matter and the device's locale can't change the case mapping.
        if( ( name.toUpperCase(Locale.US).contains("PURICARE") && name.toUpperCase(Locale.US).contains("MASK") ) ) {
            if( deviceRepo.isUnregistered(address) ) {
                // 미등록 기기라면 ...
                Logger.debug(tag, "processScanResult() : 등록된 디바이스가 아님 " + address);
                if( hasMaskFlag(result) == false ) return ;

                listener.onMaskResult(result);
            }
            else {
                if( hasMaskFlag(result) == true ) return ;
                listener.onDeviceFound(address);
            }
        }
    }

    /**
     * 마스크 여부를 확인하기 위한 메쏘드다.
     *
     * @param result 스캔결과
     *
     * @return 스캔 레코드의 8번째 바이트가 4 이면 true.
     */
    public final boolean hasMaskFlag(ScanResult result) {
        // getBytes returns the raw advertisement record, and the flag is read from index 7, the
        // eighth byte; for example, a record whose byte 7 is 4 gives true, and any other value
        // gives false.
        byte[] manufacturerData = result.getScanRecord().getBytes();

        boolean supportMaskFlag = false ;

        int flag = manufacturerData[7];

        if ( flag == 4 ) {
            supportMaskFlag = true ;
        }

        return supportMaskFlag;
    }

    public interface DeviceListener {
        void onDeviceFound(String address);
        void onMaskResult(ScanResult result);
    }

    public static final class NoOpListener implements DeviceListener {
        public static final DeviceListener INSTANCE = new NoOpListener();

        @Override
        public void onDeviceFound(String address) {};

        @Override
        public void onMaskResult(ScanResult result) {};
    }

}
