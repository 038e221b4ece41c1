/*
 * Shows an information screen with one confirm button. Confirming sets
 * first_step_puricare_mask_guide to true in the shared AppPreferences, returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.lge.puricarewearable.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.lge.puricarewearable.R;

import app.ui.BaseActivity;
import app.settings.AppPreferences;

public class PuriCareInfoActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatButton confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puricare_info);

        confirmButton = (AppCompatButton) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_confirm) {
            AppPreferences mPrefs = AppPreferences.getInstance();
            SharedPreferences.Editor editor = mPrefs.prefs.edit();
            editor.putBoolean("first_step_puricare_mask_guide", true);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so later reads see the flag even though the activity finishes right
            // away.
            editor.apply();

            setResult(Activity.RESULT_OK);
            finish();
        }

    }


}
