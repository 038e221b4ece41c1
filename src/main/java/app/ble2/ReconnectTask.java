/*
 * Scan callback that reconnects the manager when the found device matches its stored address.
 */
package app.ble2;

import app.ble3.BleScanner;
import app.util.Logger;

public class ReconnectTask implements BleScanner.ScanCallback2 {
    public final BleGattManager manager;

    public ReconnectTask(BleGattManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDeviceFound(String address) {
        // The match ignores letter case; any other address is ignored.
        if (address.equalsIgnoreCase(manager.address)) {
            Logger.debug(manager.logTag, "onFindDevice : " + manager.address);
            manager.connect(manager.address);
        }
    }

    /**
     * Nothing is retried here; the manager's thread starts the next scan after its next wait.
     */
    @Override
    public void onDeviceNotFound(String address) {
    }
}
