/*
 * Shows the name of the device passed as "device_bean" and offers three actions: edit it, open its
 * filter screen, or delete it after a confirm dialog. Only the edit screen is started for a
 * result. When it returns OK with an intent, the device it sends back replaces the held one and
 * the shown name is refreshed. Later edit and filter launches pass the held device, so they get
 * the updated copy.
 */
package com.lge.puricarewearable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

import app.data.model.Device;
import app.dialog.MessageDialog;
import app.ui.BaseActivity;
import app.ui.MaskInfoDeleteListener;

/**
 * 마스크 정보 화면 (action MASK_INFO): 이름 변경, 필터 이력, 삭제
 */
public class MaskInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult matches this code to recognise a return from the edit screen.
     */
    public static final int REQUEST_MASK_EDIT = 1;

    public AppCompatButton backButton;
    public AppCompatTextView titleView;
    public AppCompatTextView nameView;
    public Device device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_info);

        // The launcher must supply a Device here, since its nickname is read a few lines below.
        device = getIntent().getParcelableExtra("device_bean");

        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.appbar_title);
        titleView.setText(getResources().getString(R.string.str_main_menu_1));
        nameView = findViewById(R.id.tv_mask_name);
        nameView.setText(device.nickname);

        findViewById(R.id.btn_mask_edit).setOnClickListener(this);
        findViewById(R.id.btn_mask_filter).setOnClickListener(this);
        findViewById(R.id.btn_mask_delete).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or a result without an intent leaves the held device and the shown name
        // unchanged.
        if (requestCode == REQUEST_MASK_EDIT && resultCode == RESULT_OK && data != null) {
            device = data.getParcelableExtra("device_bean");
            nameView.setText(device.nickname);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appbar_btn_back:
                finish();
                break;
            case R.id.btn_mask_edit:
                Intent editIntent = new Intent(this, MaskEditActivity.class);
                editIntent.putExtra("device_bean", device);
                startActivityForResult(editIntent, REQUEST_MASK_EDIT);
                break;
            case R.id.btn_mask_filter:
                Intent filterIntent = new Intent(this, MaskFilterActivity.class);
                filterIntent.putExtra("device_bean", device);
                startActivity(filterIntent);
                break;
            case R.id.btn_mask_delete:
                MessageDialog msgDialog = new MessageDialog();
                Bundle argument = new Bundle();
                argument.putString("dialog_msg", getResources().getString(R.string.str_menu_mask_delete_msg));
                msgDialog.setArguments(argument);
                // The dialog reports its result to this listener, which is given the activity;
                // what confirming does is left to the listener.
                msgDialog.resultListener = new MaskInfoDeleteListener(this);
                msgDialog.show(getSupportFragmentManager(), "msg_dialog");
                break;
        }
    }
}
