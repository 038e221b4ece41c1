/*
 * Refreshes a MaskFragment's header for today. It reads today's breath record total for the
 * fragment's device and shows its absolute value with US grouping, so 12345 becomes "12,345". It
 * also updates the date text and the filter-remaining display. When the fragment's device is the
 * very object the activity holds as current, its name is copied into the activity's device and
 * name label. It sets view text, so it must run on the main thread.
 */
package app.mask;

import com.lge.puricarewearable.activity.InfoHomeActivity;

import app.database.DeviceDatabase;
import common.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DetailRefreshTask implements Runnable {
    public final MaskFragment fragment;

    public DetailRefreshTask(MaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        long now = System.currentTimeMillis();
        long startOfDay = AppUtils.startOfDay(now);
        long endOfDay = AppUtils.endOfDay(now);
        int total = DeviceDatabase.getInstance(this.fragment.getContext()).getBreathData(this.fragment.getDevice().address, startOfDay, endOfDay).getRecordTotal();
        DecimalFormat breathFormat = new DecimalFormat("#,###.#");
        breathFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        this.fragment.breathAmount.setText(breathFormat.format(Math.abs(total)));
        this.fragment.dateText.setText(this.fragment.dateFormat.format(now));
        this.fragment.updateFilterRemain();
        // This is a reference comparison, so only the same device object passes, not an equal one.
        if (this.fragment.getDevice() != null && this.fragment.getDevice() == this.fragment.activity.currentDevice) {
            this.fragment.deviceName = this.fragment.getDevice().deviceName;
            InfoHomeActivity infoHomeActivity = this.fragment.activity;
            String name = this.fragment.deviceName;
            try {
                infoHomeActivity.currentDevice.deviceName = name;
                infoHomeActivity.maskNameText.setText(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
