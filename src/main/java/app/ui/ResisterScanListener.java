/*
 * Takes BLE scan results and, on the UI thread, adds each newly seen device to the registration
 * select list, but only while the current step is a ResisterSelectFragment; results that arrive
 * during any other step are dropped. Results without a device or address are ignored, and
 * onDeviceFound does nothing.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.ResisterActivity;

import java.util.Iterator;

import app.adapter.ResisterSelectAdapter;
import app.ble2.ScanResultProcessor.DeviceListener;
import app.device.model.DeviceInfoByAddress;
import app.mask.BaseFragment;
import app.mask.ResisterSelectFragment;

/**
 * BLE 스캔 결과를 등록 화면 디바이스 목록에 추가
 */
public class ResisterScanListener implements DeviceListener {

    public final ResisterActivity activity;

    public ResisterScanListener(ResisterActivity activity) {this.activity = activity;}

    @Override
    public void onMaskResult(final ScanResult result) {
        final BluetoothDevice scannedDevice = result.getDevice();

        if (scannedDevice == null) {
            return;
        }

        // The adapter's list is read and changed only inside this UI-thread runnable, and
        // notifyDataSetChanged must run on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                BaseFragment fragment = activity.currentStep;
                if (fragment instanceof ResisterSelectFragment) {
                    ResisterSelectFragment selectFragment = (ResisterSelectFragment) fragment;
                    String address = scannedDevice.getAddress();
                    if (!TextUtils.isEmpty(address)) {
                        // 이미 목록에 있는 주소면 무시
                        if (selectFragment.adapter.devices.size() != 0) {
                            Iterator<DeviceInfoByAddress> iterator = selectFragment.adapter.devices.iterator();
                            while (iterator.hasNext()) {
                                // The match is a substring test on the stored address, and a hit
                                // returns from run, so the device is skipped.
                                if (iterator.next().address.contains(address)) {
                                    return;
                                }
                            }
                        }
                        // 이름: 접두어 + 주소 앞 2자리 + 뒤 2자리
                        String compactAddress = scannedDevice.getAddress().replaceAll(":", "");
                        // For example, AA:BB:CC:DD:EE:12 becomes AABBCCDDEE12, giving the suffix
                        // AA12 and a display name of prefix-AA12.
                        String suffix = compactAddress.substring(0, 2) + compactAddress.substring(compactAddress.length() - 2, compactAddress.length());
                        String namePrefix = selectFragment.getActivity().getString(R.string.srt_name_pre);
                        String displayName = namePrefix + "-" + suffix;
                        DeviceInfoByAddress deviceInfo = new DeviceInfoByAddress();
                        // name holds the bare prefix, while displayName adds the address suffix
                        // for the list.
                        deviceInfo.name = namePrefix;
                        deviceInfo.displayName = displayName;
                        deviceInfo.address = scannedDevice.getAddress();
                        deviceInfo.bluetoothDevice = scannedDevice;
                        ResisterSelectAdapter adapter = selectFragment.adapter;
                        // This second check uses the list's contains, so it relies on
                        // DeviceInfoByAddress equality rather than comparing addresses.
                        if (!adapter.devices.contains(deviceInfo)) {
                            adapter.devices.add(deviceInfo);
                            // 목록 변경 알림
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onDeviceFound(String addr) {
    }
}
