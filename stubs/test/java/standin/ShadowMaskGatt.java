// Stands in for the radio link between the phone's GATT client and the stand-in mask: Robolectric's BluetoothGatt shadow,
// whose characteristic writes also reach the mask that accepted the connection, and whose descriptor writes the mask
// refuses where it gives no write permission (registered in robolectric.properties).
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowMaskGatt extends ShadowBluetoothGatt {
    @RealObject BluetoothGatt gatt;
    StandInMask mask;
    BluetoothGattCharacteristic rx;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] frame = characteristic.getValue();
        boolean written = super.writeCharacteristic(characteristic);
        if (written && mask != null) {
            mask.receive(gatt, frame);
        }
        return written;
    }

    /** A descriptor the mask does not let the phone write (no write permission) is refused. */
    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if ((descriptor.getPermissions() & BluetoothGattDescriptor.PERMISSION_WRITE) == 0) {
            getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
            return true;
        }
        return super.writeDescriptor(descriptor);
    }
}
