/*
 * Dialog callback that, whatever the answer, finishes the firmware update screen and every
 * activity below it in the task that shares its affinity.
 */
package app.ui;

import app.dialog.BaseDialog;

import com.lge.puricarewearable.activity.FirmwareUpdateActivity;

public final class FirmwareUpdateFinishListener implements BaseDialog.Callback {
    public final FirmwareUpdateActivity activity;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        this.activity.finishAffinity();
    }

    public FirmwareUpdateFinishListener(FirmwareUpdateActivity firmwareUpdateActivity) {
        this.activity = firmwareUpdateActivity;
    }
}
