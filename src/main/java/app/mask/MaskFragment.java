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
import app.mvp.mask.BreathObserver;
import app.mvp.mask.MaskView;
import app.settings.AppPreferences;
import app.util.Analytics;
import app.util.Logger;
import app.util.ToastUtil;
import common.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MaskFragment extends c.l.b.m implements View.OnClickListener, MaskView, SeekBar.OnSeekBarChangeListener {
    public static final int NO_FLAG = 0;
    public AppCompatTextView filterRemainText;
    public String deviceAddress;
    public String[] fanModes;
    public AppCompatSeekBar fanSeekBar;
    public int selectedMode;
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
    public String[] micLevels;


    public MaskCallback callback;
    public String pendingAddress;

    public BleDevice device;

    public Handler handler;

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

    public final void updateFilterRemain() {
        int percent = Application.instance.getFilterPercent();

        if (percent <= 10) {
            if (!maskOn) {
                filterRemainText.setTextColor(O().getColor(R.color.color_626e7a));
            } else {
                filterRemainText.setTextColor(Color.parseColor("#b02842"));
            }
            filterRemainText.setText(R.string.str_menu_mask_filter_change);
        } else {
            if (!maskOn) {
                filterRemainText.setTextColor(O().getColor(R.color.color_626e7a));
            } else {
                filterRemainText.setTextColor(Color.parseColor("#008099"));
            }

            filterRemainText.setText(O().getString(R.string.str_menu_mask_filter_remaining, percent) + "%");
        }
    }

    public Handler refreshHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshPeriodically();
            }
        }
    };

    public void refreshPeriodically() {
        if (refreshHandler.hasMessages(1)) {
            refreshHandler.removeMessages(1);
        }

        if (getDevice() != null && t() != null) {
            t().runOnUiThread(new DetailRefreshTask(this));
        }
        refreshHandler.sendEmptyMessageDelayed(1, 60000);
    }

    @Override
    public void b0(Context context) {
        super.b0(context);
        try {
            this.callback = (MaskCallback) t();
        } catch (ClassCastException unused) {
            Logger.log("PuriCareMask", "Fragment ClassCastException ignore");
        }
    }

    @Override
    public void checkFirmwareAndStart(BleEvent bleEvent) {
        try {
            DeviceDatabase.getInstance(y()).updateFailedDate(getDevice().address, -1L);
            updateFilterRemain();
            c.l.b.l dialog = activity.warningDialog;
            if (dialog != null) {
                // firmware update warning
                dialog.Q0(false, false);
            }
            AppPreferences.getInstance().clearFirmwareUpdate();

            boolean start = false;

            // display 'pota' dialog.
            try {
                BleEvent device = DeviceDatabase.getInstance(y()).getDeviceGetAll(deviceAddress);
                String[] list = y().getAssets().list("firmware");

                if (!hasMainFirmwareMismatch(device.mainFirmware, list)
                        && !hasEepromMismatch(device.eepromFirmware, list)) {
                    start = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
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
    public void e0(Bundle bundle) {
        super.e0(bundle);
        if (t() instanceof InfoHomeActivity) {
            activity = (InfoHomeActivity) t();
            this.deviceAddress = o_2.getString("device_address");
            if (this.deviceAddress == null || "".equals(this.deviceAddress)) {
                ToastUtil.show(y(), "잘못된 접근입니다.");
                activity.finish();
            } else {
                // show warning if the last update failed
                if (DeviceDatabase.getInstance(y()).getDevice(this.deviceAddress).failedDate > -1L) {
                    activity.showWarningDialog();
                }

                this.fanModes = O().getStringArray(R.array.array_fan_value);
                this.micLevels = O().getStringArray(R.array.array_mic_value);
            }
        } else {
            ToastUtil.show(y(), "잘못된 접근입니다.");
        }
    }

    public boolean maskOn = false;

    @Override
    public void updateBattery(int i, int i2) {
        Logger.log("PuriCareMask", "updateBatteryUi : ");
        AppCompatImageView appCompatImageView = this.activity.batteryImage;
        InfoHomeActivity bleConnector = this.activity;
        ArrayList<Integer> arrayList = bleConnector.batteryIcons;
        appCompatImageView.setBackgroundResource(arrayList.get(i > 0 ? 6 : i2 >= 80 ? 3 : i2 >= 50 ? 2 : 1).intValue());
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void updateHumidity(int humidity) {
    }

    @Override
    public void updatePm2(int pm2) {
        Logger.log("PuriCareMask", "updatePm2 : ");
    }

    @Override
    public void updateMicVolume(int micMode) {
        try {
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
            this.fanSeekBar.setProgress(fanMode - 1);
            this.fanText.setText(fanModes[fanMode - 1]);
            this.fanValueText.setText(fanModes[fanMode - 1]);
            Logger.log("PuriCareMask", "updateFanMode : " + fanMode);
        } catch (Exception unused) {
        }
    }

    @Override
    public void updateCo2(int val) {
    }
    @Override
    public void updatePm10(int val) {
        Logger.log("PuriCareMask", "updatePm10 : ");
    }
    @Override
    public void updatePm1(int val) {
        Logger.log("PuriCareMask", "updatePm1 : ");
    }

    @Override
    public void sendBreathStats() {
        Analytics analytics = Analytics.getInstance();
        c.l.b.p context = t();
        AppPreferences app = AppPreferences.getInstance();
        long sentTime = app.prefs.getLong("firebase_send_timestamp", -1L);
        boolean fileSent;

        if (sentTime == -1) {
            fileSent = false;
        } else {
            Calendar fileDate = Calendar.getInstance();
            fileDate.setTimeInMillis(sentTime);
            Calendar today = Calendar.getInstance();
            // already sent today (or stamped with a later date)
            fileSent = today.get(Calendar.YEAR) < fileDate.get(Calendar.YEAR)
                    || (today.get(Calendar.YEAR) == fileDate.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) <= fileDate.get(Calendar.DAY_OF_YEAR));
        }

        if (!fileSent) {
            String address = DeviceDatabase.getInstance(context).getLatestAddress();
            Calendar calendar = Calendar.getInstance();
            long start = AppUtils.getDayStart(calendar.getTimeInMillis());
            long end = AppUtils.getDayEnd(calendar.getTimeInMillis());
            UsageStats s = DeviceDatabase.getInstance(context).getBreathData(address, start, end);

            int breathCount = s.getCountTotal();
            if (analytics.tracker != null) {
                analytics.newEventBuilder()
                        .append("breath_accumulate").append("_")
                        .append(breathCount).append("_").append("_")
                        .append(Analytics.timeFormat.format(System.currentTimeMillis()));
            }

            int airflowCount = s.getRecordTotal();
            if (analytics.tracker != null) {
                analytics.newEventBuilder()
                        .append("air_flow").append("_")
                        .append(airflowCount).append("_").append("_")
                        .append(Analytics.timeFormat.format(System.currentTimeMillis()));
            }

            AppPreferences instance = AppPreferences.getInstance();
            long timeMillis = System.currentTimeMillis();
            SharedPreferences.Editor edit = instance.prefs.edit();
            edit.putLong("firebase_send_timestamp", timeMillis);
            edit.apply();
        }
    }

    @Override
    public void y0(View view, Bundle bundle) {
        backgroundImage = view.findViewById(R.id.image_bg);
        f.b.a.b_2.e(this).l(R.raw.breathmov).d(f.b.a.m.u.k.c).w(backgroundImage);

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
        fanText.setText(fanModes[3]);

        controlImage = view.findViewById(R.id.image_control);

        micText = view.findViewById(R.id.tv_mic);
        micText.setText(micLevels[2]);

        controlLayout = view.findViewById(R.id.layout_control);

        fanValueText = view.findViewById(R.id.tv_fan_value);
        fanValueText.setText(fanModes[3]);

        fanSeekBar = view.findViewById(R.id.seekbar_fan);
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
    public void resetMask() {
        setMaskOn(false);
    }

    @Override
    public void setMaskOn(boolean maskOn) {
        this.maskOn = maskOn;
        if (T()) {
            activity.updatePowerState(getDevice().address, maskOn);
        }
        if (X()) {
            if (maskOn) {
                breathBackground.setBackgroundResource(0);
                backgroundImage.setVisibility(View.VISIBLE);

                breathTitle.setTextColor(O().getColor(R.color.color_061626));
                breathAmount.setTextColor(O().getColor(R.color.color_061626));
                unitText.setTextColor(O().getColor(R.color.color_061626));
                dateText.setTextColor(O().getColor(R.color.color_008099));

                detailButton.setClickable(true);
                detailButton.setBackgroundResource(R.drawable.btn_radius_16_color_3d5266);
                detailButton.setTextColor(O().getColor(R.color.colorWhite));

                breathImage.setBackgroundResource(R.drawable.compo_breath_on);
                breathText.setTextColor(O().getColor(R.color.color_061626));

                fanText.setTextColor(O().getColor(R.color.color_061626));

                controlImage.setBackgroundResource(2131230927);
                micText.setTextColor(O().getColor(R.color.color_061626));

            } else {
                breathBackground.setBackgroundResource(R.drawable.breath_background_off);
                backgroundImage.setVisibility(View.INVISIBLE);

                breathTitle.setTextColor(O().getColor(R.color.color_626e7a));
                breathAmount.setTextColor(O().getColor(R.color.color_626e7a));
                unitText.setTextColor(O().getColor(R.color.color_626e7a));
                dateText.setTextColor(O().getColor(R.color.color_626e7a));

                detailButton.setClickable(false);
                detailButton.setBackgroundResource(R.drawable.btn_radius_16_color_e6ebf2);
                detailButton.setTextColor(O().getColor(R.color.color_061626));

                breathImage.setBackgroundResource(R.drawable.compo_breath_off);
                breathText.setTextColor(O().getColor(R.color.color_626e7a));

                fanText.setTextColor(O().getColor(R.color.color_626e7a));

                controlImage.setBackgroundResource(R.drawable.compo_control_off);
                micText.setTextColor(O().getColor(R.color.color_626e7a));

                controlButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        }

        refreshPeriodically();
    }

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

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
                    int mode = value + 1;
                    Analytics analytics = Analytics.getInstance();
                    if (analytics.tracker != null) {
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
                    device.send((byte) 1,
                            BleDevice.toPacket(BleDevice.commandPrefix(505) + BleDevice.padValue("00", mode)),
                            505);
                    break;
                }
                case R.id.seekbar_mic: {
                    BleDevice device = MaskFragment.this.getDevice();
                    Analytics analytics = Analytics.getInstance();
                    if (analytics.tracker != null) {
                        StringBuilder builder = analytics.newEventBuilder();
                        builder.append("mic_volume");
                        builder.append("_");
                        if (value == 0) {
                            builder.append("Off");
                        } else {
                            builder.append(value);
                        }
                        analytics.logEvent(builder.toString());
                    }
                    device.send((byte) 1,
                            BleDevice.toPacket(BleDevice.commandPrefix(975) + BleDevice.padValue("00", value)),
                            975);
                    break;
                }
            }
        }
    };

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.btn_detail:
                intent = new Intent("com.lge.puricarewearable.action.MAIN_DETAIL");
                intent.putExtra("device_address", deviceAddress);
                intent.setPackage("com.lge.puricarewearable");
                O0(intent);
                break;
            case R.id.btn_breath_check:
                if(maskOn) {
                    intent = new Intent("com.lge.puricarewearable.action.BREATH_CHECK");
                    intent.setPackage("com.lge.puricarewearable");
                    intent.putExtra("device_address", deviceAddress);
                    O0(intent);
                }
                break;
            case R.id.btn_control:
                if(maskOn) {
                    controlButton.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new ScrollToBottomTask(this), 100);
                }
                break;
            case R.id.btn_close:
                controlButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);

                break;
            case R.id.image_bg_breath:
                try {
                    getDevice().requestAllData();
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public View h0(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
    }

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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface MaskCallback {
        void onEvent(Object... objArr);
    }

    @Override
    public void u0() {
        this.L = true;

        BleScanner.getInstance().registerUnknownDevices(activity);

        // initialize the device registries.
        DeviceRegistry.getInstance(activity);
        BleDeviceRegistry.getInstance(activity);

        if (getDevice() == null) {
            t().finish();
            O0(t().getIntent());
            return;
        }

        this.handler = new Handler();
        this.presenter = new BreathObserver(this);

        if (!getDevice().isConnected()) {
            activity.updatePowerState(device.address, false);

            activity.batteryImage.setBackgroundResource(activity.batteryIcons.get(0).intValue());
            activity.setConnectionUi(false);
            if (this.presenter.bleControl != null) {
                this.presenter.bleControl.loadView();
            }

        } else {
            activity.setConnectionUi(true);
            getDevice().requestAllData();
        }

        activity.currentDevice = getDevice();
        setMaskOn(maskOn);

        refreshPeriodically();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onLockChanged(boolean z) {
    }

    @Override
    public BleDevice getDeviceSession() {
        return getDevice();
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void updateReservation(int locaReservationMinutes) {
        Logger.log("PuriCareMask", "updateReservation : ");
    }

}
