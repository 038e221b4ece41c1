/*
 * Opens this app's page in the system app-details settings when the view is clicked. The page is
 * started for a result with request code 1, so the result returns to the held PermissionActivity.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.lge.puricarewearable.activity.PermissionActivity;

public class AppSettingsClickListener implements View.OnClickListener {

    public final PermissionActivity activity;

    public AppSettingsClickListener(PermissionActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {

        try {
            // The data URI is "package:" plus this app's package name, for example
            // package:com.example.app. ACTION_APPLICATION_DETAILS_SETTINGS uses it to pick which
            // app's page to show.
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName())), 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // If no activity can handle the intent, the stack trace is printed and the permission
            // activity closes rather than waiting for a result that will never come.
            activity.finish();
        }
    }

}
