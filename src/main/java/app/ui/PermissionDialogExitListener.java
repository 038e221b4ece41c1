/*
 * Closes the permission dialog when its exit control is clicked, then leaves the permission screen
 * in one of two ways chosen by the activity's fromBase flag.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.lge.puricarewearable.activity.PermissionActivity;

public class PermissionDialogExitListener implements View.OnClickListener {

    public final PermissionActivity activity;
    public final Dialog dialog;

    public PermissionDialogExitListener(PermissionActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // The dialog is dismissed before the activity finishes, so its window is not left attached
        // to a finishing activity.
        dialog.dismiss();

        // When true, finishAffinity closes this activity and those below it in the task that share
        // its affinity. Otherwise only this activity ends, and its caller receives
        // RESULT_CANCELED.
        if (activity.fromBase) {
            activity.finishAffinity();
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
