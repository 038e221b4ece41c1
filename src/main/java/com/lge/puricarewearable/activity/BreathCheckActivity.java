/*
 * Runs a timed breath check against one BLE device, chosen by the address passed in the launching
 * intent. onCreate looks that device up in the registry, styles a line chart and passes the
 * activity to a new BreathObserver. Pressing the check button clears the previous run, shows a
 * dialog, posts a BreathDataRequester after 500 ms and starts a one-second tick loop on the
 * handler. Values delivered through updateBreathCheck are collected as chart entries with
 * consecutive x indices. When the tick count reaches 15, the chart is cleared, a
 * BreathChartUpdater runs on the UI thread and the dialog is dismissed; onDestroy drops whatever
 * is still queued.
 */
package com.lge.puricarewearable.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.lge.puricarewearable.R;

import app.mask.ui.BreathObserver;
import app.mask.ui.MaskView;
import chart.labels.PascalFormatter;
import app.data.event.BleEvent;
import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.dialog.BreathCheckDialog;
import app.ui.BaseActivity;
import app.ui.BreathChartUpdater;
import app.ui.BreathDataRequester;
import app.util.Analytics;
import app.util.Logger;

import java.util.ArrayList;

/**
 * Implements MaskView so the activity can be handed to BreathObserver and the other helpers; most
 * callbacks other than updateBreathCheck only log or do nothing here.
 */
public class BreathCheckActivity extends BaseActivity implements MaskView, View.OnClickListener {
    public static final String TAG = BreathCheckActivity.class.getSimpleName();

    public BleDeviceRegistry deviceManager;

    public Activity hostActivity;

    public Handler handler;

    /**
     * Device for the intent's address; it may be null, and the check button only acts when it is
     * not.
     */
    public BleDevice measureSession;
    public String deviceAddress;

    /**
     * Seconds counted by the tick loop; set to 0 when a check starts, and the loop stops once it
     * reaches 15.
     */
    public int elapsedSeconds;

    public AppCompatButton backButton;
    public AppCompatTextView titleView;
    public AppCompatButton checkButton;

    public LineChart chart;
    /**
     * Samples of the current run, with x as the arrival index and y as the reported value; cleared
     * when each check starts.
     */
    public ArrayList<Entry> breathEntries = new ArrayList<>();

    public BreathCheckDialog checkDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breath_check);

        // Extras are optional; without them deviceAddress stays null and the registry lookup below
        // receives null.
        if (getIntent().getExtras() != null) {
            deviceAddress = getIntent().getExtras().getString("device_address");
        }

        hostActivity = this;

        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.appbar_title);
        titleView.setText(getResources().getString(R.string.str_main_breath_title));

        // 측정 버튼
        checkButton = findViewById(R.id.btn_check);
        checkButton.setOnClickListener(this);

        chart = findViewById(R.id.chart);
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("");
        chart.setBackgroundColor(Color.WHITE);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);

        chart.setPinchZoom(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setHighlightPerDragEnabled(true);

        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);
        ArrayList<String> labelList = new ArrayList<>();
        // Labels are looked up by x index, so integer division puts ten indices under each second:
        // index 25 gives 25/10 = 2, shown as "2sec". Only indices 0 to 99 have labels.
        for(int i = 0; i < 100; i++){
            labelList.add(i/10+"sec");
        }
        
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labelList));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawZeroLine(false);


        leftAxis.setValueFormatter(new PascalFormatter());

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        deviceManager = BleDeviceRegistry.getInstance(hostActivity);

        measureSession = deviceManager.findByAddress(deviceAddress);

        // Bound to the looper of the thread running onCreate, the main thread, so ticks and the
        // delayed request also run there.
        handler = new Handler(Looper.myLooper());

        // Built with this activity as its MaskView; the instance itself is not stored here.
        new BreathObserver(this);

        Analytics.getInstance().logEvent("00.00.00.00.00.01");
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.appbar_btn_back:
                finish();
                break;
            case R.id.btn_check:
                if(measureSession != null) {
                    // Reset the state of any earlier run so the new chart starts at x = 0 and the
                    // tick loop counts from zero again.
                    elapsedSeconds = 0;
                    entryCount = 0;
                    breathEntries.clear();
                    chart.clear();

                    checkDialog = new BreathCheckDialog();
                    checkDialog.show(getSupportFragmentManager(), "check_dialog");

                    // The data request waits 500 ms after the dialog is shown, while the tick loop
                    // below starts at once.
                    handler.postDelayed(new BreathDataRequester(this), 500);

                    // With elapsedSeconds at 0, this first call schedules tickRunnable one second
                    // out, so the run ends after about 15 seconds.
                    tick();
                }
                break;
        }
    }
    /**
     * Next x index for breathEntries; it grows by one per sample, so points stay in arrival order.
     */
    public int entryCount = 0;

    @Override
    public void updateBreathCheck(int pascal) {
        Logger.log(TAG, "updateBreathCheck : " + pascal);
        // Post-increment gives the first sample x = 0 and the second x = 1, matching the axis
        // label indices.
        breathEntries.add(new Entry(entryCount++, pascal));

        Logger.log(TAG, "updateBreathCheck size : " + breathEntries.size());
    }

    @Override
    public void updatePm1(int pm1) {
        Logger.log("PuriCareMask", "updatePm1 : ");
    }

    @Override
    public void updatePm2(int pm2) {
        Logger.log("PuriCareMask", "updatePm2 : ");
    }

    @Override
    public void updatePm10(int pm10) {
        Logger.log("PuriCareMask", "updatePm10 : ");
    }

    @Override
    public void updateFanMode(int mode) {
        Logger.log("PuriCareMask", "updateFanMode : ");
    }

    @Override
    public void updateReservation(int reservation) {
        Logger.log("PuriCareMask", "updateReservation : ");
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void updateBattery(int batteryStatus, int batteryLevel) {
    }

    @Override
    public void showConnectedUi() {

    }

    @Override
    public void updatePowerUi(boolean powerOn) {

    }

    @Override
    public void updateMicVolume(int volume) {

    }

    @Override
    public void updateStatus(int level) {

    }

    @Override
    public void showGetAllFailUi(boolean failure) {

    }

    @Override
    public void showError(BleEvent event) {

    }

    @Override
    public BleDevice getDeviceInfo() {
        // Returns the session found in onCreate, which may be null.
        return measureSession;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void showDisconnectedUi(){
        measureSession.stop();
    }

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Incremented before tick so each elapsed second counts once: the fifteenth run sees
            // 15 and stops.
            elapsedSeconds++;
            tick();
        }
    };

    // Ticks once a second; after 15 ticks the chart is reset, handed to BreathChartUpdater and the dialog closed.
    public final void tick(){
        // The limit is checked before rescheduling, so once it is met no further tickRunnable is
        // posted and the loop ends.
        if(15 <= elapsedSeconds){
            chart.clear();
            runOnUiThread(new BreathChartUpdater(this));
            // dismissAllowingStateLoss lets the dialog close even if the activity state has
            // already been saved.
            checkDialog.dismissAllowingStateLoss();
            return;
        }

        handler.postDelayed(tickRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message on this handler, so neither the
        // tick loop nor a pending BreathDataRequester runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
