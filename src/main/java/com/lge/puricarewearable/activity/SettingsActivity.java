/*
 * Shows the settings screen: an app bar with a back button and a fixed title, alarm and language
 * rows, and a version label. All clicks go through one onClick switch. The alarm row starts its
 * screen without waiting for a result. The language row is started for a result under request code
 * 201, which onActivityResult matches to pass a success back to whatever opened settings.
 */
package com.lge.puricarewearable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

import app.ui.BaseActivity;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatButton backButton;
    public AppCompatTextView titleText;
    public RelativeLayout alarmButton;
    public RelativeLayout languageButton;
    public AppCompatTextView versionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.appbar_title);
        titleText.setText(getResources().getString(R.string.str_main_menu_2));
        alarmButton = findViewById(R.id.btn_alarm);
        alarmButton.setOnClickListener(this);
        languageButton = findViewById(R.id.btn_language);
        languageButton.setOnClickListener(this);

        versionText = findViewById(R.id.tv_version);
        // The version label is a literal, so it has to be edited by hand to follow the build.
        versionText.setText("1.91");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appbar_btn_back:
                finish();
                break;
            case R.id.btn_alarm: {
                Intent intent = new Intent("com.lge.puricarewearable.action.ALARM");
                // Setting the package limits the implicit action to activities inside this app.
                intent.setPackage("com.lge.puricarewearable");
                startActivity(intent);
            }
            break;
            case R.id.btn_language: {
                Intent intent = new Intent("com.lge.puricarewearable.action.LANGUAGE");
                intent.setPackage("com.lge.puricarewearable");
                // Request code 201 must match the case in onActivityResult, or the language result
                // is ignored.
                startActivityForResult(intent, 201);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 201:
                // Any other result code, including the default cancel, leaves settings open.
                if (resultCode == RESULT_OK) {
                    // Forwarding RESULT_OK and closing tells the screen that opened settings that
                    // the language screen reported success.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
