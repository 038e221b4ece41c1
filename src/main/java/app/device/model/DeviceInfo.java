/*
 * Public-field holder for a Bluetooth device, its connection flag and descriptive strings.
 */
package app.device.model;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
    public BluetoothDevice bluetoothDevice;
    public boolean connected;
    public String address;
    public String firmware;
    public String model;
    public String name;
}
