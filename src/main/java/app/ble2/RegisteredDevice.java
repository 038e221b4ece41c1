package app.ble2;

import app.device.model.DeviceInfo;

public class RegisteredDevice
extends DeviceInfo {
    public RegisteredDevice(Builder builder) {
        this.name = builder.address;
        this.address = builder.name;
        this.model = builder.extra;
        this.firmware = builder.key;
    }

    public static class Builder {
        public final String address;
        public final String name;
        public String extra = "";
        public String key = "";

        public Builder(String address, String name) {
            this.address = address;
            this.name = name;
        }
    }
}
