/*
 * Keeps an in-memory list of registered devices built from the device database and shares it
 * through a lazily created singleton. The constructor loads the list straight away, and
 * loadRegisteredDevices can be called again to rebuild it; each load also saves the device count
 * to shared preferences. The lookup methods walk the list by address.
 */
package app.ble2;

import android.content.Context;
import android.content.SharedPreferences;

import app.database.DeviceDatabase;
import app.data.model.Device;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceRegistry {
    public final String tag = DeviceRegistry.class.getSimpleName();
    public static DeviceRegistry instance;
    public Context context;
    public int count = 0;
    public List<RegisteredDevice> devices;
    public SharedPreferences prefs;
    public List<String> addresses;

    public DeviceRegistry(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("registered_device_list", Context.MODE_PRIVATE);
        this.context.getSharedPreferences("notified_device_list", Context.MODE_PRIVATE);
        this.devices = Collections.synchronizedList(new ArrayList<RegisteredDevice>());
        this.addresses = Collections.synchronizedList(new ArrayList<>());
        this.loadRegisteredDevices();
    }

    public static DeviceRegistry getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the singleton does not
            // keep an activity or service alive.
            instance = new DeviceRegistry(context.getApplicationContext());
        }
        return instance;
    }

    public boolean hasDevices() {
        return this.devices.size() > 0;
    }

    public boolean isUnregistered(String address) {
        for (RegisteredDevice registeredDevice : this.devices) {
            // The match is exact apart from case, so "aa:bb" equals "AA:BB"; with an empty list,
            // every address is reported as unregistered.
            if (!registeredDevice.address.equalsIgnoreCase(address)) continue;
            return false;
        }
        return true;
    }

    public RegisteredDevice findDevice(String address) {
        for (RegisteredDevice registeredDevice : this.devices) {
            // Unlike isUnregistered, this is a case-sensitive substring test, so a partial address
            // returns the first stored device whose address contains it.
            if (!registeredDevice.address.contains(address)) continue;
            return registeredDevice;
        }
        return null;
    }

    public void loadRegisteredDevices() {
        // Clearing first keeps repeated loads from adding duplicate entries.
        this.devices.clear();
        ArrayList<Device> storedDevices = DeviceDatabase.getInstance(this.context).getDevices();
        for (Device device : storedDevices) {
            RegisteredDevice.Builder builder = new RegisteredDevice.Builder(device.nickname, device.address);
            builder.model = "";
            builder.firmware = device.nickname;
            RegisteredDevice registeredDevice = new RegisteredDevice(builder);
            this.devices.add(registeredDevice);
        }
        this.count = storedDevices.size();
        // commit writes synchronously, so the stored count is saved before the method returns.
        this.prefs.edit().putInt("key_list_len_reg", this.count).commit();
        Logger.log(this.tag, "getRegisteredDeviceData - \ub4f1\ub85d\ub41c \ub514\ubc14\uc774\uc2a4 \uc218: " + this.count + " / registeredDeviceList.size() = " + this.devices.size() + " \ub2c9\ub124\uc784 \uce74\uc6b4\ud2b8 " + 0);
    }
}
