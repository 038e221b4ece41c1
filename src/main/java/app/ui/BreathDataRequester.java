/*
 * Sends command 1 to the activity's measureSession device; its payload is built by BleDevice's
 * binary helpers from 970 and "00", and 970 is also passed to sendCommand.
 */
package app.ui;

import com.lge.puricarewearable.activity.BreathCheckActivity;

import app.ble2.BleDevice;

/**
 * Bluetooth 호흡 데이터 동기화
 */
public class BreathDataRequester implements Runnable {

    public final BreathCheckActivity activity;

    public BreathDataRequester(BreathCheckActivity activity) { this.activity = activity; }

    @Override
    public void run() {

        BleDevice device = activity.measureSession;
        byte[] data = BleDevice.binaryToBytes(BleDevice.toBinary10(970) + BleDevice.appendBinary4("00", 1));

        device.sendCommand((byte) 1, data, 970);

    }

}
