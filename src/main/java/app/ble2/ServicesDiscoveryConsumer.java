/*
 * Starts GATT service discovery on the owning callback's manager whenever it receives a value, and
 * ignores the value itself. Below Android 12 it calls discoverServices directly. From Android 12
 * on, it does so only if BLUETOOTH_CONNECT is granted; otherwise nothing happens.
 */
package app.ble2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.context.AppContext;

import io.reactivex.functions.Consumer;

public final class ServicesDiscoveryConsumer
implements Consumer
{
    public final BleGattCallback owner;

    public ServicesDiscoveryConsumer(BleGattCallback bleGattCallback) {
        this.owner = bleGattCallback;
    }

    @Override
    public final void accept(Object object) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            this.owner.manager.gatt.discoverServices();
            return;
        }
        if (ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            this.owner.manager.gatt.discoverServices();
        }
    }
}
