/*
 * Asks the user for the runtime permissions passed in the launching intent, and closes with
 * RESULT_OK once every one is held. onCreate reads the permission array and the FROM_BASE flag,
 * picks which explanation section to show for the Android version, and wires the confirm button to
 * requestPermissions. The answer comes back through onRequestPermissionsResult to
 * handlePermissionResults. That method re-checks each permission with confirmPermission, then
 * either finishes, offers a retry dialog, or offers a dialog that sends the user to app settings
 * and names the denied groups. The first-step-permission preference is cleared on create and set
 * true only on a success path.
 */
package com.lge.puricarewearable.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.puricarewearable.R;

import app.ui.BaseActivity;
import app.ui.PermissionDialogExitListener;
import app.ui.PermissionRetryListener;
import app.ui.AppSettingsClickListener;
import app.ui.PermissionDialogCancelListener;
import app.settings.AppPreferences;
import common.util.AppUtils;
import app.util.Logger;

public class PermissionActivity extends BaseActivity implements View.OnClickListener {

    public final String tag = getClass().getSimpleName();
    /**
     * Result returned on back press when the activity was not opened from the base flow.
     */
    public static final int DEFAULT_RESULT = RESULT_CANCELED;

    /**
     * Read from FROM_BASE only when EXTRA_PERMISSIONS is present; it decides whether back closes
     * the whole task.
     */
    public boolean fromBase = false;

    @BindView(R.id.permission_space)
    public LinearLayout spaceLayout;
    @BindView(R.id.permission_nearby)
    public LinearLayout nearbyLayout;

    public AppCompatButton confirmButton;

    /**
     * Empty when there is no intent, null when the intent lacks EXTRA_PERMISSIONS; in both cases
     * requestPermissions only logs a warning.
     */
    public String[] permissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        // Cleared first so the flag reads true only after this activity reaches one of its success
        // paths.
        AppPreferences.getInstance().setFirstStepPermission(false);

