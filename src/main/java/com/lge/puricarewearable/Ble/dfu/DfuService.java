/*
 * Configures the Nordic DFU base service for firmware updates, pointing its notification at
 * FirmwareUpdateActivity and turning debug mode off.
 */
package com.lge.puricarewearable.Ble.dfu;

import android.app.Activity;

import com.lge.puricarewearable.activity.FirmwareUpdateActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    /**
     * The library opens this activity when the user taps the DFU progress notification.
     */
    @Override
    public Class<? extends Activity> getNotificationTarget() {

        return FirmwareUpdateActivity.class;
    }

    @Override
    public boolean isDebug() {
        return false;
    }
}
