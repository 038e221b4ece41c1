/*
 * Device record built from a Builder. The builder's constructor requires a name and an address,
 * while model and firmware fall back to empty strings unless they are set.
 */
package app.ble2;

import app.device.model.DeviceInfo;

public class RegisteredDevice
extends DeviceInfo {
    public RegisteredDevice(Builder builder) {
        this.name = builder.name;
        this.address = builder.address;
        this.model = builder.model;
        this.firmware = builder.firmware;
    }

    public static class Builder {
        public final String name;
        public final String address;
        public String model = "";
        public String firmware = "";

        public Builder(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }
}
