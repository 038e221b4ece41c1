/*
 * Lists a mask's finished filter periods with average usage and duration, offers a regional
 * purchase link, and starts a filter reset through a confirmation dialog. onCreate finds the BLE
 * device by the address from the "device_bean" extra and picks a shop URL from the system locale's
 * country. It also binds a vertical RecyclerView to a MaskFilterAdapter. History loads only when
 * the registry returns a device for that address. loadFilterHistory reads the FILTER_EVENT rows
 * for the address, keeps those with a changed date, and writes the rows, current-period start time
 * and averages into the adapter before notifying it. As a MaskView, most callbacks are empty or
 * only log; showError reloads the history and showConnectedUi asks the device for all data.
 */
package com.lge.puricarewearable.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;

import app.ble2.DeviceRegistry;
import app.ble2.BleDevice;
import app.ble2.BleDeviceRegistry;
import app.data.FilterEventColumns;
import app.data.model.Device;
import app.data.model.FilterEvent;
import app.data.event.BleEvent;
import app.database.DeviceDatabase;
import app.stats.usage.UsageStats;
import app.adapter.MaskFilterAdapter;
import app.dialog.MessageDialog;
import app.ui.BaseActivity;
import app.ui.MaskFilterListener;
import app.mask.ui.BreathObserver;
import app.mask.ui.MaskView;
import app.util.Logger;
import common.util.AppUtils;
import app.util.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MaskFilterActivity extends BaseActivity implements View.OnClickListener, MaskView {

    public AppCompatButton backButton;
    public AppCompatTextView titleView;
    public RecyclerView recyclerView;
    public MaskFilterAdapter historyAdapter;
    public AppCompatTextView resetButton;
    public AppCompatTextView buyButton;
    /**
     * Registry used once in onCreate to look up the BLE device for this mask's address.
     */
    public BleDeviceRegistry filterManager;
    /**
     * BLE device matching the mask's address, or null if the registry has none. It gates history
     * loading and supplies the adapter's status.
     */
    public BleDevice presenter;
    public Handler handler;

    public Device device;

    /**
     * Keyed by uppercase two-letter country codes. A country missing from the map leaves buyUrl
     * null, which hides the buy button.
     */
    public static final HashMap<String, String> countryUrls = new HashMap<>();

    static {
        countryUrls.put("ID", "https://shop.example/id/wearable-air-purifier");
        countryUrls.put("PH", "https://shop.example/ph/air-purifier");
        countryUrls.put("SG", "https://shop.example/sg/air-purifier");
        countryUrls.put("TH", "https://shop.example/th/air-purifier");
        countryUrls.put("VN", "https://shop.example/vn/khau-trang-loc-khi");
        countryUrls.put("TW", "https://shop.example/tw/small-appliances-accessories-consumables");
        countryUrls.put("MY", "https://shop.example/my/air-purifiers");
        countryUrls.put("HK", "https://hk.shop.example/shop/en/accessories/home-appliances-accessories/air-purifier-accessories.html");
        countryUrls.put("JP", "https://shop.example/jp/air-purifiers");
        countryUrls.put("PA", "https://shop.example/ec/purificadores-de-aire");
        countryUrls.put("BR", "https://shop.example/br/purificador-de-ar");
        countryUrls.put("RU", "https://ru.shop.example/collection/ochistiteli-i-uvlazhniteli-vozduha");
        countryUrls.put("UA", "https://shop.example/ua/air-purifiers");
        countryUrls.put("KZ", "https://shop.example/kz/air-purifiers");
        countryUrls.put("AE", "https://shop.example/ae/air-purifiers");
        countryUrls.put("SA", "https://shop.example/sa_en/air-purifiers");
        countryUrls.put("IN", "https://shop.example/in/air-purifiers");
        countryUrls.put("IL", "https://shop.example/il/air-purifiers");
        countryUrls.put("NG", "https://shop.example/africa/air-purifiers");
        countryUrls.put("KE", "https://shop.example/eastafrica/air-purifiers");
    }
    public String buyUrl;

    public MaskFilterActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mask_filter);
        // The device extra is required, because its address is dereferenced on the next lookup.
        this.device = this.getIntent().getParcelableExtra("device_bean");
        DeviceRegistry.getInstance(this);
        this.filterManager = BleDeviceRegistry.getInstance(this);
        this.presenter = this.filterManager.findByAddress(this.device.address);
        this.handler = new Handler();
        new BreathObserver(this);
        Context baseContext = this.getBaseContext();
        String countryCode = null;

        try {
            Locale currentLocale;

            // API 24 and later take the first entry of the system locale list; older versions read
            // the single locale field. Any exception falls back to AppUtils.getCountry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                currentLocale = Resources.getSystem().getConfiguration().locale;
            }

            countryCode = currentLocale.getCountry();
        } catch (Exception e) {
            countryCode = AppUtils.getCountry(baseContext);
        }

        // Uppercasing matches the map keys, so a country of "sg" finds the "SG" entry.
        this.buyUrl = countryUrls.get(countryCode.toUpperCase());
        this.backButton = (AppCompatButton) this.findViewById(R.id.appbar_btn_back);
        this.backButton.setOnClickListener(this);
        this.titleView = (AppCompatTextView) this.findViewById(R.id.appbar_title);
        this.titleView.setText(this.getResources().getString(R.string.str_menu_mask_filter_history_title));
        this.historyAdapter = new MaskFilterAdapter(this);
        this.recyclerView = this.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(this.historyAdapter);
        this.resetButton = (AppCompatTextView) this.findViewById(R.id.btn_reset);
        this.resetButton.setOnClickListener(this);
        this.buyButton = (AppCompatTextView) this.findViewById(R.id.btn_buy);
        // The buy button gets a click listener only when a URL was found. Otherwise it becomes
        // INVISIBLE and keeps its layout space.
        if (this.buyUrl != null && !"".equals(this.buyButton)) {
            this.buyButton.setOnClickListener(this);
        } else {
            this.buyButton.setVisibility(View.INVISIBLE);
        }

        // Without a matching BLE device, the adapter is never given the device, status or rows, so
        // the list stays empty.
        if (this.presenter != null) {
            this.historyAdapter.maskDevice = this.device;
            this.historyAdapter.status = this.presenter.status;
            this.loadFilterHistory();
        }

        Analytics.getInstance().logEvent("03.05.03.05.02.00");
    }

    /**
     * Reads the stored filter history for this mask's address, keeps only finished periods, and
     * computes integer averages over them. It writes the rows, start time and averages into
     * historyAdapter, then notifies it.
     */
    public void loadFilterHistory() {
        DeviceDatabase deviceDb = DeviceDatabase.getInstance(getApplicationContext());
        String address = this.device.address;
        ArrayList<FilterEvent> filterEventList = new ArrayList<>();
        SQLiteDatabase database = deviceDb.getDatabase();
        // Ordered newest first, so the adapter shows the most recent finished period at the top.
        Cursor cursor = database.query("FILTER_EVENT", FilterEventColumns.COLUMNS, "address=?", new String[]{address}, null, null, "create_date desc");
        cursor.moveToFirst();
        // The loop is driven by getCount and advances the cursor once per pass, so each row is
        // turned into a FilterEvent exactly once.
        for (int i = 0; i < cursor.getCount(); i++) {
            FilterEvent filterEvent = new FilterEvent(cursor);
            // Only finished filter periods are listed
            if (filterEvent.changedDate > 0L) {
                filterEventList.add(filterEvent);
            }
            cursor.moveToNext();
        }
        cursor.close();
        // The latest filter event marks when the current period began. Its createDate becomes the
        // adapter's start time, and breath data is fetched from then until now.
        FilterEvent latestEvent = DeviceDatabase.getInstance(getApplicationContext()).getFilterEvent(this.device.address);
        UsageStats usageStats = DeviceDatabase.getInstance(getApplicationContext()).getBreathData(this.device.address, latestEvent.createDate, System.currentTimeMillis());
        MaskFilterAdapter adapter = this.historyAdapter;
        long startTime = latestEvent.createDate;
        usageStats.getRecordTotal();
        adapter.averageUsage = 0;
        adapter.averageDays = 0;
        // Clearing before addAll means repeated loads, such as after showError, replace the rows
        // instead of appending duplicates.
        adapter.rows.clear();
        adapter.startTime = startTime;
        adapter.rows.addAll(filterEventList);
        int totalUsage = 0;
        int totalDays = 0;
        // Worked example: rows with flux 120 and 80 lasting 30.9 and 20 days give totalUsage 200
        // and totalDays 50, because toDays truncates. With two rows, averageUsage is 100 and
        // averageDays is 25 by integer division.
        for (FilterEvent item : adapter.rows) {
            totalUsage += item.flux;
            long end = item.changedDate;
            // Every row already passed the changedDate check during loading, so this condition
            // holds for all rows here.
            if (end > 0L) {
                totalDays += TimeUnit.MILLISECONDS.toDays(end - item.createDate);
            }
        }
        int eventCount;
        // A divisor of 1 for an empty list avoids dividing by zero; both totals are then 0, so
        // both averages come out as 0.
        if (adapter.rows.size() == 0) {
            eventCount = 1;
        } else {
            eventCount = adapter.rows.size();
        }
        adapter.averageUsage = totalUsage == 0 ? 0 : totalUsage / eventCount;
        adapter.averageDays = totalDays != 0 ? totalDays / eventCount : 0;
        this.historyAdapter.notifyDataSetChanged();
    }

    @Override
    public BleDevice getDeviceInfo() {
        return this.presenter;
    }

    @Override
    public void showGetAllFailUi(boolean failure) {
    }

    @Override
    public void updatePowerUi(boolean powerOn) {
    }

    /**
     * An error reloads the list from the database, so what is shown matches what is stored.
     */
    @Override
    public void showError(BleEvent event) {
        this.loadFilterHistory();
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void showConnectedUi() {
        // Once connected, the device is asked for all of its data.
        this.presenter.requestAllData();
    }

    @Override
    public void updateBattery(int batteryStatus, int batteryLevel) {
    }

    @Override
    public void updatePm10(int pm10) {
        Logger.log("PuriCareMask", "updatePm10 : ");
    }

    @Override
    public void updatePm2(int pm25) {
        Logger.log("PuriCareMask", "updatePm2 : ");
    }

    @Override
    public void updateReservation(int reservation) {
        Logger.log("PuriCareMask", "updateReservation : ");
    }

    @Override
    public void updatePm1(int pm1) {
        Logger.log("PuriCareMask", "updatePm1 : ");
    }

    @Override
    public void updateFanMode(int mode) {
    }

    @Override
    public void updateMicVolume(int volume) {
    }

    @Override
    public void updateBreathCheck(int pascal) {
    }

    @Override
    public void updateStatus(int level) {
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.appbar_btn_back:
                this.finish();
                return;
            case R.id.btn_buy:
                // Reachable only when a listener was set in onCreate, which happens only when
                // buyUrl is non-null.
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.buyUrl)));
                return;
            case R.id.btn_reset:
                // The reset is not done here. The dialog's MaskFilterListener acts on the user's
                // answer, and this case then falls into the empty default.
                MessageDialog msgDialog = new MessageDialog();
                Bundle argument = new Bundle();
                argument.putString("dialog_msg", this.getResources().getString(R.string.str_menu_mask_filter_changed_msg));
                msgDialog.setArguments(argument);
                msgDialog.resultListener = new MaskFilterListener(this);
                msgDialog.show(this.getSupportFragmentManager(), "msg_dialog");
            default:
        }
    }

    @Override
    public Handler getHandler() {
        // The Handler is created in onCreate, so it is bound to the main thread's looper.
        return handler;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showDisconnectedUi() {

    }
}
