/*
 * Callback set for device-side events: command replies, state sync, device updates, power and
 * battery reports, and raw frame log text.
 */
package app.device.callback;

import app.data.event.BleEvent;
import app.settings.StateFlags;

public interface DeviceEventListener {
    void onCmdGet(int dataType, int value, boolean on, byte msgType);

    void onCmdFuncSync(StateFlags stateFlags);

    void onDeviceUpdated(BleEvent bleEvent);

    void onCmdSet();

    void onPowerReport(boolean powerOn, byte msgType);

    void onFrameLog(String log);

    void onBatteryStatus(int charge, int percent);

    void onCmdGetAll();
}
