/*
 * Keeps one process-wide list of BLE devices, keyed by address. getInstance builds the single
 * registry from the application context. addDevice skips addresses already listed; before
 * appending a new device it asks every listed device to disconnect, so only the newest one is
 * meant to stay connected while older entries remain in the list. removeDevice closes the matching
 * device's GATT link before dropping it from the list.
 */
package app.ble2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleDeviceRegistry {

    public final String logTag = BleDeviceRegistry.class.getSimpleName();
    public Context context;
    public List<BleDevice> items;

    public static BleDeviceRegistry instance;

    /**
     * Creation is synchronized so that concurrent first calls build only one registry; later calls
     * ignore their context argument.
     */
    public static synchronized BleDeviceRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new BleDeviceRegistry(context.getApplicationContext());
        }
        return instance;
    }

    public void addDevice(BluetoothDevice device, int deviceType) {
        String address = device.getAddress();
        if(!containsAddress(address)){
            Logger.info(logTag, "bleItems add : " + address);

            BleDevice item = new BleDevice(this.context, device, deviceType);

            // Earlier entries are disconnected but not removed, so findByAddress still returns
            // them.
            disconnectAll();
            items.add(item);
            Logger.info(logTag, item.deviceName);
        }
    }
    
    public boolean containsAddress(String address) {
        for (BleDevice item : items) {
            if(item.address.equals(address)){
                return true;
            }
        }
        return false;
    }

    public BleDevice findByAddress(String address) {
        for (BleDevice item : items) {
            if(item.address.equals(address)){
                return item;
            }
        }
        return null;
    }

    public void removeDevice(String address){
        int findIndex = -1;

        int cnt = items.size();

        // The loop does not stop at a match, so if an address appears more than once the last
        // index wins; if nothing matches, the index stays -1 and nothing is removed.
        for(int i = 0; i < cnt; i++){
            BleDevice item = items.get(i);
            
            if(item.address.equals(address)){
                Logger.debug(logTag, "find remove device : " + address + " index : " + i);
                findIndex = i;
            }
        }

        if(findIndex != -1){
            Logger.debug(logTag, "remove device : " + address);
            BleDevice item = items.get(findIndex);

            item.gattItem.disconnect();

            items.remove(findIndex);
        }
    }


    public BleDeviceRegistry(Context context) {
        this.context = context;
        items = Collections.synchronizedList(new ArrayList<>());
    }

    public void disconnectAll() {
        for (BleDevice item : items) {
            item.disconnect();
        }
    }
}
