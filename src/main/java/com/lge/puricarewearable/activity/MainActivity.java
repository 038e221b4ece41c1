/*
 * Hosts a horizontally paged set of five MainFragment pages under an app bar with power, menu,
 * battery and Bluetooth indicators. The power button flips powerOn. Turning it on swaps the icons
 * to their on state, registers with BleScanner and binds TrackerService, passing the latest
 * address from DeviceDatabase. Turning it off restores the off icons and unbinds through
 * stopTrackerService, which onDestroy also calls; either way only the current page is restyled.
 * Fragment events switch the app bar between a white and a gradient background, and leaving the
 * app takes two back presses within 2.5 seconds, timed through ExitHandler.
 */
package com.lge.puricarewearable.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Service.TrackerService;

import app.ble2.BleScanner;
import app.database.DeviceDatabase;
import app.dialog.MenuDialog;
import app.mask.MainFragment;
import app.ui.BaseActivity;
import app.ui.MainMenuListener;
import app.ui.MainPageChangeListener;
import app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends BaseActivity implements View.OnClickListener, MainFragment.Callback {

    public static final int INITIAL_VALUE = 0;

    // UI 선언
    public ViewPager2 viewPager;
    public LinearLayout appBar;
    public AppCompatImageButton powerButton, menuButton, pageBeforeButton, pageNextButton;
    public AppCompatImageView batteryImage, btImage;
    public AppCompatTextView btConnImage;

    // 전역변수
    public boolean powerOn;
    /**
     * Index of the shown page, read by the previous and next buttons to stop paging at either end.
     */
    public int currentPage;
    /**
     * Created in onCreate before fragments is filled; it reads the list size each time it is
     * asked, so the five pages added afterwards are still seen.
     */
    public PagerAdapter pagerAdapter;
    /**
     * Backing list for the pager, in page order; PagerAdapter hands out these exact instances by
     * position.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Order matters: index 0 is used for the powered-off battery icon and index 3 for the
     * powered-on one.
     */
    public ArrayList<Integer> batteryIcons = new ArrayList<Integer>();
    /**
     * True from the first back press until ExitHandler clears it 2.5 seconds later; a back press
     * while true finishes the activity.
     */
    public boolean exitPending = false;

    // 서비스
    public TrackerService trackerService;

    // 서비스 관련
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // requireNonNull makes a null binder fail here with an exception rather than later,
            // when the service is first used.
            TrackerService.LocalBinder localBinder = (TrackerService.LocalBinder) service;
            // From here until disconnect, trackerService is non-null, and stopTrackerService
            // treats that as the sign that the binding is live.
            trackerService = Objects.requireNonNull(localBinder).getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            trackerService = null;
        }
    };

    public final void stopTrackerService() {
        // TrackerService가 실행 중인지 확인
        boolean isServiceRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Checks that TrackerService is actually running before unbinding.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            // Matched by fully qualified class name, so moving or renaming TrackerService would
            // make this check never succeed.
            if ("com.lge.puricarewearable.Service.TrackerService".equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        // 서비스가 실행 중이고 연결되어 있으면 unbindService 호출
        if (isServiceRunning && trackerService != null) {
            unbindService(serviceConnection);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // 배터리 아이콘 등록
        batteryIcons.add(R.drawable.main_battery_low_off);
        batteryIcons.add(R.drawable.main_battery_low_on);
        batteryIcons.add(R.drawable.main_battery_half_on);
        batteryIcons.add(R.drawable.main_battery_on);
        batteryIcons.add(R.drawable.main_charge_row);
        batteryIcons.add(R.drawable.main_bad_blueline);
        batteryIcons.add(R.drawable.main_bad_redline);

        // appbar
        appBar = findViewById(R.id.main_appbar);

        // 전원 버튼, 글자, 메뉴 버튼
        powerButton = findViewById(R.id.btn_power);
        menuButton = findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);
        batteryImage = findViewById(R.id.image_battery);
        // powerOn starts false, so the battery first shows the off icon at index 0.
        batteryImage.setBackgroundResource(batteryIcons.get(0));
        btImage = findViewById(R.id.image_bt);
        btConnImage = findViewById(R.id.image_bt_conn);

        // Listener 등록
        powerButton = findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);

        pageBeforeButton = findViewById(R.id.btn_page_before);
        pageBeforeButton.setOnClickListener(this);

        pageNextButton = findViewById(R.id.btn_page_next);
        pageNextButton.setOnClickListener(this);

        // Viewpager
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new PagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new MainPageChangeListener(this));

        // 프래그먼트
        for (int i = 0; i < 5; i++) {
            Bundle args = new Bundle();
            args.putString("mask_name", "mask_" + i);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + i); // 재생성 시 복원된 페이지
            if (fragment == null) {
                fragment = new MainFragment();
                fragment.setArguments(args); // 전달
            }
            fragments.add(fragment);
        }


    }


    /**
     * 뒤로 가기에 대한 제어를 처리 하는 메소드
     */
    @Override
    public void onBackPressed() {
        // Press at 0 s shows the toast and posts message 1818 for 2.5 s. A second press at 1 s
        // finishes the activity; a press at 3 s finds the flag already cleared and shows the toast
        // again.
        if (!exitPending) {
            ToastUtil.showToast(this, this.getString(R.string.str_app_exit));
            // 2.5 초 안에 다시 눌러야 하는 시간을 기록한다.
            exitPending = true;
            exitHandler.sendEmptyMessageDelayed(1818, 2500);

        } else {
            // 이전이 눌린 경우 종료한다.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_power:
                // Cast relies on every pager entry being a MainFragment; it selects the page whose
                // views are restyled below.
                MainFragment frag = (MainFragment) fragments.get(viewPager.getCurrentItem());

                // 전원버튼 누름 ( 켜짐 혹은 꺼짐 )
                if (powerOn) {
                    // 켜진 상태였으면 끄기

                    // 버튼 변경
                    powerButton.setBackgroundResource(R.drawable.btn_power);
                    btImage.setBackgroundResource(R.drawable.main_bt);
                    btConnImage.setBackgroundResource(R.drawable.main_bt_off);
                    batteryImage.setBackgroundResource(batteryIcons.get(0));
                    powerOn = false;

                    // Flag is cleared first, then the service binding is released.
                    stopTrackerService();  // 트래커서비스 연결 해제

                } else {
                    // 꺼진 상태였으면 켜기
                    powerButton.setBackgroundResource(R.drawable.btn_power_on);
                    btImage.setBackgroundResource(R.drawable.main_bt_on);
                    btConnImage.setBackgroundResource(R.drawable.main_bt_on_n);
                    batteryImage.setBackgroundResource(batteryIcons.get(3));
                    powerOn = true;

                    // Bind to the service
                    BleScanner.getInstance().registerUnknownDevices(this);
                    Intent serviceIntent = new Intent(this, TrackerService.class);
                    serviceIntent.putExtra("device_address", DeviceDatabase.getInstance(this).getLatestAddress());
                    bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
                }

                // Tests the flag already flipped above, so this applies the new state's colors,
                // and only to the current page; other pages keep their earlier look.
                if (powerOn) {
                    // 켜진 상태 변경
                    frag.breathBgLayout.setBackgroundResource(0);
                    frag.backgroundImage.setVisibility(View.VISIBLE);
                    frag.breathTitleText.setTextColor(frag.getResources().getColor(R.color.color_061626));
                    frag.breathAmountText.setTextColor(frag.getResources().getColor(R.color.color_061626));
                    frag.unitText.setTextColor(frag.getResources().getColor(R.color.color_061626));
                    frag.dateText.setTextColor(frag.getResources().getColor(R.color.color_008099));
                    frag.detailButton.setBackgroundResource(R.drawable.btn_radius_16_color_3d5266);
                    frag.detailButton.setTextColor(frag.getResources().getColor(R.color.colorWhite));
                    frag.breathImage.setBackgroundResource(R.drawable.main_breath_safe);
                    frag.breathText.setTextColor(frag.getResources().getColor(R.color.color_061626));
                    frag.fanText.setTextColor(frag.getResources().getColor(R.color.color_061626));
                    frag.controlImage.setBackgroundResource(2131230927);
                    frag.micText.setTextColor(frag.getResources().getColor(R.color.color_061626));

                } else {
                    // 꺼진 상태 변경
                    frag.breathBgLayout.setBackgroundResource(R.drawable.breath_background_off);
                    frag.backgroundImage.setVisibility(View.INVISIBLE);
                    frag.breathTitleText.setTextColor(frag.getResources().getColor(R.color.color_626e7a));
                    frag.breathAmountText.setTextColor(frag.getResources().getColor(R.color.color_626e7a));
                    frag.unitText.setTextColor(frag.getResources().getColor(R.color.color_626e7a));
                    frag.dateText.setTextColor(frag.getResources().getColor(R.color.color_626e7a));
                    frag.detailButton.setBackgroundResource(R.drawable.btn_radius_16_color_e6ebf2);
                    frag.detailButton.setTextColor(frag.getResources().getColor(R.color.color_061626));
                    frag.breathImage.setBackgroundResource(R.drawable.main_breath_w);
                    frag.breathText.setTextColor(frag.getResources().getColor(R.color.color_626e7a));
                    frag.fanText.setTextColor(frag.getResources().getColor(R.color.color_626e7a));
                    frag.controlImage.setBackgroundResource(R.drawable.compo_control_off);
                    frag.micText.setTextColor(frag.getResources().getColor(R.color.color_626e7a));
                }

                break;
            case R.id.btn_menu:
                MenuDialog dialog = new MenuDialog();
                // MainMenuListener receives this activity so menu choices can act on it.
                dialog.listener = new MainMenuListener(this);
                dialog.show(this.getSupportFragmentManager(), "menu_dialog");
                break;
            case R.id.btn_page_before:
            case R.id.btn_page_next:



                // Inner switch chooses the direction. The bounds keep the index within 0 and
                // itemCount minus 1, which is 4 with five pages; clicks at either end do nothing.
                switch (v.getId()) {
                    case R.id.btn_page_before:
                        if(!(currentPage == 0)){
                            viewPager.setCurrentItem(currentPage-1, true);
                        }
                        break;
                    case R.id.btn_page_next:
                        if(!(currentPage == viewPager.getAdapter().getItemCount()-1)){
                            viewPager.setCurrentItem(currentPage+1, true);
                        }
                        break;
                }


                break;
        }
    }

    @Override
    public void onEvent(Object... params) {
        // The first parameter must be a String event name; any other type fails this cast.
        String event = (String) params[0];

        // "scroll_top" 이벤트면 흰 배경으로 바꾸고 그림자 제거
        if(event.equals("scroll_top")){
            appBar.setBackgroundResource(R.drawable.bg_rect_color_fff);
            powerButton.setElevation(0); // elevation 설정
        }else{
            // 배경이 이미 같은 그라데이션이 아니면 바꾸고 그림자 넣기
            Drawable.ConstantState constantState = appBar.getBackground().getConstantState();
            Drawable.ConstantState bg = getResources().getDrawable(R.drawable.bg_rect_gradient_reverse_065).getConstantState();

            if (!(constantState == null) && !Objects.equals(constantState, bg)) {
                appBar.setBackgroundResource(R.drawable.bg_rect_gradient_reverse_065);
                powerButton.setElevation(10); // elevation 설정
            }else{
                // Covers both an already-gradient background and one with no constant state; in
                // both cases the bar and elevation stay as they are.
                return;
            }



        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 215 returning RESULT_OK restarts this screen by finishing it and relaunching its
        // own intent.
        if (requestCode == 215 && resultCode == RESULT_OK) {

            // 액티비티 종료
            finish();
            // 액티비티 다시 시작
            startActivity(getIntent());
        }
    }

    @Override
    public void onDestroy() {
        // TrackerService가 실행 중이면 연결 해제
        stopTrackerService();

        super.onDestroy();
    }


    /**
     * 메세지를 담당하는 클래스를 Weak Reference 를 이용해서 만들어준다.
     */
    public final ExitHandler exitHandler = new ExitHandler(this);

    /*
        핸들러를 사용하는 이유는 단순하게 2.5 초 내에 추가 이벤트가 발생하는지를 확인하기 위해서이다.
     */
    public class ExitHandler extends Handler {
        public final WeakReference<MainActivity> activityRef;

        public ExitHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets a delayed message arrive after the activity is gone without
            // touching it.
            MainActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // 1818 is the code posted by onBackPressed; other codes are ignored.
                    case 1818:
                        activity.exitPending = false;
                        break;
                }
            }
        }
    }


    /**
     * Serves the stored fragments list rather than building new pages, so the activity can reach
     * each page's views directly.
     */
    public class PagerAdapter extends FragmentStateAdapter {

        public PagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }
    }
}
