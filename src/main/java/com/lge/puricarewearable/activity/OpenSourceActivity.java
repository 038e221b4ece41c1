/*
 * Shows the open-source licence layout under the app bar, titled with str_main_menu_4. The back
 * button is the only click it handles, and it closes the screen.
 */
package com.lge.puricarewearable.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

import app.ui.BaseActivity;

/**
 * 오픈소스 라이선스 화면
 */
public class OpenSourceActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatButton backButton;
    public AppCompatTextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_source);

        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.appbar_title);
        titleView.setText(getResources().getString(R.string.str_main_menu_4));
    }

    @Override
    public void onClick(View v) {
        // Back is the only case. Any other view later given this listener is ignored until a case
        // is added for its id.
        switch (v.getId()) {
            case R.id.appbar_btn_back:
                finish();
                break;
        }
    }
}
