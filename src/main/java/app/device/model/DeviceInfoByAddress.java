package app.device.model;

import java.util.Objects;

public class DeviceInfoByAddress extends DeviceInfo {
    public String displayName;

    @Override
    public boolean equals(Object obj) {
        DeviceInfoByAddress deviceInfoByAddress = (DeviceInfoByAddress) obj;
        if (deviceInfoByAddress == null) {
            return false;
        }
        return super.address.equals(deviceInfoByAddress.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.address);
    }
}
