/*
 * Lists what a mask screen offers its presenter. It supplies the device and a Handler, and it
 * shows connection, loading, error and get-all failure states. It also shows PM1, PM2 and PM10
 * readings, battery, breath, fan, power, reservation and microphone state.
 */
package app.mask.ui;

import android.os.Handler;

import app.ble2.BleDevice;
import app.data.event.BleEvent;

public interface MaskView {
    Handler getHandler();

    BleDevice getDeviceInfo();

    void showDisconnectedUi();

    void updateBreathCheck(int breath);

    void stopLoading();

    void showLoading();

    void updatePm10(int pm10Val);

    void updatePm1(int pm1Val);

    void updatePm2(int pm2Val);

    void updateBattery(int batteryStatus, int batteryLevel);

    void showConnectedUi();

    void showError(BleEvent error);

    void updateFanMode(int level);

    void updateStatus(int powerLevel);

    void updateReservation(int reservationTimeIndex);

    void updatePowerUi(boolean onOff);

    void showGetAllFailUi(boolean failure);

    void updateMicVolume(int volumeLevel);
}
