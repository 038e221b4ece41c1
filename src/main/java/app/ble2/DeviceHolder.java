/*
 * Receives GATT callbacks for one BleDevice. A disconnection is posted to the EventBus with the
 * device address, incoming characteristic bytes go to the device, and the reported battery level
 * is stored on this holder.
 */
package app.ble2;

import app.device.callback.BaseCallback;
import app.events.EventBus;
import app.util.Logger;

import java.util.UUID;

public class DeviceHolder implements BaseCallback {
    public final BleDevice item;
    public String manufacturerName;
    public String firmwareRevision;
    /**
     * -1 means that no battery reading has arrived yet.
     */
    public int batteryLevel = -1;

    public DeviceHolder(BleDevice bleDevice) {
        this.item = bleDevice;
    }

    public void onGattDisconnected() {
        EventBus.getInstance().onDeviceDisconnected(item.address);
    }

    public void onGattDiscovered() {
        // BleGattCallback posts DEVICE_CONNECTED (EventBus.onDeviceConnected) right after this call
        Logger.debug(item.tag, "onGattDiscovered : " + item.address);
    }

    public void setBatteryLevel(int level) {
        Logger.debug(item.tag, "setBatteryLevel : " + level);
        this.batteryLevel = level;
    }

    /**
     * The UUID is not passed on, so the device sees only the raw bytes, whichever characteristic
     * sent them.
     */
    public void onDataChanged(byte[] value, UUID uuid) {
        item.onDataChanged(value);
    }

    public void PairingControlPointOnCleanerTmp(String address) {
        Logger.debug(item.tag, "PairingControlPointOnCleanerTmp : " + address);
    }
}
