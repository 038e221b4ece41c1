/*
 * Dialog callback that closes the firmware update screen only when the dialog answers true.
 */
package app.ui;

import app.dialog.BaseDialog;

import com.lge.puricarewearable.activity.FirmwareUpdateActivity;

public final class FirmwareUpdateCloseListener implements BaseDialog.Callback {
    public final FirmwareUpdateActivity activity;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        // args must hold a Boolean at index 0; a false answer leaves the screen open.
        if ((Boolean) args[0]) {
            this.activity.finish();
        }
    }

    public FirmwareUpdateCloseListener(FirmwareUpdateActivity firmwareUpdateActivity) {
        this.activity = firmwareUpdateActivity;
    }
}
