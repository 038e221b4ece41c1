// Stands in for the radio link between the phone's GATT client and the stand-in mask: Robolectric's BluetoothGatt shadow,
// whose characteristic writes also reach the mask that accepted the connection (registered in robolectric.properties).
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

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
}
