/*
 * Drives the main mask screen hosted by InfoHomeActivity: it resolves a BLE device from the
 * "device_address" argument, takes device callbacks through the MaskView interface, and shows
 * power, battery, filter, fan and mic state on its views. onCreate reads the address and the label
 * arrays, onViewCreated binds the views and sets default labels, and onResume builds a
 * BreathObserver, asks a connected device for all its data and starts a one-minute refresh loop.
 * The maskOn field, written only by updatePowerUi, gates the breath-check and control buttons and
 * picks the color scheme. The fan and mic seek bars send a command to the device when a drag ends,
 * and they also log an analytics event.
 */
package app.mask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Application.Application;
import com.lge.puricarewearable.activity.InfoHomeActivity;

import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.ble2.BleScanner;
import app.ble2.DeviceRegistry;
import app.database.DeviceDatabase;
import app.data.event.BleEvent;
import app.stats.usage.UsageStats;
import app.mask.ui.BreathObserver;
import app.mask.ui.MaskView;
import app.settings.AppPreferences;
import app.util.Analytics;
import app.util.Logger;
import app.util.ToastUtil;
import common.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Most members use the activity field without a null check, so they depend on onCreate having
 * found an InfoHomeActivity host and on onViewCreated having bound the views.
 */
public class MaskFragment extends Fragment implements View.OnClickListener, MaskView, SeekBar.OnSeekBarChangeListener {
    public static final int NO_FLAG = 0;
    public AppCompatTextView filterRemainText;
    public String deviceAddress;
    /**
     * Fan labels from R.array.array_fan_value, indexed by fan mode minus one, so seek bar progress
     * 0 is device mode 1.
     */
    public String[] fanModes;
    public AppCompatSeekBar fanSeekBar;
    public int scrollY;
    public InfoHomeActivity activity;
    public BreathObserver presenter;
    public RelativeLayout breathCheckButton;
    public RelativeLayout controlButton;
    public AppCompatImageButton closeButton;
    public LinearLayout controlLayout;
    public NestedScrollView scrollView;
    public LinearLayout breathBackground;
    public AppCompatTextView breathAmount;
    public AppCompatTextView breathText;
    public AppCompatImageView breathImage;
    public AppCompatTextView breathTitle;
    public AppCompatButton detailButton;
    public AppCompatTextView dateText;
    public AppCompatTextView fanText;
    public AppCompatImageView controlImage;
    public AppCompatTextView micText;
    public AppCompatSeekBar micSeekBar;
    public AppCompatTextView fanValueText;
    public AppCompatTextView micValueText;
    public AppCompatTextView unitText;
    public AppCompatImageView backgroundImage;
    /**
     * Mic labels from R.array.array_mic_value, indexed directly by mic mode, which is also the
     * seek bar progress.
     */
    public String[] micLevels;


    public MaskCallback callback;
    public String deviceName;

    /**
     * Filled lazily by getDevice and then reused until the fragment is recreated.
     */
    public BleDevice device;

    /**
     * Created on every onResume and handed out by getHandler, so it is null before the first
     * resume.
     */
    public Handler handler;

    /**
     * Returns the cached device, or looks it up by deviceAddress in BleDeviceRegistry and also
     * stores it as activity.currentDevice. If the lookup throws, the host activity is finished and
     * restarted with its own intent, and a blank BleDevice is cached so callers still get an
     * object. If the lookup returns null without throwing, null is returned and the next call
     * tries again.
     */
    public final BleDevice getDevice() {
        try {
            if (this.device == null) {
                this.device = BleDeviceRegistry.getInstance(activity).findByAddress(this.deviceAddress);
                activity.currentDevice = this.device;
            }
        } catch (Exception e) {
            try {
                activity.finish();
                activity.startActivity(activity.getIntent());
            } catch (Exception e2) {
                this.device = new BleDevice();
            }
            this.device = new BleDevice();
        }
        return this.device;
    }

