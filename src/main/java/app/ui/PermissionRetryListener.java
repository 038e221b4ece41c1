/*
 * Handles a retry click on the permission dialog by closing the dialog and asking the activity to
 * request permissions again.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.lge.puricarewearable.activity.PermissionActivity;

public class PermissionRetryListener implements View.OnClickListener {

    public final PermissionActivity activity;
    public final Dialog dialog;

    public PermissionRetryListener(PermissionActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The old dialog is closed before the request runs again.
        dialog.dismiss();

        activity.requestPermissions();
    }
}
