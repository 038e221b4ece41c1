/*
 * Dialog callback that closes the registration screen on a true answer and leaves it open
 * otherwise.
 */
package app.ui;

import app.dialog.BaseDialog;

import com.lge.puricarewearable.activity.ResisterActivity;

public final class ResisterCloseListener implements BaseDialog.Callback {
    public final ResisterActivity activity;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        if ((Boolean) args[0]) {
            this.activity.finish();
        }
    }

    public ResisterCloseListener(ResisterActivity resisterActivity) {
        this.activity = resisterActivity;
    }
}