    /**
     * Reads the filter percent from Application. At 10 or less it shows the change-filter message,
     * and above that it shows the remaining percent. For example, 10 shows the change text, while
     * 11 shows the remaining text filled with 11 plus "%". Text is grey while the mask is off and
     * takes an alert or normal color while it is on.
     */
    public final void updateFilterRemain() {
        int percent = Application.instance.getFilterPercent();

        if (percent <= 10) {
            if (!maskOn) {
                filterRemainText.setTextColor(getResources().getColor(R.color.color_626e7a));
            } else {
                filterRemainText.setTextColor(Color.parseColor("#b02842"));
            }
            filterRemainText.setText(R.string.str_menu_mask_filter_change);
        } else {
            if (!maskOn) {
                filterRemainText.setTextColor(getResources().getColor(R.color.color_626e7a));
            } else {
                filterRemainText.setTextColor(Color.parseColor("#008099"));
            }

            // The string resource formats the number and the percent sign is appended after it,
            // outside the resource.
            filterRemainText.setText(getResources().getString(R.string.str_menu_mask_filter_remaining, percent) + "%");
        }
    }

    /**
     * Bound to the looper of the thread that builds the fragment. Only message code 1 is handled,
     * and it reruns refreshPeriodically, which reschedules itself.
     */
    public Handler refreshHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshPeriodically();
            }
        }
    };

    /**
     * Called from onResume and from every updatePowerUi, so it first drops any pending tick to
     * keep at most one queued.
     */
    public void refreshPeriodically() {
        if (refreshHandler.hasMessages(1)) {
            refreshHandler.removeMessages(1);
        }

        if (getDevice() != null && getActivity() != null) {
            // DetailRefreshTask receives this fragment and runs on the UI thread only when a
            // device and a host activity exist.
            getActivity().runOnUiThread(new DetailRefreshTask(this));
        }
        // Reschedules only while resumed, 60000 ms being one minute. After a pause the loop stops
        // until onResume or updatePowerUi calls this again.
        if (isResumed()) {
            refreshHandler.sendEmptyMessageDelayed(1, 60000);
        }
    }

    /**
     * The host is cast to MaskCallback. If the cast fails, it is only logged and callback stays
     * null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.callback = (MaskCallback) getActivity();
        } catch (ClassCastException unused) {
            Logger.log("PuriCareMask", "Fragment ClassCastException ignore");
        }
    }

    /**
     * On a BLE error it writes -1 as the device's failed date, the value onCreate treats as no
     * failed update. It then refreshes the filter text, dismisses any activity warning dialog and
     * clears the stored firmware-update flag.
     */
    @Override
    public void showError(BleEvent bleEvent) {
        try {
            DeviceDatabase.getInstance(getContext()).updateFailedDate(getDevice().address, -1L);
            updateFilterRemain();
            DialogFragment dialog = activity.warningDialog;
            if (dialog != null) {
                // firmware update warning
                dialog.dismiss();
            }
            AppPreferences.getInstance().clearFirmwareUpdate();

            boolean start = false;

            // display 'pota' dialog.
            try {
                // Compares the stored firmware versions of this device with the file names under
                // assets/firmware. The pota dialog is shown only when either check reports a
                // mismatch.
                BleEvent snapshot = DeviceDatabase.getInstance(getContext()).getDeviceGetAll(deviceAddress);
                String[] list = getContext().getAssets().list("firmware");

                if (!hasMainFirmwareMismatch(snapshot.versionMain, list)
                        && !hasEepromMismatch(snapshot.versionEeprom, list)) {
                    start = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the snapshot, the asset listing or version parsing throws, start becomes
                // true, so no pota dialog is shown.
                start = true;
            }

            if (!start) {
                activity.showPotaDialog(deviceAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getActivity() instanceof InfoHomeActivity) {
            activity = (InfoHomeActivity) getActivity();
            this.deviceAddress = getArguments().getString("device_address");
            // A missing or empty address shows a toast and closes the host before any label arrays
            // are loaded.
            if (this.deviceAddress == null || "".equals(this.deviceAddress)) {
                ToastUtil.showToast(getContext(), "잘못된 접근입니다.");
                activity.finish();
            } else {
                // show warning if the last update failed
                if (DeviceDatabase.getInstance(getContext()).getDevice(this.deviceAddress).failedDate > -1L) {
                    activity.showWarningDialog();
                }

                // These arrays must be loaded here because onViewCreated indexes fanModes[3] and
                // micLevels[2] right away.
                this.fanModes = getResources().getStringArray(R.array.array_fan_value);
                this.micLevels = getResources().getStringArray(R.array.array_mic_value);
            }
        } else {
            ToastUtil.showToast(getContext(), "잘못된 접근입니다.");
        }
    }

    /**
     * Last power state given to updatePowerUi. It starts false, so the off scheme is shown until
     * the device reports otherwise.
     */
    public boolean maskOn = false;

    @Override
    public void updateBattery(int batteryStatus, int batteryLevel) {
        Logger.log("PuriCareMask", "updateBatteryUi : ");
        // Picks the battery icon index. A status above 0 gives 6; otherwise a level of 80 or more
        // gives 3, 50 to 79 gives 2, and anything lower gives 1. For example, status 0 and level
        // 65 gives 2. onResume uses index 0 for a disconnected device.
        this.activity.batteryImage.setBackgroundResource(this.activity.batteryIcons.get(batteryStatus > 0 ? 6 : batteryLevel >= 80 ? 3 : batteryLevel >= 50 ? 2 : 1));
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void updateBreathCheck(int breath) {
    }

    @Override
    public void updatePm2(int pm2) {
        Logger.log("PuriCareMask", "updatePm2 : ");
    }

    @Override
    public void updateMicVolume(int micMode) {
        try {
            // setProgress with a changed value also triggers seekBarListener with fromUser false,
            // which sets the same labels. A mode outside the micLevels range throws here or below
            // and is silently ignored.
            this.micSeekBar.setProgress(micMode);
            this.micText.setText(this.micLevels[micMode]);
            this.micValueText.setText(this.micLevels[micMode]);
            Logger.log("PuriCareMask", "updateMicVolume : " + micMode);
        } catch (Exception unused) {
        }
    }

    @Override
    public void updateFanMode(int fanMode) {
        try {
            // Device fan modes are 1-based and progress is 0-based. For example, mode 4 gives
            // progress 3 and label fanModes[3], while mode 0 indexes -1, throws, and is ignored.
            this.fanSeekBar.setProgress(fanMode - 1);
            this.fanText.setText(fanModes[fanMode - 1]);
            this.fanValueText.setText(fanModes[fanMode - 1]);
            Logger.log("PuriCareMask", "updateFanMode : " + fanMode);
        } catch (Exception unused) {
        }
    }

    @Override
    public void updateStatus(int val) {
    }
    @Override
    public void updatePm10(int val) {
        Logger.log("PuriCareMask", "updatePm10 : ");
    }
    @Override
    public void updatePm1(int val) {
        Logger.log("PuriCareMask", "updatePm1 : ");
    }

    /**
     * At most once per calendar day, it logs two analytics events built from today's usage stats
     * for the latest stored device address, then stamps the time in preferences.
     */
    @Override
    public void showConnectedUi() {
        Analytics analytics = Analytics.getInstance();
        FragmentActivity context = getActivity();
        long sentTime = AppPreferences.getInstance().prefs.getLong("firebase_send_timestamp", -1L);
        boolean sentToday;

        // -1 is the default when nothing has been sent yet.
        if (sentTime == -1) {
            sentToday = false;
        } else {
            Calendar sentDate = Calendar.getInstance();
            sentDate.setTimeInMillis(sentTime);
            Calendar today = Calendar.getInstance();
            // already sent today (or stamped with a later date)
            sentToday = today.get(Calendar.YEAR) < sentDate.get(Calendar.YEAR)
                    || (today.get(Calendar.YEAR) == sentDate.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) <= sentDate.get(Calendar.DAY_OF_YEAR));
        }

        if (!sentToday) {
            String address = DeviceDatabase.getInstance(context).getLatestAddress();
            Calendar calendar = Calendar.getInstance();
            // Queries the window from the start to the end of the current day in local time.
            long start = AppUtils.startOfDay(calendar.getTimeInMillis());
            long end = AppUtils.endOfDay(calendar.getTimeInMillis());
            UsageStats stats = DeviceDatabase.getInstance(context).getBreathData(address, start, end);

            int breathCount = stats.getCountTotal();
            if (analytics.context != null) {
                // The event text is the prefix from newEventBuilder followed by the name, the
                // count, two underscores and the formatted time. For example, 42 breaths gives
                // "breath_accumulate_42__" followed by the time.
                analytics.logEvent(analytics.newEventBuilder()
                        .append("breath_accumulate").append("_")
                        .append(breathCount).append("_").append("_")
                        .append(Analytics.timeFormat.format(System.currentTimeMillis())).toString());
            }

            int airflowCount = stats.getRecordTotal();
            if (analytics.context != null) {
                analytics.logEvent(analytics.newEventBuilder()
                        .append("air_flow").append("_")
                        .append(airflowCount).append("_").append("_")
                        .append(Analytics.timeFormat.format(System.currentTimeMillis())).toString());
            }

            // The stamp is written whether or not the analytics context was set, so a day's events
            // are skipped if it was null. apply() saves it asynchronously.
            SharedPreferences.Editor editor = AppPreferences.getInstance().prefs.edit();
            editor.putLong("firebase_send_timestamp", System.currentTimeMillis());
            editor.apply();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        backgroundImage = view.findViewById(R.id.image_bg);
        // Glide loads the animated breath resource into the background image and keeps its source
        // data in the disk cache.
        Glide.with(this).load(R.raw.breathmov).diskCacheStrategy(DiskCacheStrategy.DATA).into(backgroundImage);

        breathBackground = view.findViewById(R.id.image_bg_breath);
        breathBackground.setOnClickListener(this);

        breathTitle = view.findViewById(R.id.tv_breath_title);
        breathAmount = view.findViewById(R.id.tv_breath_mount);

        unitText = view.findViewById(R.id.tv_unit);
        dateText = view.findViewById(R.id.tv_date);
        filterRemainText = view.findViewById(R.id.tv_filter_remain);

        detailButton = view.findViewById(R.id.btn_detail);
        detailButton.setOnClickListener(this);

        breathCheckButton = view.findViewById(R.id.btn_breath_check);
        breathCheckButton.setOnClickListener(this);

        controlButton = view.findViewById(R.id.btn_control);
        controlButton.setOnClickListener(this);

        breathImage = view.findViewById(R.id.image_breath);
        breathText = view.findViewById(R.id.tv_breath);

        fanText = view.findViewById(R.id.tv_fan);
        // Default fan label until the device reports a mode. It needs fanModes from onCreate, and
        // micLevels[2] below has the same need.
        fanText.setText(fanModes[3]);

        controlImage = view.findViewById(R.id.image_control);

        micText = view.findViewById(R.id.tv_mic);
        micText.setText(micLevels[2]);

        controlLayout = view.findViewById(R.id.layout_control);

        fanValueText = view.findViewById(R.id.tv_fan_value);
        fanValueText.setText(fanModes[3]);

        fanSeekBar = view.findViewById(R.id.seekbar_fan);
        // Both seek bars use the seekBarListener field, not the empty SeekBar methods this class
        // implements.
        fanSeekBar.setOnSeekBarChangeListener(seekBarListener);

        micValueText = view.findViewById(R.id.tv_mic_value);
        micValueText.setText(micLevels[2]);

        micSeekBar = view.findViewById(R.id.seekbar_mic);
        micSeekBar.setOnSeekBarChangeListener(seekBarListener);

        closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        scrollView = view.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new ScrollStateListener(this));
    }

    @Override
    public void showDisconnectedUi() {
        // Being disconnected is shown the same way as the mask being reported off.
        updatePowerUi(false);
    }

    /**
     * Stores the state, tells the activity, restyles the views only while resumed, and always
     * restarts the refresh loop.
     */
    @Override
    public void updatePowerUi(boolean maskOn) {
        this.maskOn = maskOn;
        // isAdded guards the activity call, which needs both the host and getDevice.
        if (isAdded()) {
            activity.updatePowerState(getDevice().address, maskOn);
        }
        // Before resume only maskOn is stored, and onResume calls this again with it to apply the
        // styling. The off branch also collapses the control panel, which the on branch leaves as
        // it is.
        if (isResumed()) {
            if (maskOn) {
                breathBackground.setBackgroundResource(0);
                backgroundImage.setVisibility(View.VISIBLE);

                breathTitle.setTextColor(getResources().getColor(R.color.color_061626));
                breathAmount.setTextColor(getResources().getColor(R.color.color_061626));
                unitText.setTextColor(getResources().getColor(R.color.color_061626));
                dateText.setTextColor(getResources().getColor(R.color.color_008099));

                detailButton.setClickable(true);
                detailButton.setBackgroundResource(R.drawable.btn_radius_16_color_3d5266);
                detailButton.setTextColor(getResources().getColor(R.color.colorWhite));

                breathImage.setBackgroundResource(R.drawable.compo_breath_on);
                breathText.setTextColor(getResources().getColor(R.color.color_061626));

                fanText.setTextColor(getResources().getColor(R.color.color_061626));

                controlImage.setBackgroundResource(2131230927);
                micText.setTextColor(getResources().getColor(R.color.color_061626));

            } else {
                breathBackground.setBackgroundResource(R.drawable.breath_background_off);
                backgroundImage.setVisibility(View.INVISIBLE);

                breathTitle.setTextColor(getResources().getColor(R.color.color_626e7a));
                breathAmount.setTextColor(getResources().getColor(R.color.color_626e7a));
                unitText.setTextColor(getResources().getColor(R.color.color_626e7a));
                dateText.setTextColor(getResources().getColor(R.color.color_626e7a));

                detailButton.setClickable(false);
                detailButton.setBackgroundResource(R.drawable.btn_radius_16_color_e6ebf2);
                detailButton.setTextColor(getResources().getColor(R.color.color_061626));

                breathImage.setBackgroundResource(R.drawable.compo_breath_off);
                breathText.setTextColor(getResources().getColor(R.color.color_626e7a));

                fanText.setTextColor(getResources().getColor(R.color.color_626e7a));

                controlImage.setBackgroundResource(R.drawable.compo_control_off);
                micText.setTextColor(getResources().getColor(R.color.color_626e7a));

                controlButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        }

        refreshPeriodically();
    }

    /**
     * Handles both seek bars by id: programmatic changes relabel at once, and user drags relabel
     * and send a device command when the touch ends.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // fromUser false covers setProgress calls such as those in updateFanMode and
            // updateMicVolume.
            if(!fromUser) {
                if(seekBar.getId() == R.id.seekbar_fan) {
                    fanText.setText(fanModes[progress]);
                    fanValueText.setText(fanModes[progress]);
                } else if(seekBar.getId() == R.id.seekbar_mic) {
                    micText.setText(micLevels[progress]);
                    micValueText.setText(micLevels[progress]);
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is 0-based and indexes the label arrays directly.
            final int value = seekBar.getProgress();

            if (seekBar.getId() == R.id.seekbar_fan) {
                fanText.setText(fanModes[value]);
                fanValueText.setText(fanModes[value]);
            } else if(seekBar.getId() == R.id.seekbar_mic) {
                micText.setText(micLevels[value]);
                micValueText.setText(micLevels[value]);
            }

            switch (seekBar.getId()) {
                case R.id.seekbar_fan: {
                    BleDevice device = MaskFragment.this.getDevice();
                    // Fan progress is shifted to the 1-based device mode. For example, progress 2
                    // gives mode 3, which is logged as "Low".
                    int mode = value + 1;
                    Analytics analytics = Analytics.getInstance();
                    if (analytics.context != null) {
                        StringBuilder builder = analytics.newEventBuilder();
                        builder.append("fan_speed");
                        builder.append("_");
                        if (mode == 1) {
                            builder.append("Silent");
                        } else if (mode == 2) {
                            builder.append("Auto");
                        } else if (mode == 3) {
                            builder.append("Low");
                        } else if (mode == 4) {
                            builder.append("Mid");
                        } else if (mode == 5) {
                            builder.append("High");
                        } else if (mode != 6) {
                            builder.append(mode);
                        } else {
                            builder.append("Turbo");
                        }
                        analytics.logEvent(builder.toString());
                    }
                    // The payload is the 10-bit binary form of the command number plus a 4-bit
                    // field holding the mode after "00", converted to bytes. The same command
                    // number is passed as the last argument.
                    device.sendCommand((byte) 1,
                            BleDevice.binaryToBytes(BleDevice.toBinary10(505) + BleDevice.appendBinary4("00", mode)),
                            505);
                    break;
                }
                case R.id.seekbar_mic: {
                    BleDevice device = MaskFragment.this.getDevice();
                    Analytics analytics = Analytics.getInstance();
                    if (analytics.context != null) {
                        StringBuilder builder = analytics.newEventBuilder();
                        builder.append("mic_volume");
                        builder.append("_");
                        // Mic progress 0 is logged as "Off" and other values as numbers. Unlike
                        // the fan, it is sent without an offset.
                        if (value == 0) {
                            builder.append("Off");
                        } else {
                            builder.append(value);
                        }
                        analytics.logEvent(builder.toString());
                    }
                    device.sendCommand((byte) 1,
                            BleDevice.binaryToBytes(BleDevice.toBinary10(975) + BleDevice.appendBinary4("00", value)),
                            975);
                    break;
                }
            }
        }
    };

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Routes clicks from the detail, breath-check, control, close and breath-area views. Breath
     * check and opening the control panel do nothing while the mask is off.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.btn_detail:
                intent = new Intent("com.lge.puricarewearable.action.MAIN_DETAIL");
                intent.putExtra("device_address", deviceAddress);
                // setPackage limits which package can resolve this action intent.
                intent.setPackage("com.lge.puricarewearable");
                startActivity(intent);
                break;
            case R.id.btn_breath_check:
                if(maskOn) {
                    intent = new Intent("com.lge.puricarewearable.action.BREATH_CHECK");
                    intent.setPackage("com.lge.puricarewearable");
                    intent.putExtra("device_address", deviceAddress);
                    startActivity(intent);
                }
                break;
            case R.id.btn_control:
                if(maskOn) {
                    controlButton.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    // ScrollToBottomTask runs 100 ms later on this thread's looper, after the
                    // visibility changes above have been queued.
                    new Handler().postDelayed(new ScrollToBottomTask(this), 100);
                }
                break;
            case R.id.btn_close:
                controlButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);

                break;
            // Tapping the breath area asks the device for all data again, and any failure is
            // ignored.
            case R.id.image_bg_breath:
                try {
                    getDevice().requestAllData();
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
    }

    /**
     * Takes the text after the last '.' of the installed version and splits it on '_' into model
     * and version. It returns true when any asset whose name contains "EEPROM" (any case) does not
     * contain that model. For example, "X.Y.ABC_A" gives model "ABC", so "EEPROM_ABC.bin" matches
     * and "EEPROM_DEF.bin" is a mismatch. A version with no '_' throws, and showError catches it.
     */
    public final boolean hasEepromMismatch(String installedFirmware, String[] assetFirmware) {
        String[] installedSplit = installedFirmware.split("\\.");
        String installedBuildInfo = installedSplit[installedSplit.length - 1];
        String installedModel = installedBuildInfo.split("_")[0];
        String installedVersion = installedBuildInfo.split("_")[1];

        for (String item : assetFirmware) {
            if (item.toUpperCase().contains("EEPROM") && !item.toUpperCase().contains(installedModel.toUpperCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same parsing as hasEepromMismatch. Only assets containing "MAIN" are checked:
     * version "A" against names with "SAA42176308" and "B" against names with "SAA42176309". A
     * mismatch is such a file whose name lacks the model. Any other version letter never reports a
     * mismatch.
     */
    public final boolean hasMainFirmwareMismatch(String installedFirmware, String[] assetFirmware) {
        String[] installedSplit = installedFirmware.split("\\.");
        String installedBuildInfo = installedSplit[installedSplit.length - 1];
        String installedModel = installedBuildInfo.split("_")[0];
        String installedVersion = installedBuildInfo.split("_")[1];

        for(String item : assetFirmware) {
            if(item.toUpperCase().contains("MAIN")) {
                if("A".equals(installedVersion) && item.contains("SAA42176308")) {
                    if(!item.toUpperCase().contains(installedModel.toUpperCase())) {
                        return true;
                    }
                } else if("B".equals(installedVersion) && item.contains("SAA42176309")) {
                    if(!item.toUpperCase().contains(installedModel.toUpperCase())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener. The seek bars bound here report to
     * seekBarListener, not to these methods.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The host activity is cast to this type in onAttach.
     */
    public interface MaskCallback {
        void onEvent(Object... args);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers unknown devices with the scanner and creates both registries before getDevice
        // looks the address up.
        BleScanner.getInstance().registerUnknownDevices(activity);

        // initialize the device registries.
        DeviceRegistry.getInstance(activity);
        BleDeviceRegistry.getInstance(activity);

        // Without a device, the host is finished and restarted with its own intent, and the rest
        // of the resume is skipped.
        if (getDevice() == null) {
            getActivity().finish();
            startActivity(getActivity().getIntent());
            return;
        }

        // A new handler and BreathObserver are built on every resume, and the observer takes this
        // fragment as its view.
        this.handler = new Handler();
        this.presenter = new BreathObserver(this);

        // A disconnected device shows power off, battery icon 0 and the disconnected UI, and the
        // presenter's control view loads if it has one. A connected device is asked for all its
        // data.
        if (!getDevice().isConnected()) {
            activity.updatePowerState(device.address, false);

            activity.batteryImage.setBackgroundResource(activity.batteryIcons.get(0));
            activity.setConnectionUi(false);
            if (this.presenter.control != null) {
                this.presenter.control.loadView();
            }

        } else {
            activity.setConnectionUi(true);
            getDevice().requestAllData();
        }

        activity.currentDevice = getDevice();
        // Applies the stored power state now that the fragment is resumed and the views can be
        // restyled.
        updatePowerUi(maskOn);

        refreshPeriodically();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showGetAllFailUi(boolean failure) {
    }

    @Override
    public BleDevice getDeviceInfo() {
        return getDevice();
    }

    @Override
    public Handler getHandler() {
        // May be null before the first onResume.
        return this.handler;
    }

    @Override
    public void updateReservation(int reservationTimeIndex) {
        Logger.log("PuriCareMask", "updateReservation : ");
    }

}
