/*
 * Shows the details of one mask-usage session, passed in as a serialized DayEventData under
 * "event_data". onCreate does all the work in one pass. It binds the views and picks an animation
 * based on whether the session is still open. It then formats the time range and elapsed duration
 * and loads the session's BREATH_DATA rows into a UsageStats. Finally it reads cached step records
 * for the calendar days the session covers, to total steps and distance. All values are computed
 * once in onCreate, and onClick only handles the back button.
 */
package com.lge.puricarewearable.activity;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import app.data.steps.StepRecord;
import app.data.BreathDataColumns;
import app.database.CacheDatabase;
import app.database.DeviceDatabase;
import app.stats.chart.DayEventData;
import app.stats.usage.UsageStats;
import app.ui.BaseActivity;
import app.ui.DrawableLoadListener;
import common.util.AppUtils;
import app.util.Analytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MainDetailHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The session being shown. It must be present in the intent, because onCreate calls isOpen on
     * it before anything else uses it.
     */
    public DayEventData event;

    public AppCompatButton backButton;
    public AppCompatTextView titleText;
    public AppCompatTextView timeText;
    public AppCompatButton nowButton;
    public AppCompatTextView usedText;
    public AppCompatImageButton sheetButton;
    public AppCompatTextView amountText;
    public AppCompatImageView breathImage;
    public AppCompatTextView fluxText;
    public AppCompatTextView breathText;
    public AppCompatTextView lpmText;
    public AppCompatTextView periodText;
    public AppCompatTextView countText;
    public AppCompatTextView hourText;
    public AppCompatTextView stepText;
    public AppCompatTextView distText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_detail_history);

        this.event = (DayEventData)getIntent().getSerializableExtra("event_data");

        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.appbar_title);
        titleText.setText(R.string.str_main_detail_history);

        timeText = findViewById(R.id.tv_time);
        nowButton = findViewById(R.id.btn_now);
        usedText = findViewById(R.id.tv_used);
        sheetButton = findViewById(R.id.icon_sheet_state);
        sheetButton.setOnClickListener(this);
        amountText = findViewById(R.id.tv_amount);
        breathImage = findViewById(R.id.image_breath);

        RequestBuilder<Drawable> breathStateRequest;
        // An open session gets the looping flow animation. A finished session gets the fill
        // animation with a DrawableLoadListener attached.
        if (this.event.isOpen()) {
            breathStateRequest = Glide.with(this).load(R.raw.wavemov_flow);
        } else {
            breathStateRequest = Glide.with(this).load(R.raw.recover_wavemov_fill).listener(new DrawableLoadListener(this));
        }

        // The circle crop applies to whichever request was chosen above.
        breathStateRequest.circleCrop().into(breathImage);

        fluxText = findViewById(R.id.tv_flux);
        breathText = findViewById(R.id.tv_breath);
        lpmText = findViewById(R.id.tv_lpm);
        periodText = findViewById(R.id.tv_period);
        countText = findViewById(R.id.tv_count);
        hourText = findViewById(R.id.tv_hour);
        stepText = findViewById(R.id.tv_step);
        distText = findViewById(R.id.tv_dist);

        StringBuilder timeTextValue = new StringBuilder();
        timeTextValue.append(AppUtils.formatDate("HH:mm", this.event.begin));
        timeTextValue.append(" ~ ");

        // An open session has no end time, so the text stays "HH:mm ~ " and the now button stands
        // in for the end.
        if (this.event.isOpen()) {
            nowButton.setVisibility(View.VISIBLE);
        } else {
            nowButton.setVisibility(View.GONE);
            timeTextValue.append(AppUtils.formatDate("HH:mm", this.event.end));
        }

        timeText.setText(timeTextValue.toString());

        DeviceDatabase deviceDb = DeviceDatabase.getInstance(getBaseContext());
        long eventKey = this.event.key;
        UsageStats stats = new UsageStats("");
        // Selects only rows whose key equals the session key, ordered by create_date ascending, so
        // fillRecords receives them oldest first.
        Cursor cursor = deviceDb.getDatabase()
                .query("BREATH_DATA", BreathDataColumns.COLUMNS, "key=?", new String[]{String.valueOf(eventKey)}, null, null,
                "create_date");
        // Positions the cursor on the first row before fillRecords reads it; the boolean result
        // for an empty result set is ignored.
        cursor.moveToFirst();
        deviceDb.fillRecords(stats, cursor);
        // The range widens to whole days, from the start of the begin day to the end of the end
        // day, so step records outside the session's own hours are included.
        ArrayList<StepRecord> stepList = CacheDatabase.getInstance(this).getData(AppUtils.startOfDay(this.event.begin), AppUtils.endOfDay(this.event.end));

        String usedTimeText;
        long timeUsed;
        if (this.event.isOpen()) {
            timeUsed = System.currentTimeMillis() - this.event.begin;
        } else {
            timeUsed = this.event.end - this.event.begin;
        }

        // Worked example: timeUsed of 3,725,000 ms gives sec = 3725 % 60 = 5, min = 62 % 60 = 2,
        // hour = 1 % 24 = 1.
        int sec = (int) (timeUsed / 1000L) % 60;
        int min = (int) (timeUsed / 60000L % 60L);
        int hour = (int) (timeUsed / 3600000L % 24L);

        // The resource takes hour, minute and second as strings. Html.fromHtml renders any markup
        // the resource contains.
        usedTimeText = this.getString(R.string.str_main_time, String.valueOf(hour), String.valueOf(min), String.valueOf(sec));
        usedText.setText(Html.fromHtml(usedTimeText));

        amountText.setText(String.valueOf(stats.getRecordTotal()));
        fluxText.setText(String.valueOf(stats.getRecordTotal()));
        breathText.setText(String.valueOf(stats.getAverageCount()));
        lpmText.setText(String.valueOf(stats.getAverageRecord()));

        // "#.#" with US symbols gives at most one fraction digit and always a dot separator. For
        // example, 5,400,000 ms / 3,600,000 = 1.5 shows as "1.5", and 2.0 shows as "2".
        DecimalFormat df = new DecimalFormat("#.#");
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        periodText.setText(df.format(stats.getRatePerHour()));
        countText.setText(df.format(stats.getCountTotal()));
        hourText.setText(df.format(timeUsed / (double)3600000L));

        // Distance is summed over consecutive pairs of step records, so n records give n - 1
        // segments. Coordinates are stored as strings, and a non-numeric value makes parseDouble
        // throw NumberFormatException.
        double distByCoords = 0.0D;
        int totalSteps = 0;
        for(int i = 0; i < stepList.size(); ++i) {
            totalSteps += stepList.get(i).steps;
            if (i > 0) {
                distByCoords += AppUtils.distanceBetween(
                        Double.parseDouble(stepList.get(i - 1).latitude),
                        Double.parseDouble(stepList.get(i - 1).longitude),
                        Double.parseDouble(stepList.get(i).latitude),
                        Double.parseDouble(stepList.get(i).longitude));
            }
        }

        // "#,###" groups thousands with the default locale's symbols, e.g. 12345 becomes "12,345"
        // under a US locale.
        DecimalFormat dfStep = new DecimalFormat("#,###");
        stepText.setText(dfStep.format(totalSteps));

        distText.setText(df.format(distByCoords));

        Analytics.getInstance().logEvent("03.01.04.00.00.00");
    }

    /**
     * sheetButton also uses this listener but has no case here, so its clicks do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appbar_btn_back:
                this.finish();
                break;
        }
    }

}
