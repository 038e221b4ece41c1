package app.ble2;

import app.device.callback.BaseCallback;

public class DeviceHolder implements BaseCallback {
    public final BleDevice item;

    public DeviceHolder(BleDevice bleDevice) {
        this.item = bleDevice;
    }
}
