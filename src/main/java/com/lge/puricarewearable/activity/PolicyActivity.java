/*
 * Shows a menu screen with a back button, a title and three policy entries. Tapping an entry opens
 * the policy detail screen through an intent limited to this package, carrying the entry's index
 * as policy_type. Back closes the screen. The entries are found by building resource names at
 * runtime, so the layout must hold ids named btn_0 to btn_2.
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

public class PolicyActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout[] policyButtons;
    public AppCompatButton backButton;
    public AppCompatTextView titleView;

    public PolicyActivity() {
        // The array length sets how many btn_N ids onCreate looks up, and it matches the three
        // entry cases in onClick.
        policyButtons = new RelativeLayout[3];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        backButton = (AppCompatButton) findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);

        titleView = (AppCompatTextView) findViewById(R.id.appbar_title);
        titleView.setText(getResources().getString(R.string.str_main_menu_3_appbar));

        for (int i = 0; i < policyButtons.length; i++) {
            // getIdentifier turns a name such as "btn_1" into its id and returns 0 when no such id
            // exists. In that case findViewById gives null and the next line throws.
            policyButtons[i] = (RelativeLayout) findViewById(getResources().getIdentifier(
                    "btn_" + i, "id", getPackageName()));
            policyButtons[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_0:
            case R.id.btn_1:
            case R.id.btn_2:
                // The index comes from the view's tag, not its id, so each entry's tag must hold a
                // decimal string. For example, tag "2" sends policy_type 2.
                int idx = Integer.parseInt((String)v.getTag());
                Intent intent = new Intent("com.lge.puricarewearable.action.POLICY_DETAIL");
                intent.setPackage("com.lge.puricarewearable");

                intent.putExtra("policy_type", idx);
                startActivity(intent);

                break;
            case R.id.appbar_btn_back:
                finish();
                break;
        }
    }
}
