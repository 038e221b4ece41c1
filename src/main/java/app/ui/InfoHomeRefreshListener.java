/*
 * Dialog callback that starts a firmware update for its stored address on a true answer and, after
 * any answer, clears the activity's retryDialog reference.
 */
package app.ui;

import app.dialog.BaseDialog;

import com.lge.puricarewearable.activity.InfoHomeActivity;

public final class InfoHomeRefreshListener implements BaseDialog.Callback {
    public final InfoHomeActivity activity;
    public final String address;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        if ((Boolean) args[0]) {
            this.activity.startFirmwareUpdate(this.address);
        }
        this.activity.retryDialog = null;
    }

    public InfoHomeRefreshListener(InfoHomeActivity infoHomeActivity, String address) {
        this.activity = infoHomeActivity;
        this.address = address;
    }
}
