/*
 * Runs the device registration wizard as seven numbered steps. Each step is a fragment that
 * showStep swaps into fragment_container, while state holds the current number and stepTitles is
 * indexed by it. The steps are 0 ready, 1 select (which scans for BLE devices once Bluetooth is
 * on), 2 connect, 3 complete, 4 fail, 5 research when no devices were found, and 6 guide.
 * Fragments move the wizard forward through onResult, and back navigation moves back by state. On
 * GATT connect, the device is written to the DEVICES and FILTER_EVENT tables and to the registries
 * before the complete step. The handler field carries the delayed hide-loading, fail and finish
 * tasks.
 */
package com.lge.puricarewearable.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lge.puricarewearable.R;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.ble2.BleGattManager;
import app.ble2.BleScanCallback;
import app.ble2.BleScanner;
import app.ble2.DeviceRegistry;
import app.database.DeviceDatabase;
import app.settings.AppPreferences;
import app.ui.BaseActivity;
import app.ui.ResisterCloseListener;
import app.ui.ResisterFinishRunnable;
import app.ui.ResisterScanListener;
import app.ui.ResisterSetupRunnable;
import app.mask.BaseFragment;
import app.mask.RegisterCompleteFragment;
import app.mask.RegisterConnectFragment;
import app.mask.RegisterFailFragment;
import app.mask.RegisterGuideFragment;
import app.mask.RegisterReadyFragment;
import app.mask.ResisterSelectFragment;
import app.mask.RegisterResearchFragment;
import app.dialog.MessageDialog;
import app.util.Analytics;

import java.util.ArrayList;

public class ResisterActivity extends BaseActivity implements View.OnClickListener, BaseFragment.ActivityCallback {

    public static final String TAG = ResisterActivity.class.getSimpleName();

    public AppCompatButton backButton;
    public AppCompatTextView titleView;
    public LinearLayout loadingLayout;
    public View loadingView;

    /**
     * Device under registration. It is disconnected when leaving step 2 by back, and its address
     * is stored on connect.
     */
    public BleDevice connector;
    public BleScanCallback registrationRequest;
    public BleScanner registrationManager;
    public BaseFragment currentStep;

    /**
     * Starts at -1 so the first showStep(0) passes the same-step check.
     */
    public int state = -1;

    /**
     * Index equals step number, so the order of the adds in onCreate must match the switch in
     * showStep. Steps 1 and 5 share the select title.
     */
    public ArrayList<String> stepTitles;
    public Handler handler;
    public BroadcastReceiver broadcastReceiver;

    public boolean fromMainPage = false;
    /**
     * Reset to false on connect; registerFailTask acts only while it is true.
     */
    public boolean cancelled = false;


    public ResisterActivity() {
        connector = null;
        stepTitles = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resister);

        stepTitles.add(getResources().getString(R.string.str_resister_ready_title));
        stepTitles.add(getResources().getString(R.string.str_resister_select_title));
        stepTitles.add(getResources().getString(R.string.str_resister_connect_title));
        stepTitles.add(getResources().getString(R.string.str_resister_complete_title));
        stepTitles.add(getResources().getString(R.string.str_resister_fail_title));
        stepTitles.add(getResources().getString(R.string.str_resister_select_title));
        stepTitles.add(getResources().getString(R.string.str_resister_guide_title));

