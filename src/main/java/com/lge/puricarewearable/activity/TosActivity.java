/*
 * A terms-of-service screen with four check options: index 0 is an "agree to all" switch and
 * indexes 1 to 3 are single terms. agreedStates and optionIcons share these indexes and must be
 * updated together. Tapping an unchecked term opens its detail screen for result, and the term is
 * checked only when that screen returns OK. Confirm goes ahead only once term 1 is agreed; it
 * stores the acceptance flag with a timestamp and returns RESULT_OK. Back never leaves directly;
 * it asks for confirmation in a dialog.
 */
package com.lge.puricarewearable.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lge.puricarewearable.R;

import app.dialog.MessageDialog;
import app.settings.AppPreferences;
import app.ui.BaseActivity;
import app.ui.TosAcceptListener;
import app.util.Analytics;

import java.util.ArrayList;

public class TosActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatButton backButton;
    public AppCompatTextView titleText;
    public AppCompatTextView messageText;
    /**
     * Both arrays hold four slots, indexed like agreedStates, with slot 0 for the agree-to-all
     * option.
     */
    public ConstraintLayout[] optionLayouts = new ConstraintLayout[4];
    public AppCompatImageView[] optionIcons = new AppCompatImageView[4];
    /**
     * Holds one entry per option. onCreate fills it with false, and every get and set relies on
     * those four entries being there.
     */
    public ArrayList<Boolean> agreedStates = new ArrayList<>();
    public AppCompatButton confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toa);

        backButton = findViewById(R.id.appbar_btn_back);
        // The app-bar back button is hidden, so leaving normally goes through onBackPressed.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.appbar_title);
        titleText.setText(R.string.str_tos_title);
        messageText = findViewById(R.id.tv_tos_msg);
        messageText.setText(Html.fromHtml(getResources().getString(R.string.str_tos_msg)));

        for (int i = 0; i < 4; i++) {
            // Views are found by name, "btn_0" to "btn_3" and "image_0" to "image_3", so the
            // layout must define all eight ids for the next calls to find a view.
            int optionId = getResources().getIdentifier("btn_" + i, "id", getPackageName());
            optionLayouts[i] = findViewById(optionId);
            optionLayouts[i].setOnClickListener(this);
            int optionIconId = getResources().getIdentifier("image_" + i, "id", getPackageName());
            optionIcons[i] = findViewById(optionIconId);
            agreedStates.add(Boolean.FALSE);
        }

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        Analytics.getInstance().logPageView("03.05.05.00.00.00");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appbar_btn_back:
                onBackPressed();
                break;
            case R.id.btn_0:
            case R.id.btn_1:
            case R.id.btn_2:
            case R.id.btn_3:
                // The inner switch separates the agree-to-all option from the single terms.
                switch (v.getId()) {
                    case R.id.btn_0:
                        // Agree-to-all works as a toggle: when it is checked, all four options are
                        // cleared and confirm gets the grey look; otherwise all four are checked
                        // and confirm gets the active look.
                        if (agreedStates.get(0)) {
                            for (int i = 0; i < 4; i++) {
                                optionIcons[i].setBackgroundResource(R.drawable.btn_check_off);
                                agreedStates.set(i, false);
                            }
                            confirmButton.setBackgroundResource(R.drawable.bg_radius_16_color_e6ebf2);
                            confirmButton.setTextColor(getResources().getColor(R.color.color_061626));
                        } else {
                            for (int i = 0; i < 4; i++) {
                                optionIcons[i].setBackgroundResource(R.drawable.btn_check_on);
                                agreedStates.set(i, true);
                            }
                            confirmButton.setBackgroundResource(R.drawable.btn_radius_16_color_3d5266);
                            confirmButton.setTextColor(getResources().getColor(R.color.colorWhite));
                        }
                        break;
                    case R.id.btn_1:
                    case R.id.btn_2:
                    case R.id.btn_3:
                        // The term index comes from the view's string tag, for example "2" for
                        // btn_2. A missing or non-numeric tag makes parseInt throw.
                        int index = Integer.parseInt((String) v.getTag());
                        // Unchecking a term also clears agree-to-all, since the options are no
                        // longer all agreed. Checking never happens here; it waits for the detail
                        // screen's result.
                        if (agreedStates.get(index)) {
                            agreedStates.set(0, false);
                            optionIcons[0].setBackgroundResource(R.drawable.btn_check_off);

                            agreedStates.set(index, false);
                            optionIcons[index].setBackgroundResource(R.drawable.btn_check_off);
                        } else {
                            Intent intent = new Intent("com.lge.puricarewearable.action.TOS_DETAIL");
                            intent.setPackage("com.lge.puricarewearable");
                            intent.putExtra("tos_type", index);
                            startActivityForResult(intent, 205);
                        }

                        // This also runs after the detail screen is launched, when no state has
                        // changed yet; it then just repaints from the current states.
                        updateConfirmState();
                        break;
                }
                break;
            case R.id.btn_confirm:
                // Only term 1 is required; terms 2 and 3 are optional. While term 1 is unchecked,
                // tapping confirm does nothing.
                if (agreedStates.get(1)) {
                    SharedPreferences.Editor prefs = AppPreferences.getInstance().prefs.edit();
                    prefs.putBoolean("first_step_agree_term", true);
                    // The acceptance time is stored as epoch milliseconds.
                    prefs.putLong("first_step_agree_term_date", System.currentTimeMillis());
                    prefs.apply();

                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Repaints agree-to-all and confirm from terms 1 to 3. Example: with terms 1 and 3 agreed and
     * term 2 not, the second branch runs, so confirm looks active and agree-to-all is left as it
     * was.
     */
    public final void updateConfirmState() {

        if (agreedStates.get(1) && agreedStates.get(2) && agreedStates.get(3)) {
            optionIcons[0].setBackgroundResource(R.drawable.btn_check_on);
            confirmButton.setBackgroundResource(R.drawable.btn_radius_16_color_3d5266);
            confirmButton.setTextColor(getResources().getColor(R.color.colorWhite));
            agreedStates.set(0, true);
        } else if (agreedStates.get(1)) {
            confirmButton.setBackgroundResource(R.drawable.btn_radius_16_color_3d5266);
            confirmButton.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            optionIcons[0].setBackgroundResource(R.drawable.btn_check_off);
            confirmButton.setBackgroundResource(R.drawable.bg_radius_16_color_e6ebf2);
            confirmButton.setTextColor(getResources().getColor(R.color.color_061626));
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog shows the cancel message, and TosAcceptListener, given this activity, handles
        // the user's answer.
        MessageDialog dialog = new MessageDialog();
        Bundle data = new Bundle();
        data.putString("dialog_msg", getResources().getString(R.string.str_tos_cancel_msg));
        dialog.setArguments(data);
        dialog.resultListener = new TosAcceptListener(TosActivity.this);
        dialog.show(getSupportFragmentManager(), "confirm_dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen that end OK are handled. The returned "tos_type"
        // picks which term to check, so data must be present and carry that extra.
        if (requestCode == 205 && resultCode == RESULT_OK) {
            int type = data.getExtras().getInt("tos_type");
            agreedStates.set(type, true);
            optionIcons[type].setBackgroundResource(R.drawable.btn_check_on);

            updateConfirmState();
        }
    }
}
