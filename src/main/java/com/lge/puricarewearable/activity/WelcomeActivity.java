/*
 * The first-run onboarding hub. launchNextStep checks stored flags in a fixed order (permissions,
 * mask guide, device registration, terms) and opens the first unfinished step for result. Each OK
 * result calls launchNextStep again, which chains the steps. Once every flag is set, it opens the
 * home screen and finishes. onCreate first closes every other activity in the app's stack, and the
 * language button opens a picker; an OK result from it recreates this screen.
 */
package com.lge.puricarewearable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.lge.puricarewearable.R;

import app.ble3.ActivityStack;
import app.settings.AppPreferences;
import app.ui.BaseActivity;
import app.util.Analytics;
import common.util.AppUtils;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    public AppCompatButton languageButton;
    public AppCompatButton beginButton;
    public String[] languageNames;
    public String[] languageValues;
    /**
     * Set from the registration step's result and passed on to the home screen.
     */
    public String connectedAddress;

    public final void launchNextStep() {
        Intent intent;
        int requestCode;

        // The order of these checks sets the order of the steps; each branch depends on the
        // earlier flags already being set.
        boolean isPermissionGranted = AppPreferences.getInstance().prefs.getBoolean("first_step_permission", false);
        if (!isPermissionGranted) {
            intent = new Intent("com.lge.puricarewearable.action.PERMISSION");
            intent.putExtra("EXTRA_PERMISSIONS", AppUtils.getRequiredPermissions());
            intent.setPackage("com.lge.puricarewearable");
            requestCode = 202;
        } else if (!AppPreferences.getInstance().prefs.getBoolean("first_step_puricare_mask_guide", false)) {
            intent = new Intent("com.lge.puricarewearable.action.PURICAREINFO");
            intent.setPackage("com.lge.puricarewearable");
            requestCode = 203;
        } else if (!AppPreferences.getInstance().prefs.getBoolean("first_step_regist_device", false)) {
            intent = new Intent("com.lge.puricarewearable.action.RESISTER");
            intent.putExtra("from_welcome_page", true);
            intent.setPackage("com.lge.puricarewearable");
            requestCode = 209;
        } else if (!AppPreferences.getInstance().prefs.getBoolean("first_step_agree_term", false)) {
            intent = new Intent("com.lge.puricarewearable.action.TOS");
            intent.setPackage("com.lge.puricarewearable");
            requestCode = 204;
        } else {
            // Every step is done, so the home screen opens, with the registered device address if
            // registration returned one. finish() keeps Back from returning here.
            Intent actionIntent = new Intent("com.lge.puricarewearable.action.INFO_HOME");
            actionIntent.setPackage("com.lge.puricarewearable");
            if (connectedAddress != null) {
                actionIntent.putExtra("device_address", connectedAddress);
            }
            startActivity(actionIntent);
            finish();
            return;
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        languageNames = getResources().getStringArray(R.array.array_language_name);
        languageValues = getResources().getStringArray(R.array.array_language_value);

        ActivityStack stack = ActivityStack.getInstance();
        int count = stack.activities.size();
        // The loop runs from the top of the stack down and finishes every activity whose class
        // differs from this one, so only welcome screens are left.
        for (int i = count - 1; i >= 0; --i) {
            if (!stack.activities.get(i).getClass().equals(getClass())) {
                stack.activities.get(i).finish();
            }
        }

        setContentView(R.layout.activity_intro);

        languageButton = findViewById(R.id.btn_language);
        languageButton.setOnClickListener(this);
        beginButton = findViewById(R.id.btn_begin);
        beginButton.setOnClickListener(this);

        // Record the app page entry with a timestamp
        Analytics analytics = Analytics.getInstance();
        // The entry event is logged only when Analytics has a context. The event is "app_page"
        // followed by separators and the formatted current time.
        if (analytics.context != null) {
            analytics.logEvent(analytics.newEventBuilder().append("app_page").append("_").append("_").append("_")
                    .append(Analytics.dateFormat.format(System.currentTimeMillis())).toString());
        }

        // Finds the current language code in the values array and shows the name at the same
        // index. The two resource arrays must be in the same order; if nothing matches, the button
        // keeps its layout text.
        for (int i = 0; i < languageValues.length; i++) {
            if (languageValues[i].equals(AppUtils.getLanguage(this))) {
                languageButton.setText(languageNames[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_language:
                Intent intent = new Intent("com.lge.puricarewearable.action.WELCOME_LANGUAGE");
                intent.setPackage("com.lge.puricarewearable");
                startActivityForResult(intent, 301);
                break;
            case R.id.btn_begin:
                launchNextStep();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Case 209 has no break on purpose. After the address is stored, it falls through so
            // an OK result moves on to the next step like the others.
            case 209:
                if (resultCode == RESULT_OK) {
                    connectedAddress = data.getStringExtra("connected_device_address");
                }
            case 202:
            case 203:
            case 204:
                if (resultCode == RESULT_OK)
                    launchNextStep();
                break;
            case 301:
                if (resultCode == RESULT_OK) {
                    // Recreating the activity reloads its resources in the newly chosen language.
                    recreate();
                }
                break;
        }
    }
}
