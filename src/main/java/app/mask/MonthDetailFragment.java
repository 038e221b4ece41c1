/*
 * Shows one calendar month of a device's breath data as a bar chart with one bar per day.
 * Alongside the chart it shows totals, per-day averages and the change from the previous month for
 * breath records, session hours, steps and distance. onViewCreated sets up the chart and views,
 * selects the current month and computes every figure once. The next and previous buttons shift
 * selectedMonthMillis by a month, recompute the month bounds and call loadMonthData, which redraws
 * only the chart and its day labels. Moving forward stops at todayMillis, and moving back stops at
 * earliestSelectableMillis.
 */
package app.mask;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.common.Helpers;
import app.database.DeviceDatabase;
import app.database.CacheDatabase;
import app.stats.usage.UsageStats;
import app.data.steps.StepRecord;
import common.util.AppUtils;
import chart.labels.LitreFormatter;
import chart.labels.ChartMarkerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.lge.puricarewearable.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MonthDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * A time inside the month on display; it starts as the moment the view was created and then
     * moves by whole months.
     */
    public long selectedMonthMillis;


    public AppCompatTextView dateText;
    public SimpleDateFormat monthFormat;
    public AppCompatTextView emptyChartText;
    public String deviceAddress;
    public AppCompatImageButton nextButton;
    public AppCompatImageButton prevButton;

    /**
     * First day of the selected month, keeping the time of day of the calendar it came from, so
     * queries wrap it in startOfDay to cover the whole day.
     */
    public long monthStartMillis;

    /**
     * Last day of the selected month with the same time of day; queries wrap it in endOfDay.
     */
    public long monthEndMillis;

    public BarChart barChart;

    public AppCompatImageView fluxIcon;
    public AppCompatTextView fluxText;
    public AppCompatTextView fluxTotalText;
    public AppCompatTextView fluxAveText;

    public AppCompatImageView hourIcon;
    public AppCompatTextView hourText;
    public AppCompatTextView hourTotalText;
    public AppCompatTextView hourAveText;
    public AppCompatImageView stepIcon;
    public AppCompatTextView stepText;
    public AppCompatTextView stepTotalText;
    public AppCompatTextView stepAveText;
    public AppCompatImageView distIcon;
    public AppCompatTextView distText;
    public AppCompatTextView distTotalText;
    public AppCompatTextView distAveText;

    /**
     * Creation time of the view; the next button is disabled once the month on display reaches it.
     */
    public long todayMillis;

    /**
     * Two years before todayMillis; the previous button is disabled once a month starting on or
     * before it is shown.
     */
    public long earliestSelectableMillis;

    public final static int DEFAULT_OFFSET = 0;

    public NestedScrollView scrollView;
    public float lastTouchY = 0;
    // Lets the chart be dragged while still scrolling the surrounding scroll view
    public View.OnTouchListener scrollTouchListener =
            new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            scrollView.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int deltaY = (int) (lastTouchY - event.getRawY());
                            scrollView.scrollBy(0, deltaY);
                            break;
                        case MotionEvent.ACTION_UP:
                            scrollView.requestDisallowInterceptTouchEvent(false);
                            return false;
                        default:
                            return false;
                    }
                    // Only down and move reach this point, so the next move measures from this
                    // event.
                    lastTouchY = event.getRawY();
                    return false;
                }
            };

    public MonthDetailFragment() {
        this.monthFormat = new SimpleDateFormat("yyyy-MM");
        // Handler that reloads the month data on message 1; it is not kept
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    loadMonthData();
                }
            }
        };
    }

    /**
     * Queries the whole selected month, turns it into a histogram and redraws the bars. It then
     * rebuilds the x labels "1" up to the month's day count, giving 30 labels for a 30-day month.
     * The summary texts are left untouched.
     */
    public final void loadMonthData() {
        HashMap<Integer, Integer> barData = DeviceDatabase.getInstance(getActivity()).getBreathData(this.deviceAddress, AppUtils.startOfDay(this.monthStartMillis), AppUtils.endOfDay(this.monthEndMillis)).getHistogram(3, this.monthStartMillis);
        showBarChart(this.barChart, barData);
        ArrayList<String> values = new ArrayList<>();
        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.setTimeInMillis(this.monthStartMillis);
        for (int i = 1; i <= monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            values.add(String.valueOf(i));
        }
        this.barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(values));
        this.barChart.invalidate();
    }

    /**
     * Bar i takes the histogram value under key i + 1, so the keys must run from 1 to the map's
     * size. The y axis top is the tallest bar plus 10, so a tallest bar of 45 gives 55. When no
     * bar is above zero, the top is fixed at 100 and the empty-chart text is shown instead.
     */
    public final void showBarChart(BarChart chart, HashMap<Integer, Integer> data) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        int i = 0;
        while (i < data.size()) {
            yVals1.add(new BarEntry(i, data.get(i + 1)));
            i++;
        }
        BarDataSet set1 = new BarDataSet(yVals1, "");
        // 200 is the alpha, so bars are slightly translucent, while a highlighted bar is drawn at
        // full alpha.
        set1.setColor(getResources().getColor(R.color.color_626e7a), 200);
        set1.setBarBorderWidth(0);
        set1.setDrawValues(false);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(getResources().getColor(R.color.color_00a2c2));
        set1.setHighLightAlpha(255);
        dataSets.add(set1);
        BarData barData = new BarData(dataSets);
        // Each bar takes 0.7 of its one-unit x slot, leaving a gap between days.
        barData.setBarWidth(0.7f);
        if (barData.getYMax() > 0.0f) {
            chart.getAxisLeft().setAxisMaximum(barData.getYMax() + 10.0f);
            this.emptyChartText.setVisibility(View.GONE);
        } else {
            chart.getAxisLeft().setAxisMaximum(100.0f);
            this.emptyChartText.setVisibility(View.VISIBLE);
        }
        chart.setData(barData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding the device address under this key.
        this.deviceAddress = this.getArguments().getString("device_address");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_detail_month, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next) {
            Calendar calendar = Calendar.getInstance();
            // The new month's bounds are read from the calendar passed to the helper rather than
            // from the returned time, so both must describe the same month.
            this.selectedMonthMillis = Helpers.addToCalendar(calendar, this.selectedMonthMillis, Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            this.monthStartMillis = calendar.getTimeInMillis();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            this.monthEndMillis = calendar.getTimeInMillis();
            this.dateText.setText(this.monthFormat.format(this.selectedMonthMillis));
            this.prevButton.setImageResource(R.drawable.ic_arr_back);
            this.prevButton.setEnabled(true);
            // A month ending on or after today is the latest one, so next is disabled; moving
            // forward always re-enables previous.
            if (this.todayMillis <= this.monthEndMillis) {
                this.nextButton.setImageResource(R.drawable.ic_arr_next_disabled);
                this.nextButton.setEnabled(false);
            } else {
                this.nextButton.setImageResource(R.drawable.ic_arr_next);
                this.nextButton.setEnabled(true);
            }
            loadMonthData();
        } else if (id == R.id.btn_prev) {
            Calendar calendar = Calendar.getInstance();
            this.selectedMonthMillis = Helpers.addToCalendar(calendar, this.selectedMonthMillis, Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            this.monthStartMillis = calendar.getTimeInMillis();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            this.monthEndMillis = calendar.getTimeInMillis();
            this.dateText.setText(this.monthFormat.format(this.selectedMonthMillis));
            // Moving back always re-enables next; previous is disabled once the month starts on or
            // before the two-year limit.
            this.nextButton.setImageResource(R.drawable.ic_arr_next);
            this.nextButton.setEnabled(true);
            if (this.monthStartMillis <= this.earliestSelectableMillis) {
                this.prevButton.setImageResource(R.drawable.ic_arr_back_disabled);
                this.prevButton.setEnabled(false);
            } else {
                this.prevButton.setImageResource(R.drawable.ic_arr_back);
                this.prevButton.setEnabled(true);
            }
            loadMonthData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.scrollView = view.findViewById(R.id.scroll_view);

        this.prevButton = view.findViewById(R.id.btn_prev);
        this.prevButton.setOnClickListener(this);
        this.nextButton = view.findViewById(R.id.btn_next);
        this.nextButton.setOnClickListener(this);
        this.dateText = view.findViewById(R.id.tv_date);
        this.emptyChartText = view.findViewById(R.id.tv_empty_chart);
        this.barChart = view.findViewById(R.id.chart);
        // The chart has a fixed scale: zooming is off, and dragging moves the highlight from bar
        // to bar, with ChartMarkerView drawn for the highlighted bar.
        this.barChart.getDescription().setEnabled(false);
        this.barChart.setBackgroundColor(Color.WHITE);
        this.barChart.setScaleEnabled(false);
        this.barChart.setDrawGridBackground(false);
        this.barChart.setPinchZoom(false);
        this.barChart.setScaleXEnabled(false);
        this.barChart.setScaleYEnabled(false);
        this.barChart.setHighlightPerDragEnabled(true);
        this.barChart.getLegend().setEnabled(false);
        this.barChart.setDrawMarkers(true);
        ChartMarkerView markerView = new ChartMarkerView(this.getActivity(), R.layout.chart_marker);
        markerView.setChartView(this.barChart);
        this.barChart.setMarker(markerView);
        // Drags on the chart go through scrollTouchListener so the page still scrolls vertically.
        this.barChart.setOnTouchListener(scrollTouchListener);
        XAxis xAxis = this.barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);
        ArrayList<String> values = new ArrayList<>();
        // Builds labels "1" up to the number of days in the month of selectedMonthMillis; label
        // index i names the bar at x = i, which is day i + 1.
        int i = 0;
        while (true) {
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTimeInMillis(this.selectedMonthMillis);
            if (i >= monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                break;
            }
            StringBuilder builder = new StringBuilder();
            i++;
            values.add(builder.append(i).toString());
        }
        xAxis.setValueFormatter(new IndexAxisValueFormatter(values));

        // Only the left axis is used, and it starts at zero; the right axis is hidden.
        YAxis axisLeft = this.barChart.getAxisLeft();
        axisLeft.setDrawGridLines(true);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        axisLeft.setDrawZeroLine(false);
        axisLeft.setAxisMinimum(0.0f);
        axisLeft.setValueFormatter(new LitreFormatter());
        this.barChart.getAxisRight().setEnabled(false);

//icon
        this.fluxIcon = view.findViewById(R.id.image_flux);
        this.fluxText = view.findViewById(R.id.tv_flux);
        this.fluxTotalText = view.findViewById(R.id.tv_flux_total);
        this.fluxAveText = view.findViewById(R.id.tv_flux_ave);
        this.hourIcon = view.findViewById(R.id.image_hour);
        this.hourText = view.findViewById(R.id.tv_hour);
        this.hourTotalText = view.findViewById(R.id.tv_hour_total);
        this.hourAveText = view.findViewById(R.id.tv_hour_ave);
        this.stepIcon = view.findViewById(R.id.image_step);
        this.stepText = view.findViewById(R.id.tv_step);
        this.stepTotalText = view.findViewById(R.id.tv_step_total);
        this.stepAveText = view.findViewById(R.id.tv_step_ave);
        this.distIcon = view.findViewById(R.id.image_dist);
        this.distText = view.findViewById(R.id.tv_dist);
        this.distTotalText = view.findViewById(R.id.tv_dist_total);
        this.distAveText = view.findViewById(R.id.tv_dist_ave);

        // Selects the current month; the calendar keeps today's time of day while its day is moved
        // to the first and then the last of the month.
        Calendar calendar = Calendar.getInstance();
        long todayTime = calendar.getTimeInMillis();
        this.todayMillis = todayTime;
        this.selectedMonthMillis = todayTime;
        this.dateText.setText(this.monthFormat.format(todayTime));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        this.monthStartMillis = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        this.monthEndMillis = calendar.getTimeInMillis();
        // The current month is the latest one that can be selected, so next starts disabled.
        this.nextButton.setEnabled(false);
        long dStart = this.monthStartMillis, dEnd = this.monthEndMillis;
        // Number of days elapsed in the current month, today included
        int elapsedDays = (int) (((this.todayMillis - dStart) / 1000) / 86400) + 1;
        UsageStats records = DeviceDatabase.getInstance(getActivity()).getBreathData(this.deviceAddress, AppUtils.startOfDay(dStart), AppUtils.endOfDay(dEnd));
        // Builds the previous month's range: each end is moved back a month and then pinned to the
        // first or last day. Pinning the end matters because going back from 30 June lands on 30
        // May, which is then set to 31 May.
        Calendar agoCalendar = Calendar.getInstance();
        agoCalendar.setTimeInMillis(dStart);
        agoCalendar.add(Calendar.MONTH, -1);
        agoCalendar.set(Calendar.DATE, agoCalendar.getActualMinimum(Calendar.DATE));
        long agoStart = agoCalendar.getTimeInMillis();
        agoCalendar.setTimeInMillis(dEnd);
        agoCalendar.add(Calendar.MONTH, -1);
        agoCalendar.set(Calendar.DATE, agoCalendar.getActualMaximum(Calendar.DATE));
        long agoEnd = agoCalendar.getTimeInMillis();
        UsageStats agoRecords = DeviceDatabase.getInstance(getActivity()).getBreathData(this.deviceAddress, AppUtils.startOfDay(agoStart), AppUtils.endOfDay(agoEnd));
        // draw and update
        HashMap<Integer, Integer> barData = records.getHistogram(3, dStart);
        showBarChart(this.barChart, barData);
        this.barChart.invalidate();
        // A positive change from the previous month picks the up arrow and a negative one the down
        // arrow; zero leaves the icon's layout background.
        int fluxDiff = records.getRecordTotal() - agoRecords.getRecordTotal();
        int fluxTotal = records.getRecordTotal();
        // Update average record per day
        float fluxAve = fluxTotal == 0 ? 0.0f : ((float) fluxTotal / elapsedDays);
        // Averages under 0.1 show as "0". Other averages are cut down to one decimal, so 125
        // records over 10 days shows "12.5" and 7 over 3 days shows "2.3".
        if(fluxAve < 0.1)
            fluxAve = 0;
        if (fluxDiff != 0) {
            this.fluxIcon.setBackgroundResource(fluxDiff > 0 ? R.drawable.ic_m_flux_arr_up : R.drawable.ic_m_flux_arr_down);
        }
        fluxDiff = Math.abs(fluxDiff);
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        this.fluxText.setText(decimalFormat.format(fluxDiff));
        this.fluxTotalText.setText(decimalFormat.format(fluxTotal));
        DecimalFormat aveDecimalFormat = new DecimalFormat("#,##0.0");
        aveDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        aveDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        this.fluxAveText.setText(Float.compare(fluxAve, 0.0f) != 0 ? aveDecimalFormat.format(fluxAve) : "0");
        // Hours compare the unrounded sums, but the arrow is set only when the difference still
        // shows after rounding to one decimal, so the arrow matches the number displayed.
        float hourDiff = records.getSessionHoursSum() - agoRecords.getSessionHoursSum();
        float hourTotal = AppUtils.roundToOneDecimal(records.getSessionHoursSum());
        // The average divides the rounded total by elapsedDays and rounds again.
        float hourAve =  AppUtils.roundToOneDecimal(Float.compare(hourTotal, 0.0f) != 0 ? hourTotal / (float)elapsedDays : 0.0f);
        if(AppUtils.roundToOneDecimal(Math.abs(hourDiff)) != 0.0f)
            this.hourIcon.setBackgroundResource(hourDiff > 0 ? R.drawable.ic_m_flux_arr_up : R.drawable.ic_m_flux_arr_down);
        hourDiff =  AppUtils.roundToOneDecimal(Math.abs(hourDiff));
        DecimalFormat diffHourDecimalFormat = new DecimalFormat("#,##0.0");
        diffHourDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        diffHourDecimalFormat.setRoundingMode(RoundingMode.DOWN);
        // A zero value prints as "0" rather than "0.0".
        this.hourText.setText(Float.compare(hourDiff, 0.0f) != 0 ?diffHourDecimalFormat.format( hourDiff):"0");
        this.hourTotalText.setText(Float.compare(hourTotal, 0.0f) != 0 ? diffHourDecimalFormat.format(hourTotal):"0");
        this.hourAveText.setText(Float.compare(hourAve, 0.0f) != 0 ? diffHourDecimalFormat.format(hourAve):"0");

        // Step and distance figures come from cached step records. Steps are summed, and distance
        // adds up the gap between each consecutive pair of records, parsed from their latitude and
        // longitude strings. The previous month is summed first, then the selected one.
        CacheDatabase cacheDb = CacheDatabase.getInstance(getActivity());
        ArrayList<StepRecord> stepRecords = cacheDb.getData(AppUtils.startOfDay(agoStart), AppUtils.endOfDay(agoEnd));
        int agoStepCountTotal = 0;
        double agoDistanceTotal = 0;
        for (int j = 0; j < stepRecords.size(); j++) {
            agoStepCountTotal += stepRecords.get(j).steps;
            if (j > 0) {
                double distanceAdd = AppUtils.distanceBetween(Double.parseDouble(stepRecords.get(j - 1).latitude), Double.parseDouble(stepRecords.get(j - 1).longitude),
                        Double.parseDouble(stepRecords.get(j).latitude), Double.parseDouble(stepRecords.get(j).longitude));
                agoDistanceTotal += distanceAdd;
            }
        }
        stepRecords = cacheDb.getData(AppUtils.startOfDay(dStart), AppUtils.endOfDay(dEnd));
        int stepCountTotal = 0;
        double distanceTotal = 0;
        for (int j = 0; j < stepRecords.size(); j++) {
            stepCountTotal += stepRecords.get(j).steps;
            if (j > 0) {
                double distanceAdd = AppUtils.distanceBetween(Double.parseDouble(stepRecords.get(j - 1).latitude), Double.parseDouble(stepRecords.get(j - 1).longitude),
                        Double.parseDouble(stepRecords.get(j).latitude), Double.parseDouble(stepRecords.get(j).longitude));
                distanceTotal += distanceAdd;
            }
        }
        int stepDiff = (stepCountTotal - agoStepCountTotal);
        if (stepDiff != 0)
            this.stepIcon.setBackgroundResource(stepDiff > 0 ? R.drawable.ic_m_flux_arr_up : R.drawable.ic_m_flux_arr_down);
        // These formats use the default locale's symbols, unlike the flux texts. The average uses
        // integer division, so 10,005 steps over 10 days shows 1,000.
        this.stepText.setText(new DecimalFormat("#,###").format(Math.abs(stepDiff)));
        this.stepTotalText.setText(new DecimalFormat("#,###").format(stepCountTotal));
        this.stepAveText.setText(new DecimalFormat("#,###").format(stepCountTotal == 0 ? 0 : (stepCountTotal / elapsedDays)));
        // Rounded to one decimal before the sign test, so a change of 0.04 counts as none and 3.46
        // becomes 3.5.
        double distDiff =  Math.round((distanceTotal - agoDistanceTotal) * 10.0) / 10.0f;
        if (Double.compare(distDiff, 0) != 0)
            this.distIcon.setBackgroundResource(distDiff > 0 ? R.drawable.ic_m_flux_arr_up : R.drawable.ic_m_flux_arr_down);
        // Prints at most one decimal and no trailing zero, so 12.0 gives "12" and 12.34 gives
        // "12.3".
        DecimalFormat km = new DecimalFormat("#.#");
        km.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        this.distText.setText(km.format(Math.abs(distDiff)));
        this.distTotalText.setText(km.format(distanceTotal));
        this.distAveText.setText(km.format(Double.compare(distanceTotal, 0) != 0 ? distanceTotal / elapsedDays : 0.0));
        // Set last; the previous button compares each new month's start against this limit.
        this.earliestSelectableMillis = Helpers.addToCalendar(Calendar.getInstance(), todayTime, Calendar.YEAR, -2);
    }
}
