/*
 * Copies the activity's device and the presenter's scan status into the history adapter, then
 * reloads filter history; if the presenter is null it does nothing.
 */
package app.ui;

import com.lge.puricarewearable.activity.MaskFilterActivity;

import app.device.model.ScanState;

/**
 * Task Model 정보 화면 표시 task
 */
public class MaskFilterUpdater implements Runnable {

    public final MaskFilterActivity activity;

    public MaskFilterUpdater(MaskFilterActivity activity) { this.activity = activity; }

    @Override
    public void run() {

        if (null == activity.presenter) { return; }

        ScanState sensor = activity.presenter.status;
        // 디바이스 정보
        activity.historyAdapter.maskDevice = activity.device;
        activity.historyAdapter.status = sensor;
        // The adapter fields are set before the reload so that the loaded history is shown with
        // the current device and status.
        activity.loadFilterHistory();

    }

}