        backButton = (AppCompatButton) findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);

        titleView = (AppCompatTextView) findViewById(R.id.appbar_title);
        titleView.setText(stepTitles.get(0));

        loadingLayout = (LinearLayout) findViewById(R.id.body_loading);
        loadingLayout.setOnClickListener(this);

        loadingView = findViewById(R.id.view_loading);
        // Repeats forever, so the spinner turns for as long as the loading layout is visible.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.linear_interpolator);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.startAnimation(rotateAnimation);


        // Application context used for the scan callback, database and registry singletons.
        appContext = getApplicationContext();

        final Intent intent = getIntent();
        if (intent != null) {
            fromMainPage = intent.getBooleanExtra("main_page", false);
        }

        handler = new Handler();

        registrationManager = BleScanner.getInstance();
        // Scan results go to a ResisterScanListener bound to this activity.
        registrationRequest = new BleScanCallback(appContext, new ResisterScanListener(this));

        showStep(0);

        Analytics analytics = Analytics.getInstance();
        // The analytics event is built only when the Analytics singleton has a context.
        if (analytics.context != null) {
            analytics.newEventBuilder().append("page_device").append("_").append("_").append("_")
                    .append(Analytics.fullDateFormat.format(System.currentTimeMillis()));
        }
    }

    @Override
    public void onBackPressed() {
        // Step 0 asks for confirmation before closing. Steps 1 and 5 stop the scan, hide loading
        // and return to 0. Step 2 disconnects and returns to 1, which scans again. Step 6 returns
        // to 5. Steps 3 and 4 ignore back.
        if (state == 0) {
            MessageDialog dialog = new MessageDialog();

            Bundle args = new Bundle();
            args.putString("dialog_msg",
                    getResources().getString(R.string.str_resister_dialog_resist_cancel));
            dialog.setArguments(args);

            dialog.resultListener = new ResisterCloseListener(this);
            dialog.show(getSupportFragmentManager(), "msg_dialog");

        } else if (state == 1 || state == 5) {
            setLoading(true);
            showStep(0);
        } else if (state == 2){
            connector.disconnect();
            showStep(1);
        } else if (state == 6 ){
            showStep(5);
        }
    }

    /**
     * Repeated calls for the current step are ignored. state is set on the calling thread and read
     * again inside the runnable, so two quick calls both show the later step.
     * commitAllowingStateLoss lets the swap happen after state is saved,
     * executePendingTransactions applies it at once, and any exception is swallowed.
     */
    public void showStep(final int step) {
        if (state == step) {
            return;
        }
        state = step;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int checkStep = state;
                FragmentManager manager = getSupportFragmentManager();
                currentStep = null;

                switch (checkStep) {
                    case 0:
                        currentStep = new RegisterReadyFragment();
                        break;
                    case 1:
                        currentStep = new ResisterSelectFragment();
                        // Entering selection starts a scan, or turns Bluetooth on first.
                        checkBluetooth();
                        break;
                    case 2:
                        currentStep = new RegisterConnectFragment();
                        break;
                    case 3:
                        currentStep = new RegisterCompleteFragment();
                        break;
                    case 4:
                        currentStep = new RegisterFailFragment();
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        // ResisterSetupRunnable runs on the main looper 2000 ms after the fail
                        // step is shown.
                        mainHandler.postDelayed(new ResisterSetupRunnable(ResisterActivity.this), 2000L);
                        break;
                    case 5:
                        currentStep = new RegisterResearchFragment();
                        break;
                    case 6 :
                        currentStep = new RegisterGuideFragment();
                        break;
                }
                try {
                    if (currentStep != null) {
                        FragmentTransaction fragmentTransaction = manager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container,
                                currentStep, currentStep.getClass().getSimpleName());
                        fragmentTransaction.commitAllowingStateLoss();
                        manager.executePendingTransactions();
                    }
                } catch (Exception e) {
                }
                // The back button is hidden on ready, complete and fail, the steps onBackPressed
                // does not step back from.
                if (state == 0 || state == 3 || state == 4) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
                titleView.setText(stepTitles.get(state));
            }
        });

    }

    @Override
    public void onResult(Object... results) {
        // results[0] must be the Integer step number; any other type throws ClassCastException.
        showStep((Integer) results[0]);
    }

    /**
     * true stops the scan and hides the loading layout at once; false schedules hideLoadingTask on
     * handler after 4000 ms.
     */
    public void setLoading(boolean enable) {
        if (enable) {
            registrationManager.stopScan(registrationRequest);
            loadingLayout.setVisibility(View.GONE);
        } else {
            handler.postDelayed(hideLoadingTask, 4000L);
        }
    }

    /**
     * Stops the scan. If the select fragment's list is still empty, it shows step 5; for example,
     * zero items after the 4 s timeout leads to the research step. Exceptions are swallowed.
     */
    public Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            try {
                registrationManager.stopScan(registrationRequest);

                if (currentStep instanceof ResisterSelectFragment) {
                    if (((ResisterSelectFragment) currentStep).adapter.getItemCount() <= 0) {
                        showStep(5); // show ResearchFragment
                    }
                }

                loadingLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    };

    public final void startRegistration() {
        // The scan starts 1000 ms later, so with the 4000 ms timeout it runs about 3 s.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                registrationManager.startScan(registrationRequest, true);
            }
        }, 1000L);
        // Removes the hideLoadingTask still pending from an earlier start and replaces the
        // handler, so only the newest timeout applies.
        if (handler != null) {
            handler.removeCallbacks(hideLoadingTask);
            handler = null;
        }
        handler = new Handler();
        loadingLayout.setVisibility(View.VISIBLE);

        setLoading(false);
    }


    /**
     * If the adapter is on, scanning starts at once. On S and later without BLUETOOTH_CONNECT, it
     * returns without doing anything. On TIRAMISU and later the user is asked through the system
     * enable screen; on earlier versions the adapter is enabled directly. Either way a receiver
     * waits for STATE_ON to start registration.
     */
    public void checkBluetooth() {
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bleAdapter.isEnabled()) {
            startRegistration();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //Bluetooth On
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } else {
                bleAdapter.enable();
            }
            // Any earlier receiver is unregistered first, so only one listens at a time.
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (extra) {
                        case BluetoothAdapter.STATE_ON:
                            // The receiver removes itself, so registration starts only once per
                            // enable request.
                            unregisterReceiver(this);
                            broadcastReceiver = null;
                            startRegistration();
                            break;
                        default:
                            break;
                    }
                }
            };
            IntentFilter bleFilter =
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(broadcastReceiver, bleFilter);
        }
    }

    public BleGattManager.ConnectionListener connectionListener = new BleGattManager.ConnectionListener() {
        @Override
        public void onGattConnected() {
            // Cancels a pending fail task so a success is not followed by the fail step.
            handler.removeCallbacks(registerFailTask);
            cancelled = false;

            long now = System.currentTimeMillis();
            DeviceDatabase database = DeviceDatabase.getInstance(appContext);
            // New device row: a default nickname, create and update times set to now, and
            // update_failed_date -1.
            ContentValues device = new ContentValues();
            device.put("address", connector.address);
            device.put("nickname", getString(R.string.srt_name_pre));
            device.put("create_date", now);
            device.put("update_date", now);
            device.put("update_failed_date", -1);
            database.insertData("DEVICES", device);

            // Filter history starts with flux 0 and changed_date 0 for the same address.
            ContentValues filter = new ContentValues();
            filter.put("address", connector.address);
            filter.put("flux", 0);
            filter.put("create_date", now);
            filter.put("changed_date", 0);
            database.insertData("FILTER_EVENT", filter);

            AppPreferences.getInstance().prefs.edit().putBoolean("first_step_regist_device", true).apply();
            DeviceRegistry.getInstance(appContext).loadRegisteredDevices();
            // Registries are refreshed so other screens see the device, then the complete step
            // shows and ResisterFinishRunnable runs after 2000 ms.
            BleDeviceRegistry.getInstance(appContext).items.add(connector);

            showStep(3); // Register Complete Fragment
            handler.postDelayed(new ResisterFinishRunnable(ResisterActivity.this), 2000L);
        }

        @Override
        public void onGattDisconnected() {
            handler.removeCallbacks(registerFailTask);
            // Any queued copy is removed first, so the fail task runs once, immediately.
            registerFailTask.run();
        }

        @Override
        public void onGattConnecting() {
        }
    };

    public Runnable registerFailTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Does nothing unless cancelled is true; then it disconnects and shows step 4.
                // Exceptions, such as a null connector, are swallowed.
                if (!cancelled) return;
                connector.disconnect();
                showStep(4); // Register Fail Fragment
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The app-bar back button follows the same step rules as system back.
        if (v.getId() == R.id.appbar_btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // A receiver still waiting for Bluetooth to turn on is unregistered before the activity is
        // destroyed.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

}
