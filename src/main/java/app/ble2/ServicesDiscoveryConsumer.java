package app.ble2;

import android.os.Build;

import androidx.core.content.ContextCompat;

import app.context.AppContext;

import io.reactivex.functions.Consumer;

import java.util.Objects;

public final class ServicesDiscoveryConsumer
implements Consumer
{
    public final BleGattCallback owner;

    public ServicesDiscoveryConsumer(BleGattCallback bleGattCallback) {
        this.owner = bleGattCallback;
    }

    @Override
    public final void accept(Object object) {
        object = this.owner;
        Objects.requireNonNull((BleGattCallback)object);
        if (Build.VERSION.SDK_INT < 31) {
            ((BleGattCallback)object).manager.gatt.discoverServices();
            return;
        }
        if (ContextCompat.checkSelfPermission(AppContext.context, "android.permission.BLUETOOTH_CONNECT") == 0) {
            ((BleGattCallback)object).manager.gatt.discoverServices();
        }
    }
}
