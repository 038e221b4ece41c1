/*
 * Device info whose equality and hash depend only on the address, so displayName never affects set
 * or map lookups.
 */
package app.device.model;

import java.util.Objects;

public class DeviceInfoByAddress extends DeviceInfo {
    public String displayName;

    @Override
    public boolean equals(Object obj) {
        DeviceInfoByAddress other = (DeviceInfoByAddress) obj;
        if (other == null) {
            return false;
        }
        return address.equals(other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.address);
    }
}
