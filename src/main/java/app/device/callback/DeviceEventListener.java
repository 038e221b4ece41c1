package app.device.callback;

import app.data.event.BleEvent;
import app.settings.StateFlags;

public interface DeviceEventListener {
    void onCommandSent(int code, int value, boolean enabled, byte mode);

    void onDataReceived(StateFlags stateFlags);

    void onDeviceUpdated(BleEvent bleEvent);

    void onFinished();

    void onModeChanged(boolean enabled, byte mode);

    void onNameChanged(String name);

    void onRangeChanged(int min, int max);

    void onReset();
}
