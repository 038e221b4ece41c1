/*
 * A settings screen with three toggle buttons, for monitoring, filter and connection
 * notifications, each mirroring a stored boolean preference. onCreate sets each button's selected
 * state from the stored value, and onClick flips a button and writes its new state straight back,
 * so the button and the preference stay in step. The app-bar back button closes the screen.
 */
package com.lge.puricarewearable.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

import app.settings.AppPreferences;
import app.ui.BaseActivity;
import app.util.Analytics;

public class SettingsAlarmActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatButton backButton;
    public AppCompatTextView titleText;
    public AppCompatButton monitoringButton;
    public AppCompatButton filterButton;
    public AppCompatButton connectedButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_alarm);

        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.appbar_title);
        titleText.setText(getResources().getString(R.string.str_menu_settings_alarm));

        monitoringButton = findViewById(R.id.btn_monitoring);
        monitoringButton.setOnClickListener(this);
        filterButton = findViewById(R.id.btn_filter);
        filterButton.setOnClickListener(this);
        connectedButton = findViewById(R.id.btn_connected);
        connectedButton.setOnClickListener(this);
        // The filter state is read through the preferences helper. Monitoring and connected fall
        // back to true when nothing has been stored yet, so on a fresh install both buttons start
        // selected.
        filterButton.setSelected(AppPreferences.getInstance().isNotificationFilter());
        monitoringButton.setSelected(AppPreferences.getInstance().prefs.getBoolean("notification_monitoring", true));
        connectedButton.setSelected(AppPreferences.getInstance().prefs.getBoolean("notification_connected", true));

        Analytics.getInstance().logPageView("03.05.04.01.00.00");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appbar_btn_back:
                finish();
                break;
            case R.id.btn_monitoring:
                // Flip the button first, then store its new selected state; the stored value is
                // always read back from the button, so the two cannot disagree. apply() writes the
                // change asynchronously.
                monitoringButton.setSelected(!monitoringButton.isSelected());
                AppPreferences.getInstance().prefs.edit().putBoolean("notification_monitoring", monitoringButton.isSelected()).apply();
                break;
            case R.id.btn_filter:
                // The same toggle-then-store step as above, under the "notification_filter" key.
                filterButton.setSelected(!filterButton.isSelected());
                AppPreferences.getInstance().prefs.edit().putBoolean("notification_filter", filterButton.isSelected()).apply();
                break;
            case R.id.btn_connected:
                // The same toggle-then-store step, under the "notification_connected" key, which
                // onCreate also reads.
                connectedButton.setSelected(!connectedButton.isSelected());
                AppPreferences.getInstance().prefs.edit().putBoolean("notification_connected", connectedButton.isSelected()).apply();
                break;
        }
    }
}
