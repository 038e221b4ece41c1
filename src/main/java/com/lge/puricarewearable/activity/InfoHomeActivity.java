/*
 * Runs the home screen, which shows one MaskFragment page for each registered BLE device under a
 * shared app bar with power, menu, battery and Bluetooth-status controls. initViews builds the
 * pager from DeviceRegistry, subscribes the activity to the EventBus and turns Bluetooth on if
 * needed. It runs from onCreate, and again from onResume once needRecreate has been set. Device
 * events reach onEvent and update the connection UI, power state and firmware retry dialog, but
 * only while this activity is the top activity of a running task. onDestroy stores a usage event
 * row and, unless the activity is restarting itself, closes the current device and stops
 * BleConnectionService.
 */
package com.lge.puricarewearable.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Application.Application;
import com.lge.puricarewearable.Service.BleConnectionService;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.ble2.BleGattManager;
import app.ble2.BleScanner;
import app.ble2.DeviceRegistry;
import app.ble2.RegisteredDevice;
import app.ble3.ActivityStack;
import app.database.DeviceDatabase;
import app.device.model.ExtendedDeviceInfo;
import app.dialog.ConfirmDialog;
import app.dialog.MenuDialog;
import app.dialog.MessageDialog;
import app.dialog.PotaDialog;
import app.dialog.WarningDialog;
import app.events.DeviceEvent;
import app.events.EventBus;
import app.events.EventData;
import app.events.EventListener;
import app.mask.FlagCallback;
import app.mask.MaskFragment;
import app.settings.AppPreferences;
import app.ui.BaseActivity;
import app.ui.BluetoothStateReceiver;
import app.ui.InfoHomeMenuListener;
import app.ui.InfoHomeRefreshListener;
import app.ui.InfoHomeRefreshResetListener;
import app.util.Logger;
import app.util.Analytics;
import app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the click handler for the app bar buttons, as the callback given to newly created
 * MaskFragments, and as an EventBus listener.
 */
public class InfoHomeActivity extends BaseActivity implements View.OnClickListener, MaskFragment.MaskCallback, EventListener {
    public static final String TAG = InfoHomeActivity.class.getSimpleName();
    public AppCompatImageButton menuButton;
    public AppCompatImageButton powerButton;
    public AppCompatImageView batteryImage;
    public AppCompatImageView btImage;
    public AppCompatTextView btConnText;
    public AppCompatTextView maskNameText;
    public AppCompatImageButton pageBeforeButton;
    public AppCompatImageButton pageNextButton;
    public LinearLayout appBarLayout;
    public View rootView;

    public ViewPager2 viewPager;
    public PageAdapter pageAdapter;
    /**
     * Backing list for PageAdapter, where a list index equals a pager position. Every entry is
     * cast to MaskFragment elsewhere, so only MaskFragments belong here.
     */
    public ArrayList<Fragment> pages = new ArrayList<>();
    /**
     * Set only in onPageSelected, and used by the previous and next buttons as the starting
     * position.
     */
    public int currentPage;

    /**
     * Drawable ids filled in a fixed order in onCreate. The shown code reads only index 0, which
     * initViews and setConnectionUi use as the default battery icon.
     */
    public ArrayList<Integer> batteryIcons = new ArrayList<Integer>();

    public BluetoothAdapter bluetoothAdapter;
    public ArrayList<ExtendedDeviceInfo> connectedDevices = new ArrayList<ExtendedDeviceInfo>();

    public BleDeviceRegistry deviceManager;

    /**
     * Set before the activity restarts itself or when a device is deleted. onResume clears it and
     * rebuilds the views, and onDestroy reads it to keep the device connection and service
     * running.
     */
    public boolean needRecreate = false;

    /**
     * While retryDialog or potaDialog is non-null, the matching show method returns at once, so a
     * second request does not stack another dialog.
     */
    public MessageDialog retryDialog;
    public WarningDialog warningDialog;
    public PotaDialog potaDialog;
    public BleDevice currentDevice;
    /**
     * Last power state given to updatePowerState. A click on the power button sends the opposite
     * of this value.
     */
    public boolean powerOn = false;

