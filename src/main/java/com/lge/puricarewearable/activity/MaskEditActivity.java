/*
 * Renames a mask device received as a parcelable "device_bean" extra. onCreate sets system bar
 * flags by orientation and API level and finishes if the device is missing. It then binds the
 * views and pre-fills the name. onTextChanged and onFocusChange apply the same styling rule: a
 * non-blank name highlights the field and enables confirm, and any text at all shows the clear
 * button. saveName writes the nickname to the DEVICES row with the device's address and shows a
 * completion dialog tagged "confirm_dialog". Back, hardware back and cancel all show a
 * confirmation dialog tagged "msg_dialog". Both tags are looked up when the activity is recreated,
 * so each dialog can be rebuilt with a listener bound to the new instance.
 */
package com.lge.puricarewearable.activity;

import android.content.ContentValues;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

import app.ui.MaskEditSaveListener;
import app.ui.MaskEditCloseListener;
import app.ui.BaseActivity;
import app.dialog.MessageDialog;
import app.dialog.ConfirmDialog;
import app.util.Analytics;
import app.util.ToastUtil;
import app.database.DeviceDatabase;
import app.data.model.Device;

public class MaskEditActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    public AppCompatButton backButton;
    public AppCompatTextView titleView;
    public AppCompatTextView descView;
    public AppCompatEditText nameEdit;
    public AppCompatImageButton clearButton;
    public AppCompatButton cancelButton;
    public AppCompatButton confirmButton;
    /**
     * The device being renamed. Its in-memory nickname changes only after the database update
     * reports at least one row.
     */
    public Device device;

    public MaskEditActivity() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape hides the status bar. Portrait shows it. On API 23 and later, both cases also
        // request dark status bar icons, since SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from
        // that level.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        this.setContentView(R.layout.activity_mask_edit);

        this.device = this.getIntent().getParcelableExtra("device_bean");
        // Without a device, the activity finishes and returns before any view is bound, so no
        // listener or field below is set up.
        if (this.device == null) {
            this.finish();
            ToastUtil.showToast(this.getBaseContext(), "잘못된 접근입니다.");
            return;
        }

        this.backButton = (AppCompatButton) this.findViewById(R.id.appbar_btn_back);
        this.backButton.setOnClickListener(this);
        this.titleView = (AppCompatTextView) this.findViewById(R.id.appbar_title);
        this.descView = (AppCompatTextView) this.findViewById(R.id.tv_desc);
        this.nameEdit = (AppCompatEditText) this.findViewById(R.id.ed_name);
        this.nameEdit.addTextChangedListener(this);
        this.nameEdit.setOnFocusChangeListener(this);
        this.clearButton = (AppCompatImageButton) this.findViewById(R.id.ed_clear);
        this.clearButton.setOnClickListener(this);
        this.cancelButton = (AppCompatButton) this.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);
        this.confirmButton = (AppCompatButton) this.findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);
        this.titleView.setText(this.getResources().getString(R.string.str_menu_mask_edit_title));
        this.descView.setText(this.getResources().getString(R.string.str_menu_mask_edit_desc));
        // The text watcher is already attached, so this setText fires onTextChanged, and the
        // initial field styling and confirm enabled state follow the existing nickname.
        this.nameEdit.setText(device.nickname);
        this.nameEdit.requestFocus();
        this.clearButton.setVisibility(View.VISIBLE);

        // Sets the confirm button colors after the setText-triggered styling, without touching its
        // enabled state.
        this.confirmButton.setBackgroundResource(R.drawable.btn_radius_16_color_3d5266);
        this.confirmButton.setTextColor(this.getResources().getColor(R.color.colorWhite));

        // After recreation, the restored completion dialog still holds a listener from the old
        // instance. It is dismissed and saveName runs again, which updates the row once more and
        // shows a new dialog bound to this activity.
        ConfirmDialog confirmDialog = (ConfirmDialog)this.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            this.saveName();
        }

        // A restored cancel dialog is likewise replaced by a fresh one, so its
        // MaskEditCloseListener refers to this activity.
        MessageDialog msgDialog = (MessageDialog)this.getSupportFragmentManager().findFragmentByTag("msg_dialog");
        if (msgDialog != null) {
            msgDialog.dismiss();
            this.showCancelDialog();
        }

        Analytics.getInstance().logEvent("03.05.01.03.01.00");
    }

    /**
     * Back never finishes directly; closing is left to the listener on the cancel dialog.
     */
    public void onBackPressed() {
        this.showCancelDialog();
    }

    public final void showCancelDialog() {
        MessageDialog msgDialog = new MessageDialog();
        Bundle argument = new Bundle();
        argument.putString("dialog_msg", this.getResources().getString(R.string.str_menu_mask_edit_cancel_msg));
        msgDialog.setArguments(argument);
        msgDialog.resultListener = new MaskEditCloseListener(this);
        // The tag must match the lookup in onCreate for the dialog to be rebuilt after recreation.
        msgDialog.show(this.getSupportFragmentManager(), "msg_dialog");
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Enabling uses the trimmed text, but the clear button uses the raw length. For example, "  "
     * disables confirm yet still shows the clear button.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int confirmBackgroundResId = 0, confirmTextColorResId = 0;
        if (s.toString().trim().length() > 0) {
            this.nameEdit.setBackgroundResource(R.drawable.bg_radius_16_color_00a2c2);
            this.nameEdit.setElevation(10.0F);
            confirmBackgroundResId = R.drawable.btn_radius_16_color_3d5266;
            confirmTextColorResId = R.color.colorWhite;
            this.confirmButton.setEnabled(true);
        } else {
            this.nameEdit.setBackgroundResource(R.drawable.bg_radius_16_color_fff);
            this.nameEdit.setElevation(0.0F);
            confirmBackgroundResId = R.drawable.btn_radius_16_color_e6ebf2;
            confirmTextColorResId = R.color.color_061626;
            this.confirmButton.setEnabled(false);
        }

        this.confirmButton.setBackgroundResource(confirmBackgroundResId);
        this.confirmButton.setTextColor(this.getResources().getColor(confirmTextColorResId));

        if (s.length() > 0) {
            this.clearButton.setVisibility(View.VISIBLE);
            this.clearButton.setElevation(10.0F);
        } else {
            this.clearButton.setVisibility(View.INVISIBLE);
            this.clearButton.setElevation(0.0F);
        }

    }

    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // The app bar back button and the cancel button share the same confirmation path as
            // hardware back.
            case R.id.appbar_btn_back:
            case R.id.btn_cancel:
                this.showCancelDialog();
                return;
            case R.id.btn_confirm:
                this.saveName();
                return;
            case R.id.ed_clear:
                // Clearing fires onTextChanged with an empty sequence, which disables confirm and
                // hides the clear button.
                this.nameEdit.setText("");
                return;
            default:
                return;
        }
    }

    /**
     * The empty check uses the untrimmed text. Whitespace-only names are held back in the normal
     * flow only because the confirm button is disabled for them.
     */
    public final void saveName() {
        String name = this.nameEdit.getText().toString();
        if (name != null && !"".equals(name)) {
            DeviceDatabase dbManager = DeviceDatabase.getInstance(this.getApplicationContext());
            String[] whereArgs = {this.device.address};
            ContentValues values = new ContentValues();
            values.put("nickname", name);
            // update returns the number of changed rows, which is 0 when no DEVICES row has this
            // address; that case shows the failure toast.
            int updateRow = dbManager.getDatabase().update("DEVICES", values, "address=?", whereArgs);
            if (updateRow > 0) {
                this.device.nickname = name;
                ConfirmDialog confirmDialog = new ConfirmDialog();
                Bundle argument = new Bundle();
                argument.putString("dialog_msg", this.getResources().getString(R.string.str_menu_mask_edit_complete));
                confirmDialog.setArguments(argument);
                confirmDialog.resultListener = new MaskEditSaveListener(this);
                // Shown under "confirm_dialog" so onCreate can find it after recreation.
                // MaskEditSaveListener handles what happens after confirmation.
                confirmDialog.show(this.getSupportFragmentManager(), "confirm_dialog");
            } else {
                ToastUtil.showToastResource(this.getBaseContext(), R.string.str_toast_device_name_change_failed);
            }
        } else {
            ToastUtil.showToastResource(this.getBaseContext(), R.string.str_toast_insert_device_name);
            // Returns focus to the field so the user can type a name straight away.
            this.nameEdit.requestFocus();
        }

    }

    /**
     * Repeats the onTextChanged rule from the field's current text whenever focus is gained or
     * lost. The view and hasFocus arguments are not consulted.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        int confirmBackgroundResId = 0, confirmTextColorResId = 0;
        if (this.nameEdit.getText() != null) {
            String text = this.nameEdit.getText().toString();
            if (text.trim().length() > 0) {
                this.nameEdit.setBackgroundResource(R.drawable.bg_radius_16_color_00a2c2);
                this.nameEdit.setElevation(10.0F);
                confirmBackgroundResId = R.drawable.btn_radius_16_color_3d5266;
                confirmTextColorResId = R.color.colorWhite;
                this.confirmButton.setEnabled(true);
            } else {
                this.nameEdit.setBackgroundResource(R.drawable.bg_radius_16_color_fff);
                this.nameEdit.setElevation(0.0F);

                confirmBackgroundResId = R.drawable.btn_radius_16_color_e6ebf2;
                confirmTextColorResId = R.color.color_061626;
                this.confirmButton.setEnabled(false);
            }

            this.confirmButton.setBackgroundResource(confirmBackgroundResId);
            this.confirmButton.setTextColor(this.getResources().getColor(confirmTextColorResId));
            if (text.length() > 0) {
                this.clearButton.setVisibility(View.VISIBLE);
                this.clearButton.setElevation(10.0F);
            } else {
                this.clearButton.setVisibility(View.INVISIBLE);
                this.clearButton.setElevation(0.0F);
            }
        }

    }
}
