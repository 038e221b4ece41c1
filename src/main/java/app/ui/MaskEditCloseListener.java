/*
 * Dialog callback that closes the mask edit screen on a true answer and leaves it open otherwise.
 */
package app.ui;

import app.dialog.BaseDialog;

import com.lge.puricarewearable.activity.MaskEditActivity;

public final class MaskEditCloseListener implements BaseDialog.Callback {
    public final MaskEditActivity activity;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        if ((Boolean) args[0]) {
            this.activity.finish();
        }
    }

    public MaskEditCloseListener(MaskEditActivity maskEditActivity) {
        this.activity = maskEditActivity;
    }
}