    public final MainHandler handler = new MainHandler(this);

    /**
     * Holds the activity only weakly, so a delayed message waiting in the queue does not keep a
     * finished activity reachable. handleMessage returns if the activity has already been
     * collected.
     */
    public static class MainHandler extends Handler {
        public final WeakReference<InfoHomeActivity> activityRef;

        public MainHandler(InfoHomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final InfoHomeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // onBackPressed posts this message with a 2500 ms delay. Clearing the flag means
                // the next back press shows the exit toast again instead of closing the screen.
                case 1818:
                    activity.backPressedOnce = false;
                    break;
            }
        }
    }


    public boolean backPressedOnce = false;

    /**
     * Returns the fragment instances stored in pages, not new ones. The list must therefore hold
     * the same fragments the pager displays, and it must be filled before notifyDataSetChanged is
     * called.
     */
    public class PageAdapter extends FragmentStateAdapter {


        public PageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        @Override
        public Fragment createFragment(int position) {
            return pages.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_power:
                // The current pager item is cast to MaskFragment, and its device receives the
                // power command.
                MaskFragment mf = (MaskFragment) pages.get(viewPager.getCurrentItem());
                boolean on = !powerOn;
                // If the device is not connected, a confirm dialog is shown and no command is
                // sent. powerOn stays unchanged.
                if (!mf.getDevice().isConnected()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    Bundle args = new Bundle();
                    args.putString("dialog_msg", mf.getResources().getString(R.string.str_resister_fail_desc));
                    confirmDialog.setArguments(args);
                    confirmDialog.resultListener = FlagCallback.INSTANCE;
                    confirmDialog.show(mf.getParentFragmentManager(), "confirm_dialog");
                    break;
                }

                // Turning power on also requests all data so the page can refresh. Turning it off
                // sends only the command. powerOn itself changes only through updatePowerState.
                if (on) {
                    mf.getDevice().setPower((byte) 1);
                    mf.getDevice().requestAllData();
                } else {
                    mf.getDevice().setPower((byte) 0);
                }

                break;
            case R.id.btn_menu:
                MenuDialog menuDialog = new MenuDialog();
                menuDialog.listener = new InfoHomeMenuListener(this);
                menuDialog.show(getSupportFragmentManager(), "menu_dialog");
                break;
            case R.id.btn_page_before:
            case R.id.btn_page_next:
                // Both ids share the outer case, so this inner switch tells them apart.
                switch (v.getId()) {
                    case R.id.btn_page_before:
                        // Bounds checks keep the pager in range. With 3 pages and currentPage at
                        // 2, next does nothing; at 0, previous does nothing.
                        if (currentPage != 0) {
                            viewPager.setCurrentItem(currentPage - 1, true);
                        }
                        break;
                    case R.id.btn_page_next:
                        if (currentPage != viewPager.getAdapter().getItemCount() - 1) {
                            viewPager.setCurrentItem(currentPage + 1, true);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Each dialog still attached under its tag is dismissed and shown again, so it is rebuilt for
     * the new configuration. The pota and retry fields are cleared first because their show
     * methods return early while the field is set. The warning dialog has no such guard.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PotaDialog pd;
        pd = (PotaDialog) getSupportFragmentManager().findFragmentByTag("pota_dialog");
        if (pd != null) {
            pd.dismiss();
            potaDialog = null;
            showPotaDialog(((MaskFragment) pages.get(viewPager.getCurrentItem())).deviceAddress);
        }
        WarningDialog wd = (WarningDialog) getSupportFragmentManager().findFragmentByTag("warning_dialog");
        if (wd != null) {
            wd.dismiss();
            showWarningDialog();
        }
        MessageDialog md = (MessageDialog) getSupportFragmentManager().findFragmentByTag("retry_dialog");
        if (md != null) {
            md.dismiss();
            retryDialog = null;
            showRetryDialog(((MaskFragment) pages.get(viewPager.getCurrentItem())).deviceAddress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        batteryIcons.add(2131231030);
        batteryIcons.add(2131231031);
        batteryIcons.add(2131231033);
        batteryIcons.add(2131231032);
        batteryIcons.add(R.drawable.main_charge_row);
        batteryIcons.add(2131231038);
        batteryIcons.add(2131231037);

        // Runs before the analytics and permission steps, so the views and pager already exist
        // when onCreate finishes.
        initViews();

        // record the main screen view with a timestamp
        Analytics tracker = Analytics.getInstance();
        // The event is only built when the tracker has a context. The chain appends "page_main",
        // three underscores and a formatted timestamp.
        if (tracker.context != null) {
            tracker.newEventBuilder().append("page_main").append("_").append("_").append("_")
                    .append(Analytics.fullDateFormat.format(System.currentTimeMillis()));
        }


        // The notification permission exists only from API 33. On older versions the list stays
        // empty and no request is made. Request code 102 has no case in onActivityResult.
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        String[] new_permissions = permissions.toArray(new String[0]);
        if (new_permissions.length != 0)
            ActivityCompat.requestPermissions(this, new_permissions, 102);
    }

    /**
     * Linear scan that returns the first MaskFragment whose deviceAddress equals address. It
     * returns null when nothing matches, when address is null, or when the scan throws, for
     * example on a page with a null deviceAddress.
     */
    public final MaskFragment findPageByAddress(String address) {
        try {
            for (int i = 0; i < pages.size(); i++) {
                Fragment fragment = pages.get(i);
                if (fragment instanceof MaskFragment) {
                    if (((MaskFragment) fragment).deviceAddress.equals(address)) {
                        return (MaskFragment) fragment;
                    }
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public void onEvent(DeviceEvent type, EventData data) {
        boolean isFocused = false;
        if (type == DeviceEvent.NICK_NAME_CHANGE) {
            String name = data.newDeviceName;
            try {
                currentDevice.deviceName = name;
                maskNameText.setText(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // focus 확인
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Checks the top activity of up to seven running tasks. If none of them is this class,
        // every event other than the nickname change is ignored.
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(7);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
            if (taskInfo.topActivity.getClassName().equals(InfoHomeActivity.class.getName())) {
                isFocused = true;
                break;
            }
        }
        if (!isFocused) {
            return;
        }

        // mf is null when no page has this address, so every case that uses it checks for null
        // first.
        MaskFragment mf = findPageByAddress(data.address);
        switch (type) {
            case REFRESH:
                initViews();
                break;
            case DEVICE_CONNECTED:
                // The connection UI changes only when the event is for currentDevice. The firmware
                // check below applies to any address.
                if (currentDevice != null) {
                    if (currentDevice.address.equals(data.address)) {
                        setConnectionUi(true);
                        if (mf != null) {
                            mf.showLoading();
                        }
                    }
                }

                // If a firmware update is still pending for this address, the retry dialog is
                // scheduled 3 seconds later on the main looper. showRetryDialog's own guards apply
                // when the task runs.
                if (AppPreferences.getInstance().findFirmwareUpdate(data.address) != null) {
                    Handler retryHandler = new Handler(Looper.getMainLooper());
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showRetryDialog(data.address);
                        }
                    }, 3000);
                }

                break;
            case DEVICE_DISCONNECTED:

                if (currentDevice != null) {
                    if (currentDevice.address.equals(data.address)) {
                        setConnectionUi(false);
                        if (mf != null) {
                            mf.updatePowerUi(false);
                        }
                    }
                }
                break;
            case BLUETOOTH_ON:
                // Restarts the activity with the same intent. needRecreate stops onDestroy from
                // closing the device and stopping the service during the restart.
                needRecreate = true;
                finish();
                startActivity(getIntent());
                // falls through to reset the connection UI
            case BLUETOOTH_OFF:
                // The try covers a null currentDevice, whose address lookup would otherwise throw.
                try {
                    setConnectionUi(false);
                    mf = findPageByAddress(currentDevice.address);
                    if (mf != null) {
                        mf.updatePowerUi(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case DEVICE_DELETED:
                // Only marks the screen for a rebuild; the pages are recreated on the next
                // onResume.
                needRecreate = true;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 215:
                if (resultCode != RESULT_OK) {
                    return;
                }

                needRecreate = true;
                finish();
                startActivity(getIntent());
                break;
            case 121:
                if (resultCode != RESULT_OK) {
                    return;
                }

                needRecreate = true;
                BleScanner.getInstance().processScanResults(getApplicationContext());
                finish();
                startActivity(getIntent());
                break;
            default:
                return;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // pageAdapter is cleared before initViews creates and sets a new one, so the pages are
        // rebuilt from the current registry.
        if (needRecreate) {
            needRecreate = false;
            pageAdapter = null;
            initViews();
        }

        // A pending BLE recovery shows the retry dialog for the most recently used address.
        if (AppPreferences.getInstance().isNeedBleRecover()) {
            showRetryDialog(DeviceDatabase.getInstance(getApplicationContext()).getLatestAddress());
        }

        // For a pending firmware update, Bluetooth is turned on first, and the retry dialog
        // follows 3 seconds later. On API 31+ without BLUETOOTH_CONNECT this returns without
        // scheduling anything. If the recovery dialog above is already showing, the later call is
        // skipped by the retryDialog guard.
        if (AppPreferences.getInstance().findFirmwareUpdate(DeviceDatabase.getInstance(this.getApplicationContext()).getLatestAddress()) != null) {
            if (!bluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    bluetoothAdapter.enable();
                } else {
                    return;
                }
            }

            Handler retryHandler = new Handler(Looper.getMainLooper());
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRetryDialog(DeviceDatabase.getInstance(getApplicationContext()).getLatestAddress());
                }
            }, 3000);
        }
    }

    /**
     * Can run more than once: from onCreate, from onResume after needRecreate is set, and on a
     * REFRESH event. Each run looks up the views again and creates a new adapter.
     */
    public final void initViews() {
        appBarLayout = (LinearLayout) findViewById(R.id.main_appbar);
        powerButton = (AppCompatImageButton) findViewById(R.id.btn_power);
        maskNameText = (AppCompatTextView) findViewById(R.id.tv_mask_name);

        menuButton = (AppCompatImageButton) findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);
        batteryImage = (AppCompatImageView) findViewById(R.id.image_battery);
        batteryImage.setBackgroundResource(batteryIcons.get(0));
        btImage = (AppCompatImageView) findViewById(R.id.image_bt);
        btConnText = (AppCompatTextView) findViewById(R.id.image_bt_conn);
        powerButton = (AppCompatImageButton) findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);
        pageBeforeButton = (AppCompatImageButton) findViewById(R.id.btn_page_before);
        pageBeforeButton.setOnClickListener(this);
        pageNextButton = (AppCompatImageButton) findViewById(R.id.btn_page_next);
        pageNextButton.setOnClickListener(this);
        rootView = findViewById(R.id.fl_root);
        viewPager = (ViewPager2) findViewById(R.id.view_pager);
        pageAdapter = new PageAdapter(this);
        viewPager.setAdapter(pageAdapter);
        // Picks the app bar background from the selected page's scroll position and shows only the
        // arrows that lead somewhere. With one page both are hidden. With 3 pages, position 0
        // shows only next, 2 shows only previous, and 1 shows both.
        ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (((MaskFragment) pages.get(position)).scrollY == 0) {
                    appBarLayout.setBackgroundResource(R.drawable.bg_rect_color_fff);
                } else {
                    appBarLayout.setBackgroundResource(2131231029);
                }
                currentPage = position;
                if (viewPager.getAdapter().getItemCount() == 1) {
                    pageBeforeButton.setVisibility(View.INVISIBLE);
                    pageNextButton.setVisibility(View.INVISIBLE);
                } else {
                    if (viewPager.getCurrentItem() == 0) {
                        pageBeforeButton.setVisibility(View.INVISIBLE);
                        pageNextButton.setVisibility(View.VISIBLE);
                    } else if (viewPager.getCurrentItem() == viewPager.getAdapter().getItemCount() - 1) {
                        pageBeforeButton.setVisibility(View.VISIBLE);
                        pageNextButton.setVisibility(View.INVISIBLE);
                    } else {
                        pageBeforeButton.setVisibility(View.VISIBLE);
                        pageNextButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        EventBus eventBus = EventBus.getInstance();
        // The contains check stops repeated initViews calls from registering this activity twice.
        if (!eventBus.listeners.contains(this)) {
            eventBus.listeners.add(this);
        }

        BleScanner.getInstance().registerUnknownDevices(this);

        //   ble device manager init
        deviceManager = BleDeviceRegistry.getInstance(this);

        // BLE init
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, the root view is shown. On API 31+ without BLUETOOTH_CONNECT the
        // method returns here, so the pager is not filled during this call. Otherwise Bluetooth is
        // enabled and a receiver is registered for adapter state changes.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            rootView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            bluetoothAdapter.enable();
            BluetoothStateReceiver bluetoothStateReceiver = new BluetoothStateReceiver(this);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(bluetoothStateReceiver, filter);
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The pager is filled only when the device supports BLE and has an adapter.
        boolean bleAvailable = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && bluetoothAdapter != null);



        if (bleAvailable) {

            Logger.info(TAG, "setUiInitialize");

            int selectTabPos = 0;
            Intent intent = getIntent();
            Logger.info(TAG, "onCreateImpl");
            // The tab to select comes from the device_address extra, or from the latest stored
            // address when that extra is empty. Its index in DeviceRegistry's list is used. For
            // example, a match at index 2 selects tab 2; with no match the tab stays 0.
            if (intent != null && intent.getExtras() != null) {
                String deviceAddress = intent.getStringExtra("device_address");
                if (TextUtils.isEmpty(deviceAddress)) {
                    deviceAddress = DeviceDatabase.getInstance(getApplicationContext()).getLatestAddress();
                }

                for (int i=0; i< DeviceRegistry.getInstance(this).devices.size(); i++) {


                    if (deviceAddress.equals(DeviceRegistry.getInstance(this).devices.get(i).address)) {
                        selectTabPos = i;
                        break;
                    }
                }
            }

            // Copies name, address and model from each registered device, in registry order, so
            // page indexes line up with selectTabPos.
            ArrayList<ExtendedDeviceInfo> bleDeviceInfoList = new ArrayList<>();
            final List<RegisteredDevice> blelist = DeviceRegistry.getInstance(this).devices;
            if (blelist != null) {
                for (RegisteredDevice item : blelist) {
                    ExtendedDeviceInfo bi = new ExtendedDeviceInfo();
                    bi.name = item.name;
                    bi.address = item.address;
                    bi.model = item.model;
                    bleDeviceInfoList.add(bi);
                    Logger.info(TAG, "블루투스 item.getState1() : " + bi.name);
                }
            }
            connectedDevices = bleDeviceInfoList;

            if (connectedDevices.size() > 0) {
                Logger.info(TAG, "블루투스 setOnTabSelectedListener : " + deviceManager.items.size());

                final List<RegisteredDevice> registeredDevices = DeviceRegistry.getInstance(this).devices;
                //  탭 생성
                Logger.info(TAG, "블루투스 bleDeviceInfoList : " + registeredDevices.size());
                pages.clear();
                Logger.info(TAG, "##########################블루투스 connetedDeviceItems size : " + connectedDevices.size());
                for (int x = 0; x < connectedDevices.size(); x++) {

                    Bundle args = new Bundle();
                    args.putString("mask_name", "mask_" + String.valueOf(x));
                    args.putString("device_address", connectedDevices.get(x).address);
                    // A newly created fragment gets this activity as its callback and its
                    // arguments. A fragment restored under the tag is added as it is.
                    MaskFragment fragment = (MaskFragment) getSupportFragmentManager().findFragmentByTag("f" + x); // 재생성 시 복원된 페이지
                    if (fragment == null) {
                        fragment = new MaskFragment();
                        fragment.callback = this;
                        fragment.setArguments(args);
                    }
                    pages.add(fragment);
                }
                // Setting the offscreen limit to the page count keeps every device page alive
                // while switching pages.
                viewPager.setOffscreenPageLimit(connectedDevices.size());
                pageAdapter.notifyDataSetChanged();
            } else {
                SharedPreferences.Editor editor = AppPreferences.getInstance().prefs.edit();
                editor.putBoolean("first_step_regist_device", false);
                editor.apply();

                ActivityStack.getInstance().finishAll();
                startActivity(new Intent(getBaseContext(), SplashActivity.class));
            }

            // Set after notifyDataSetChanged, so the position exists in the adapter.
            viewPager.setCurrentItem(selectTabPos);

            // The connection service is started only when the registry holds at least one device.
            if (DeviceRegistry.getInstance(this).hasDevices()) {
                BleConnectionService.startBleService(this);
            }

            EventBus stickyBus = EventBus.getInstance();
            // Drops any stored APP_UPDATE event data once the home screen has been built.
            if (stickyBus.eventData.containsKey(DeviceEvent.APP_UPDATE)) {
                stickyBus.eventData.remove(DeviceEvent.APP_UPDATE);
            }
        }
    }

    @Override
    public void onDestroy() {
        Application.instance.saveFilterState();

        final Application app = Application.instance;
        final long usageIndex = app.key;
        final String address = BleDevice.currentAddress;
        // A usage key above 0 and a non-empty current address produce one DEVICE_EVENT row with
        // event 100, value 0, the key and the current time. The key is then set to -1, so the same
        // usage is not written twice.
        if (usageIndex > 0 && address != null) {
            try {
                if (!"".equals(address)) {
                    final DeviceDatabase db = DeviceDatabase.getInstance(app.getApplicationContext());
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("address", address);
                    initialValues.put("event", 100);
                    initialValues.put("event_value", 0);
                    initialValues.put("key", usageIndex);
                    initialValues.put("create_date", System.currentTimeMillis());
                    db.insertData("DEVICE_EVENT", initialValues);
                    app.key = -1;
                    Logger.debug("Application", "Application saveLeftOver() : save success");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Full teardown happens only on a real exit. It is skipped when the activity is restarting
        // itself through needRecreate or being rebuilt for a configuration change.
        if (!needRecreate && !isChangingConfigurations()) {
            try {
                // If no registry entry matches the current address, the resulting exception is
                // caught and printed.
                BleDeviceRegistry.getInstance(this.getApplicationContext()).findByAddress(BleDevice.currentAddress).close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean bleConnectionServiceRunning = false;
            String serviceName = BleConnectionService.class.getName();
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            // Scans the running services by class name and stops BleConnectionService only when it
            // is found.
            List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : info) {
                if (serviceName.equals(service.service.getClassName())) {
                    bleConnectionServiceRunning  = true;
                    break;
                }
            }

            if (bleConnectionServiceRunning) {
                BleConnectionService.stopBleService(this);
            }
        }

        super.onDestroy();
    }


    /**
     * Disconnecting also resets the battery icon to index 0 and clears the notification-done flag
     * in AppPreferences. Connecting changes only the Bluetooth icon, text and colour.
     */
    public synchronized void setConnectionUi(boolean connected) {
        if (connected) {
            btImage.setBackgroundResource(2131231035);
            btConnText.setText(R.string.str_bt_connected);
            btConnText.setTextColor(Color.parseColor("#0993AE"));
        } else {
            batteryImage.setBackgroundResource(batteryIcons.get(0));
            btImage.setBackgroundResource(2131231034);
            btConnText.setText(R.string.str_bt_disconnected);
            btConnText.setTextColor(Color.parseColor("#697278"));
            AppPreferences.getInstance().setNotificationDone(false);
        }
    }

    /**
     * Applies only when address belongs to currentDevice. It sets the power button background for
     * the state and stores powerOn, which the next power click inverts.
     */
    public void updatePowerState(String address, boolean power) {

        if (currentDevice != null) {
            if (currentDevice.address.equals(address)) {
                MaskFragment mf = (MaskFragment) pages.get(viewPager.getCurrentItem());
                this.powerButton.setBackgroundResource(power ? 2131230868 : 2131230867);
                powerOn = power;
            }
        }
    }

    /**
     * Has no guard field, so each call adds a new warning dialog under the same tag.
     */
    public void showWarningDialog() {
        Bundle args = new Bundle();
        args.putInt("dialog_type", 0);
        args.putString("dialog_title", getString(R.string.str_main_mask_error));
        args.putString("dialog_msg", getString(R.string.str_pota_fail_msg));
        warningDialog = new WarningDialog();
        warningDialog.setArguments(args);
        warningDialog.show(getSupportFragmentManager(), "warning_dialog");
    }

    public void showPotaDialog(String address) {
        if (potaDialog != null) {
            return;
        }
        // show can throw IllegalStateException, for example after the state has been saved. The
        // field is then cleared so a later call can try again.
        try {
            potaDialog = new PotaDialog();
            potaDialog.resultListener = new InfoHomeRefreshResetListener(this, address);
            potaDialog.show(getSupportFragmentManager(), "pota_dialog");
        } catch (IllegalStateException e) {
            potaDialog = null;
        }
    }

    public void showRetryDialog(String address) {
        if (retryDialog != null) {
            return;
        }
        // The field is set before the FragmentManager check and cleared again if the manager has
        // saved its state or been destroyed. This leaves the guard free for a later attempt.
        retryDialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("dialog_msg", getResources().getString(R.string.str_dialog_firmware_retry));
        args.putBoolean("show_cancel_btn", false);
        retryDialog.setArguments(args);
        retryDialog.resultListener = new InfoHomeRefreshListener(this, address);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved() || fm.isDestroyed()) {
            retryDialog = null;
            return;
        }
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(retryDialog, "retry_dialog");
        trans.commitAllowingStateLoss();
    }

    public void startFirmwareUpdate(String address) {
        // The implicit action is limited to this app's package by setPackage. Result code 121 is
        // handled in onActivityResult.
        Intent intent = new Intent("com.lge.puricarewearable.action.FIRMWARE_UPDATE");
        intent.putExtra("device_address", address);
        intent.setPackage("com.lge.puricarewearable");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 121);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2500 ms close the screen. A press at 0 s shows the toast, and a press
        // at 1 s finishes. A press at 3 s shows the toast again, because message 1818 has cleared
        // the flag.
        if (!backPressedOnce) {
            ToastUtil.showToast(this, getString(R.string.str_app_exit));
            backPressedOnce = true;
            handler.sendEmptyMessageDelayed(1818, 2500);
        } else {
            AppPreferences.getInstance().setNotificationDone(false);
            this.finish();
        }
    }

    @Override
    public void onEvent(Object... objects) {
        // The first argument must be a String. "scroll_top" restores the plain background with no
        // elevation. Any other value switches to the scrolled background with elevation 10, but
        // only when the current background's constant state differs from that drawable. Nothing
        // changes when the constant state is null.
        if (((String) objects[0]).equals("scroll_top")) {
            appBarLayout.setBackgroundResource(R.drawable.bg_rect_color_fff);
            powerButton.setElevation(0);
        } else {
            if (appBarLayout.getBackground().getConstantState() != null) {
                if (!Objects.equals(appBarLayout.getBackground().getConstantState(), getResources().getDrawable(2131231029).getConstantState())) {
                    appBarLayout.setBackgroundResource(2131231029);
                    powerButton.setElevation(10);
                }
            }
        }
    }

}
