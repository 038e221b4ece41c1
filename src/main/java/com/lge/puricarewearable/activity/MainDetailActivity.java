/*
 * Shows detail statistics for the device whose address arrives in the launching intent's
 * "device_address" extra, and finishes at once with a toast when the extra is missing or empty.
 * Four tab buttons switch between day, week, month and year fragments. Each switch restyles the
 * buttons and calls showTab, which places a new fragment carrying the address in the container. A
 * listener registered on the device's BleDevice resets the view to the first tab whenever a power
 * report arrives, and onDestroy removes it.
 */
package com.lge.puricarewearable.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lge.puricarewearable.R;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.data.event.BleEvent;
import app.device.callback.DeviceEventListener;
import app.mask.DayDetailFragment;
import app.mask.MainDetailYearFragment;
import app.mask.MonthDetailFragment;
import app.mask.WeekDetailFragment;
import app.settings.StateFlags;
import app.ui.BaseActivity;
import app.util.Analytics;
import app.util.ToastUtil;

public class MainDetailActivity extends BaseActivity implements View.OnClickListener {

    // UI 변수 선언 및 초기화
    public AppCompatButton backButton;
    public AppCompatTextView titleView;
    /**
     * Index in this array is the tab position passed to showTab, 0 to 3.
     */
    public AppCompatButton[] tabButtons = new AppCompatButton[4];  // 탭 이동버튼

    // 전역변수 선언
    public String deviceAddress;   // 연결된 디바이스 주소

    public BleDeviceRegistry deviceManager;
    public BleDevice deviceConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_detail);

        deviceAddress = getIntent().getStringExtra("device_address");
        if (deviceAddress == null || "".equals(deviceAddress)) {
            ToastUtil.showToast(getBaseContext(), "잘못된 접근입니다.");
            finish();
            // Returning stops the rest of onCreate, so deviceConnection stays unset on this path.
            return;
        }

        // 상단 백버튼
        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);

        // 타이틀
        titleView = findViewById(R.id.appbar_title);
        titleView.setText(R.string.str_main_detail_view);

        // 상단 탭 이동버튼 등록 ( 1일 / 일주간 / 월간 / 연간 )
        AppCompatButton tabButton;
        for (int i = 0; i < 4; i++) {
            // Buttons are found by resource name "btn_0" to "btn_3". A missing name gives id 0, a
            // null view and an exception on the next line.
            tabButton = findViewById(getResources().getIdentifier("btn_" + i, "id", getPackageName()));
            tabButton.setOnClickListener(this);
            tabButtons[i] = tabButton;
        }
        deviceManager = BleDeviceRegistry.getInstance(this);
        // The lookup result is used directly, so the address must already be known to the
        // registry.
        deviceConnection = deviceManager.findByAddress(deviceAddress);
        deviceConnection.addRxListener(deviceEventListener);

        showTab(0);

        Analytics.getInstance().logPageView("03.01.00.00.00.00");

    }


    /**
     * Maps 0 to day, 1 to week, 2 to month and 3 to year, and any other index to day. Every call
     * builds a fresh fragment and replaces the container's content, tagged with the fragment's
     * class name. executePendingTransactions applies it immediately, and any exception is caught
     * and ignored.
     */
    public final void showTab(int index) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment fragment;
            switch (index) {
                case 0:
                    fragment = new DayDetailFragment();
                    break;
                case 1:
                    fragment = new WeekDetailFragment();
                    break;
                case 2:
                    fragment = new MonthDetailFragment();
                    break;
                case 3:
                    fragment = new MainDetailYearFragment();
                    break;
                default:
                    fragment = new DayDetailFragment();
                    break;
            }

            Bundle bundle = new Bundle();
            bundle.putString("device_address", deviceAddress);
            fragment.setArguments(bundle);

            transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
            transaction.commit();
            fragmentManager.executePendingTransactions(); // 실행
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appbar_btn_back:
                finish();
                break;
            case R.id.btn_0:
            case R.id.btn_1:
            case R.id.btn_2:
            case R.id.btn_3:
                // Each tab button's tag must be the text of its position, for example "2" for
                // btn_2; any other tag makes parseInt throw.
                int position = Integer.parseInt((String) v.getTag());

                // Selected tab gets white text, the filled background and elevation 10; the others
                // get the plain text color and no background.
                for (int i = 0; i < tabButtons.length; i++) {
                    if (i == position) {
                        tabButtons[i].setTextColor(getResources().getColor(R.color.colorWhite));
                        tabButtons[i].setBackgroundResource(R.drawable.bg_radius_12_color_3d5266);
                        tabButtons[i].setElevation(10);
                    } else {
                        tabButtons[i].setTextColor(getResources().getColor(R.color.color_3d5266));
                        tabButtons[i].setBackgroundResource(0);
                    }
                }
                showTab(position);
                break;
        }
    }

    public DeviceEventListener deviceEventListener = new DeviceEventListener() {

        @Override
        public void onFrameLog(String log) {

        }

        @Override
        public void onCmdSet() {

        }

        @Override
        public void onCmdGetAll() {

        }

        @Override
        public void onBatteryStatus(int charge, int percent) {

        }

        @Override
        public void onDeviceUpdated(BleEvent event) {
        }

        // Ignores both arguments; any power report sends the view back to the day tab.
        @Override
        public void onPowerReport(boolean powerOn, byte msgType) {
            // 디테일이므로 첫 번째 탭으로 이동한다.



            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < tabButtons.length; i++) {
                        if (i == 0) {
                            tabButtons[i].setTextColor(getResources().getColor(R.color.colorWhite));
                            tabButtons[i].setBackgroundResource(R.drawable.bg_radius_12_color_3d5266);
                            tabButtons[i].setElevation(10);
                        } else {
                            tabButtons[i].setTextColor(getResources().getColor(R.color.color_3d5266));
                            tabButtons[i].setBackgroundResource(0);
                        }
                    }
                    showTab(0);
                }
            });


        }

        @Override
        public void onCmdFuncSync(StateFlags flag) {

        }

        @Override
        public void onCmdGet(int dataType, int value, boolean on, byte msgType) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Inside try because deviceConnection is still null when onCreate finished early for a
            // missing address.
            deviceConnection.removeRxListener(deviceEventListener);
        } catch (Exception e) {

        }
    }
}