        final Intent intent = getIntent();
        if (intent == null) {
            permissions = new String[0];
        } else {
            permissions = intent.getStringArrayExtra("EXTRA_PERMISSIONS");
            if (permissions != null) {
                fromBase = intent.getBooleanExtra("FROM_BASE", false);
            }
        }
        // Must run before the layouts are used, because spaceLayout and nearbyLayout stay null
        // until bound.
        ButterKnife.bind(this);
        // On S and later the space section is hidden and the nearby section shown; on earlier
        // versions only the nearby section is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12 and above
            spaceLayout.setVisibility(View.GONE);
            nearbyLayout.setVisibility(View.VISIBLE);
        } else {
            nearbyLayout.setVisibility(View.GONE);
        }
        confirmButton = (AppCompatButton) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void attachBaseContext(Context base) {
        // The language from AppUtils is applied to the base context, so resources this activity
        // loads resolve in that locale.
        super.attachBaseContext(AppUtils.wrapContext(base, AppUtils.getLanguage(base)));
        Logger.d(tag, "attachBaseContext");
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.btn_confirm) {
            requestPermissions();
        }
    }

    /**
     * Request code 202 must match the check in onRequestPermissionsResult, otherwise the answer is
     * ignored.
     */
    public final void requestPermissions() {
        final String[] pendingPermissions = permissions;
        if (pendingPermissions != null && pendingPermissions.length != 0) {
            ActivityCompat.requestPermissions(this, pendingPermissions, 202);
        } else {
            Logger.w(tag, "permissions is null");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        final int allowType = 1;
        // Only request code 1 is handled: if everything is held now, the flag is set and the
        // activity finishes OK; otherwise the system prompt is shown again.
        if (requestCode == allowType) {
            if (AppUtils.hasPermissions(getApplicationContext(), permissions)) {
                AppPreferences.getInstance().setFirstStepPermission(true);

                setResult(Activity.RESULT_OK);
                finish();
            } else {
                requestPermissions();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] checkPermission,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, checkPermission, grantResults);

        // An empty array means the request was interrupted, so no dialog is shown for it.
        if (requestCode == 202 && checkPermission.length != 0) {
            handlePermissionResults(checkPermission);
        }
    }


    /**
     * Resolves a permission to the label of its group through PackageManager. If the group is
     * UNDEFINED, the four listed permissions are given their platform group, and any other
     * permission gets a null group. For example, BLUETOOTH_SCAN reported as UNDEFINED resolves to
     * the NEARBY_DEVICES label. Returns null when the name is not found.
     */
    public final CharSequence getPermissionLabel(String permission) {
        final PackageManager pm = getPackageManager();
        try {
            final PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // Permissions without a declared group are mapped to their platform group
            if ("android.permission-group.UNDEFINED".equals(info.group)) {
                String group = null;
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        group = Manifest.permission_group.LOCATION;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        group = Manifest.permission_group.STORAGE;
                        break;
                    case Manifest.permission.BLUETOOTH_SCAN:
                    case Manifest.permission.BLUETOOTH_CONNECT:
                        group = Manifest.permission_group.NEARBY_DEVICES;
                        break;
                }
                info.group = group;
            }
            PermissionGroupInfo pgInfo = pm.getPermissionGroupInfo(info.group, 0);
            return pgInfo.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Below M every permission counts as granted. On Xiaomi devices the app-op is checked as well:
     * a permission with no op counts as granted, an op that is not MODE_ALLOWED counts as denied
     * even if the runtime grant exists, and otherwise the runtime grant decides.
     */
    private boolean confirmPermission(@NonNull String perm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ("XIAOMI".equalsIgnoreCase(Build.MANUFACTURER)) {
                String op = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    op = AppOpsManager.permissionToOp(perm);
                }
                if (TextUtils.isEmpty(op)) return true;
                AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                // noteOpNoThrow records a use of the op as well as returning its mode.
                int result = aom.noteOpNoThrow(op, android.os.Process.myUid(), getPackageName());
                if (result != AppOpsManager.MODE_ALLOWED) {
                    return false;
                } else {
                    int selfPermission = ContextCompat.checkSelfPermission(this, perm);
                    return selfPermission == PackageManager.PERMISSION_GRANTED;
                }
            } else {
                int selfPermission = ContextCompat.checkSelfPermission(this, perm);
                return selfPermission == PackageManager.PERMISSION_GRANTED;
            }
        }
        return true;
    }


    /**
     * Collects the group labels of the denied permissions. isPermitted turns false if any
     * permission is denied. needRetry stays true only while every denied permission still allows a
     * rationale. Example: if FINE_LOCATION is denied with rationale true and BLUETOOTH_SCAN is
     * denied with rationale false, the settings dialog lists both groups.
     */
    public final void handlePermissionResults(String[] checkPermission) {
        boolean isPermitted = true;
        boolean needRetry = true;

        StringBuilder strToGetMessage = new StringBuilder();

        for (int i = 0; i < checkPermission.length; i++) {
            boolean granted = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // For Over Android Marshmallow
                granted = confirmPermission(checkPermission[i]);
            }
            if (!granted) {
                // The contains check keeps one label per group, so BLUETOOTH_SCAN and
                // BLUETOOTH_CONNECT appear once together.
                if (!strToGetMessage.toString().contains(getPermissionLabel(checkPermission[i]))) {
                    if (strToGetMessage.length() != 0) {
                        strToGetMessage.append(", ");
                    }
                    strToGetMessage.append(getPermissionLabel(checkPermission[i]));
                }
                isPermitted = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A false rationale after a denial means the system will not prompt again, so
                    // the settings dialog is chosen instead of a retry.
                    boolean shouldShowPermissionRationale = shouldShowRequestPermissionRationale(checkPermission[i]);
                    if (!shouldShowPermissionRationale) {
                        needRetry = false;
                    }
                } else {
                    needRetry = false;
                }
            }
        }

        if (!isPermitted) {
            // In the retry dialog, OK exits through PermissionDialogExitListener and the cancel
            // button is relabelled as retry. Touch-outside and back are disabled, so one of the
            // buttons must be chosen.
            if (needRetry) {
                String message = getResources().getString(R.string.permission_deny_popup_msg_retry);

                Dialog dialog = new Dialog(this);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_pupup);
                dialog.setContentView(R.layout.dialog_premission);

                TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
                dialogContent.setText(message);

                Button btnOK = (Button) dialog.findViewById(R.id.btn_ok);
                btnOK.setOnClickListener(new PermissionDialogExitListener(this, dialog));

                Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancle);
                btnCancel.setText(R.string.permission_retry);
                btnCancel.setOnClickListener(new PermissionRetryListener(this, dialog));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // The denied group labels are filled into the settings message format string.
                String message = String.format(getResources().getString(R.string.permission_deny_popup_msg_go_settings), strToGetMessage.toString());

                Dialog dialog = new Dialog(this);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_pupup);
                dialog.setContentView(R.layout.dialog_premission);

                TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
                dialogContent.setText(message);

                Button btnOK = (Button) dialog.findViewById(R.id.btn_ok);
                btnOK.setText(R.string.permission_settings);
                btnOK.setOnClickListener(new AppSettingsClickListener(this));

                Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancle);
                btnCancel.setOnClickListener(new PermissionDialogCancelListener(this, dialog));

                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else { // SUCCESS
            AppPreferences.getInstance().setFirstStepPermission(true);

            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the same task; otherwise
        // the caller gets DEFAULT_RESULT.
        if (fromBase) {
            finishAffinity();
        } else {
            setResult(DEFAULT_RESULT);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that the intent extra uses.
        outState.putStringArray("EXTRA_PERMISSIONS", permissions);
        super.onSaveInstanceState(outState);
    }
}
