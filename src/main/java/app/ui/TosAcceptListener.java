/*
 * Dialog callback that, on a true answer, closes the terms screen and opens the welcome screen
 * within this app's package.
 */
package app.ui;

import android.content.Intent;

import app.dialog.BaseDialog;

import com.lge.puricarewearable.activity.TosActivity;

public final class TosAcceptListener implements BaseDialog.Callback {
    public final TosActivity activity;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        if ((Boolean) args[0]) {
            // finish only schedules the close, so the startActivity call below still runs from
            // this activity.
            activity.finish();
            Intent intent = new Intent("com.lge.puricarewearable.action.WELCOME");
            intent.setPackage("com.lge.puricarewearable");
            activity.startActivity(intent);
        }
    }

    public TosAcceptListener(TosActivity tosActivity) {
        this.activity = tosActivity;
    }
}
