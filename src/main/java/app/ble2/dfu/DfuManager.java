/*
 * Starts a Nordic DFU transfer of a firmware zip to one BLE device through DfuService, from one
 * shared instance. Callers get the instance with getInstance and then call start, which replaces
 * the kept controller with the one for the newly started transfer.
 */
package app.ble2.dfu;

import android.content.Context;

import com.lge.puricarewearable.Ble.dfu.DfuService;

import app.util.Logger;

import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * Starts the Nordic BLE DFU service (DfuService) for one device and keeps its controller.
 */
public class DfuManager {
    public final String TAG = DfuManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    public static volatile DfuManager instance;

    public Context context;
    public DfuServiceController controller;

    public static DfuManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DfuManager.class) {
                if (instance == null) {
                    instance = new DfuManager(context);
                }
            }
        }
        return instance;
    }

    public DfuManager(Context context) {
        // Keeps the application context so the shared instance does not hold the caller's
        // activity; contexts passed on later getInstance calls are ignored.
        this.context = context.getApplicationContext();
    }

    public void start(String name, String address, String zipPath) {
        Logger.log(TAG, "start DFU : " + name + " (" + address + ") " + zipPath);
        DfuServiceInitiator initiator = new DfuServiceInitiator(address)
                .setDeviceName(name)
                .setKeepBond(false)
                .setZip(zipPath);
        controller = initiator.start(context, DfuService.class);
    }
}
