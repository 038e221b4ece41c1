/*
 * On a true answer, tells the device about the filter change and closes the current filter period
 * in the database with the breath total since that period began. It then inserts a new period
 * whose flux starts at 0 and asks the device for all data again. A MaskFilterUpdater runs on the
 * main thread 1.5 seconds later.
 */
package app.ui;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import app.ble2.BleDevice;
import app.data.DatabaseManager;
import app.data.model.FilterEvent;
import app.database.DeviceDatabase;
import app.dialog.BaseDialog;

import com.lge.puricarewearable.activity.MaskFilterActivity;

public final class MaskFilterListener implements BaseDialog.Callback {
    public final MaskFilterActivity activity;

    @Override // app.dialog.BaseDialog.Callback
    public final void onResult(Object[] args) {
        if ((Boolean) args[0]) {
            BleDevice bleDevice = activity.presenter;
            String command = BleDevice.toBinary10(701) + BleDevice.appendBinary4("00", 1);
            byte[] bytes = BleDevice.binaryToBytes(command);
            // When binaryToBytes gives null no command is sent, but the filter periods are still
            // rolled over.
            if (bytes != null) {
                bleDevice.sendCommand((byte) 1, bytes, 701);
            }
            // close the current filter period with the flux used so far
            FilterEvent filterEvent = DeviceDatabase.getInstance(activity.getApplicationContext()).getFilterEvent(activity.device.address);
            long currentTimeMillis = System.currentTimeMillis();
            filterEvent.flux = DeviceDatabase.getInstance(activity.getApplicationContext()).getBreathData(activity.device.address, filterEvent.createDate, currentTimeMillis).getRecordTotal();
            filterEvent.changedDate = currentTimeMillis;
            DatabaseManager databaseManager = DeviceDatabase.getInstance(activity.getApplicationContext());
            // The row is matched on the address and its original create_date, which picks out
            // exactly the period just read.
            String[] selectionArgs = {filterEvent.address, String.valueOf(filterEvent.createDate)};
            databaseManager.getDatabase().update("FILTER_EVENT", filterEvent.getContentValues(), "address=? and create_date=?", selectionArgs);
            // start a new filter period
            DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(activity.getApplicationContext());
            String address = activity.device.address;
            long createDate = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("flux", 0);
            // This timestamp is later than the closed period's, so this row is what getFilterEvent
            // returns next; flux and changed_date start at 0.
            values.put("create_date", createDate);
            values.put("changed_date", 0L);
            deviceDatabase.insertData("FILTER_EVENT", values);
            activity.presenter.requestAllData();
            // Posting to the main looper runs the updater on the main thread whatever thread this
            // callback came from.
            new Handler(Looper.getMainLooper()).postDelayed(new MaskFilterUpdater(activity), 1500L);
        }
    }

    public MaskFilterListener(MaskFilterActivity maskFilterActivity) {
        this.activity = maskFilterActivity;
    }
}
