/*
 * Shares one timed scan among several controllers. The first startScan opens a seven-second window
 * on the underlying scanner, and later calls within it only add their address and callback. Found
 * addresses are broadcast to every registered callback. When the window closes, each callback is
 * told about each pending address that was not found, and all three static collections are emptied
 * so the next call starts a fresh window.
 */
package app.ble3;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import app.ble2.BleScanCallback;
import app.ble2.ScanResultProcessor;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class BleScanner {
    public final String TAG = BleScanner.class.getSimpleName();
    public static volatile BleScanner instance;

    /**
     * Lazy singleton built with double-checked locking on the volatile field.
     */
    public static BleScanner getInstance(){
        if(instance ==null){
            synchronized (app.ble2.BleScanner.class){
                if(instance ==null){
                    instance = new BleScanner();
                }
            }
        }
        return instance;
    }

    public interface ScanCallback2 {
        void onDeviceFound(String address);
        void onDeviceNotFound(String address);
    }

    /**
     * State of the current scan window: addresses found, addresses asked for, and callbacks to
     * notify. All three are cleared when the window's timer fires.
     */
    public static Set<String> discoveredAddresses = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public static Set<String> pendingAddresses = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public static List<ScanCallback2> callbacks = Collections.synchronizedList(new ArrayList<ScanCallback2>());

    public BleScanCallback scanCallback;

    public Object lock = new Object();

    public void startScan(final Context context, String address, ScanCallback2 callback) {
        synchronized (lock) {
            pendingAddresses.add(address);
            callbacks.add(callback);
            // The listener below skips addresses that were already found, so a caller joining
            // after its address was found is answered here directly.
            if (discoveredAddresses.contains(address)) { // already found in this scan
                callback.onDeviceFound(address);
            }

            Logger.log(TAG, "try init ScanCallbackWrapper for : " + address);
            // A non-null scanCallback means a window is open. Only the first caller in a window
            // creates it and starts the scan.
            if(scanCallback==null) {
                Logger.log(TAG, "init ScanCallbackWrapper for : " + address);
                this.scanCallback = new BleScanCallback(context, new ScanResultProcessor.DeviceListener() {
                    @Override
                    public void onDeviceFound(String address) {
                        Logger.log(TAG, "device address : " + address);

                        // Each found address is reported once per window, and only if some caller
                        // asked for it. Every callback receives it, whichever address that
                        // callback wanted.
                        if (discoveredAddresses.contains(address)) {
                            return;
                        }

                        if (pendingAddresses.contains(address)) {
                            Logger.log(TAG, "find device : " + address);

                            discoveredAddresses.add(address);

                            // Iterates a copy, so a callback added by another startScan during
                            // delivery does not disturb the loop.
                            for (ScanCallback2 listener : new ArrayList<>(callbacks)) {
                                listener.onDeviceFound(address);
                            }
                        }
                    }

                    @Override
                    public void onMaskResult(ScanResult scanResult) {
                        // nothing to do
                    }
                });

                Logger.log(TAG, "start refresh scan");
                scanCallback.running = false;
                app.ble2.BleScanner.getInstance().startScan(scanCallback, false);
                // After 7000 ms the scan stops, on the timer's own thread and under lock, and
                // scanCallback is nulled so the next startScan opens a new window. For example, A
                // asks at 0 s and B at 3 s. A is found at 4 s and reaches both callbacks; at 7 s,
                // B's absence is reported to both.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (scanCallback != null) {
                                Logger.log(TAG, "stop refresh scan");
                                app.ble2.BleScanner.getInstance().stopScan(scanCallback);
                                scanCallback = null;
                            }

                            Logger.log(TAG, "mFindAddressSet : " + discoveredAddresses.toString());
                            Iterator<String> iterator = pendingAddresses.iterator();
                            while (iterator.hasNext()) {
                                String mac = iterator.next();
                                if (!discoveredAddresses.contains(mac)) {
                                    Logger.log(TAG, "onFindFailDevice : " + mac);

                                    for (ScanCallback2 listener : new ArrayList<>(callbacks)) {
                                        // An exception from one callback is swallowed so the
                                        // remaining callbacks are still told.
                                        try {
                                            listener.onDeviceNotFound(mac);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }

                            pendingAddresses.clear();
                            callbacks.clear();
                            discoveredAddresses.clear();
                        }
                    }
                }, 7000); // 7s
            }
        }
    }

}
