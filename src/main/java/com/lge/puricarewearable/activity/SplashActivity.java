/*
 * Acts as the entry screen: it turns away devices without Bluetooth LE or showing root signs, then
 * decides where to go. onCreate binds debug buttons and runs the root checks: build tags, su or
 * busybox files under rootPaths, and a which su probe. It calls checkAndRoute only when none of
 * these fire. checkAndRoute sends users who lack any of four onboarding flags or runtime
 * permissions to the welcome flow. Otherwise it opens the info home, or schedules
 * SplashNavigationListener with the launching intent's device address. The timer is kept in
 * disposable and released in onDestroy.
 */
package com.lge.puricarewearable.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.ButterKnife;

import com.lge.puricarewearable.R;

import app.ble3.ActivityStack;
import app.database.DeviceDatabase;
import app.settings.AppPreferences;
import app.ui.BaseActivity;
import app.ui.SplashNavigationListener;
import app.util.Logger;
import app.util.ToastUtil;
import common.util.AppUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    public final String tag = getClass().getSimpleName();
    public BluetoothAdapter bluetoothAdapter;
    public AppCompatButton deviceButton;
    public AppCompatButton potaButton;
    public AppCompatButton introButton;
    public AppCompatButton tosButton;
    public AppCompatButton mainButton;
    public AppCompatButton registerButton;
    public AppCompatButton dbButton;
    public AppCompatButton testButton;
    /**
     * Holds the pending navigation timer from scheduleStep so onDestroy can cancel it.
     */
    public Disposable disposable;

    /**
     * Also run by the intro button, so it re-reads the Bluetooth adapter and preferences on each
     * call instead of relying on state from onCreate.
     */
    public final void checkAndRoute() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        PackageManager packageManager = getPackageManager();
        // Both the LE feature and a default adapter are required; a device reporting the feature
        // with no adapter is still refused.
        boolean isBLESupported = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && bluetoothAdapter != null;

        if (!isBLESupported) {
            ToastUtil.showToastResource(getBaseContext(), R.string.str_toast_cant_use_bluetooth);
            finish();
        } else {
            // Every flag defaults to false, so a fresh install fails this check and lands on the
            // welcome flow.
            boolean isPermissionGranted = AppPreferences.getInstance().prefs.getBoolean("first_step_permission", false);
            if (isPermissionGranted
                    && AppPreferences.getInstance().prefs.getBoolean("first_step_puricare_mask_guide", false)
                    && AppPreferences.getInstance().prefs.getBoolean("first_step_regist_device", false)
                    && AppPreferences.getInstance().prefs.getBoolean("first_step_agree_term", false)) {
                // Permissions are rechecked because they can be revoked after onboarding; when
                // they are missing, the stored permission step is cleared to match.
                if (AppUtils.hasPermissions(getApplicationContext(), AppUtils.getRequiredPermissions())) {
                    String deviceAddress = null;

                    Intent fromIntent = getIntent();
                    if (fromIntent != null) {
                        deviceAddress = fromIntent.getStringExtra("device_address");
                    }

                    // TextUtils.isEmpty treats both a missing extra and an empty string as no
                    // address, which falls back to openInfoHome(null).
                    if (!TextUtils.isEmpty(deviceAddress)) {
                        scheduleStep(0, deviceAddress);
                    } else {
                        openInfoHome(null);
                    }
                } else {
                    AppPreferences.getInstance().setFirstStepPermission(false);
                    Intent intent = new Intent("com.lge.puricarewearable.action.WELCOME");
                    intent.setPackage("com.lge.puricarewearable");
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent("com.lge.puricarewearable.action.WELCOME");
                intent.setPackage("com.lge.puricarewearable");
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        deviceButton = findViewById(R.id.device);
        deviceButton.setOnClickListener(this);

        potaButton = findViewById(R.id.pota);
        potaButton.setOnClickListener(this);

        introButton = findViewById(R.id.intro);
        introButton.setOnClickListener(this);

        tosButton = findViewById(R.id.tos);
        tosButton.setOnClickListener(this);

        mainButton = findViewById(R.id.main);
        mainButton.setOnClickListener(this);

        registerButton = findViewById(R.id.resister);
        registerButton.setOnClickListener(this);

        dbButton = findViewById(R.id.db);
        dbButton.setOnClickListener(this);

        testButton = findViewById(R.id.test);
        testButton.setOnClickListener(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The checks short-circuit in order, so the which probe runs only when the file checks
        // find nothing. Build.TAGS is null-guarded before contains.
        boolean isRooted = Build.TAGS != null && Build.TAGS.contains("test-keys") ||
                isRootBinaryPresent("su") ||
                isRootBinaryPresent("busybox") ||
                isDeviceRooted();

        if (isRooted) {
            ToastUtil.showToast(getBaseContext(), "Rooting content detected. Quit the app.");
            finish();
            // Returning skips checkAndRoute, so no routing intent is started after finish.
            return;
        }

        checkAndRoute();
    }

    /**
     * Each call advances the step by one, so the call from checkAndRoute with 0 hands step 1 to
     * the listener. When the advanced step reaches 7, every activity tracked by ActivityStack is
     * finished first. The 100 ms timer delivers on the main thread, so the listener runs on the UI
     * thread.
     */
    public final void scheduleStep(int step, String deviceAddress) {
        int nextStep = step + 1;
        if (nextStep == 7) {
            ActivityStack.getInstance().finishAll();
        }
        disposable = Observable.timer(100L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SplashNavigationListener(this, deviceAddress, nextStep));
    }

    public final void openInfoHome(String deviceAddress) {
        Intent infoIntent = new Intent("com.lge.puricarewearable.action.INFO_HOME");
        infoIntent.setPackage("com.lge.puricarewearable");
        // NEW_TASK with CLEAR_TOP removes activities above an existing info home instance in its
        // task.
        infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null argument means the intent gave no address, so the latest address stored in
        // DeviceDatabase is sent instead.
        infoIntent.putExtra("device_address", (deviceAddress == null) ? DeviceDatabase.getInstance(getApplicationContext()).getLatestAddress() : deviceAddress);
        startActivity(infoIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The pota case, the device button and unlisted ids return without starting anything, and
        // intro reruns routing. The remaining cases share the package and start call below the
        // switch.
        switch (v.getId()) {
            case R.id.pota:
                return;
            case R.id.intro:
                checkAndRoute();
                return;
            case R.id.tos:
                intent = new Intent("com.lge.puricarewearable.action.TOS");
                break;
            case R.id.main:
                intent = new Intent("com.lge.puricarewearable.action.MAIN");
                break;
            case R.id.resister:
                intent = new Intent("com.lge.puricarewearable.action.RESISTER");
                break;
            case R.id.db:
                intent = new Intent("com.lge.puricarewearable.action.DB");
                break;
            case R.id.test:
                intent = new Intent("com.lge.puricarewearable.action.TEST");
                break;
            default:
                return;
        }

        intent.setPackage("com.lge.puricarewearable");
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending timer from navigating after this activity is gone; disposable
        // stays null when no step was scheduled.
        if (disposable != null) {
            disposable.dispose();
        }
        Logger.debug(tag, "onDestroy");
    }

    /**
     * Directories that isRootBinaryPresent joins with a binary name; a match under any one of them
     * counts as rooted.
     */
    public String[] rootPaths = {"/data/local/", "/data/local/bin/", "/data/local/xbin/", "/sbin/", "/su/bin/",
            "/system/bin/", "/system/bin/.ext/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/usr/we-need-root/",
            "/system/xbin/", "/system/app/Superuser.apk", "/cache", "/data", "/dev"};

    /**
     * Runs which su and treats any first line of output as rooted. If the command cannot run, the
     * exception leaves the result false. The process is destroyed on both paths.
     */
    private boolean isDeviceRooted() {
        Process process = null;
        boolean isRooted = false;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            String line = (new BufferedReader(new InputStreamReader(process.getInputStream()))).readLine();
            process.destroy();
            isRooted = (line != null);
        } catch (Exception e) {
            if (process != null) {
                process.destroy();
            }
        }
        return isRooted;
    }

    /**
     * Returns true at the first path where the named file exists, and false after every entry in
     * rootPaths misses.
     */
    public final boolean isRootBinaryPresent(String binaryName) {
        for (String path : rootPaths) {
            File binary = new File(path, binaryName);
            if (binary.exists()) {
                return true;
            }
        }
        return false;
    }
}
