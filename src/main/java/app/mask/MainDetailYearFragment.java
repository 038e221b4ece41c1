/*
 * Shows one year of usage for a single device: a monthly bar chart built from DeviceDatabase
 * breath data, plus four summary rows (flux, hour, step, distance). Each row has a total, a
 * per-month average and an unsigned difference from the previous year, with a chip that shows the
 * direction. onCreate reads the device address from the arguments. onViewCreated then binds the
 * views, configures the chart, sets the range to the current year and computes every summary once.
 * The prev and next buttons move selectedTime, yearStart and yearEnd one year at a time and call
 * reloadChart, which redraws only the chart.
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

import app.database.CacheDatabase;
import app.database.DeviceDatabase;
import app.data.steps.StepRecord;
import app.stats.usage.UsageStats;
import common.util.AppUtils;
import chart.labels.ChartMarkerView;
import chart.labels.LitreFormatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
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
import java.util.List;
import java.util.Locale;

public class MainDetailYearFragment extends Fragment implements View.OnClickListener {
    /**
     * Scrolled by hand from scrollTouchListener, because a drag that starts on the chart keeps it
     * from intercepting touches.
     */
    public NestedScrollView scrollView;

    public AppCompatImageView fluxImage;
    public AppCompatTextView fluxText;
    public AppCompatTextView fluxTotalText;
    public AppCompatTextView fluxAveText;
    public AppCompatImageView hourImage;
    public AppCompatTextView hourText;
    public AppCompatTextView hourTotalText;
    public AppCompatTextView hourAveText;
    public AppCompatImageView stepImage;
    public AppCompatTextView stepText;
    public AppCompatTextView stepTotalText;
    public AppCompatTextView stepAveText;
    public AppCompatImageView distImage;
    public AppCompatTextView distText;
    public AppCompatTextView distTotalText;
    public AppCompatTextView distAveText;
    public BarChart barChart;
    public AppCompatTextView emptyChartText;
    public AppCompatImageButton prevButton;
    public AppCompatImageButton nextButton;
    public AppCompatTextView dateText;

    /**
     * Captured once in onViewCreated; it limits the next button and anchors minSelectableMillis.
     */
    public long todayMillis;
    public SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * Moved by whole years in onClick; only its year is shown and used to rebuild yearStart and
     * yearEnd.
     */
    public long selectedTime;
    /**
     * Today minus two years; prev is disabled once yearStart is at or before it.
     */
    public long minSelectableMillis;
    /**
     * Jan 1 and Dec 31 of the selected year, but at the time of day the Calendar held, so queries
     * wrap them in AppUtils.startOfDay and endOfDay to cover whole days.
     */
    public long yearStart;
    public long yearEnd;

    public String deviceAddress;

    /**
     * Raw screen Y of the previous DOWN or MOVE event, so each MOVE scrolls only by the distance
     * since the last event.
     */
    public float lastTouchY = 0f;

    private static final int MSG_UPDATE_CHART = 1;

    /**
     * Every branch returns false, so the chart still gets each event for bar highlighting and its
     * marker while this listener also drives the outer scroll view.
     */
    public View.OnTouchListener scrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // disallow the touch request for parent scroll on touch of child view
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // allow the touch request for parent scroll on touch of child view
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    // UP returns before lastTouchY is updated; the next DOWN sets it again before
                    // any MOVE uses it.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // calculate moved Y position and scroll
                    int moved = (int) (lastTouchY - event.getRawY());
                    scrollView.scrollBy(0, moved);
                    break;
                default:
                    return false;
            }
            lastTouchY = event.getRawY();
            return false;
        }
    };

    public MainDetailYearFragment() {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_UPDATE_CHART) {
                    reloadChart();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_detail_year, container, false);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must carry the address under "device_address"; getArguments() returns null
        // if none were set, and every breath query below filters by this value.
        deviceAddress = args.getString("device_address");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scrollView = view.findViewById(R.id.scroll_view);

        prevButton = view.findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        dateText = view.findViewById(R.id.tv_date);

        emptyChartText = view.findViewById(R.id.tv_empty_chart);
        barChart = view.findViewById(R.id.chart);

        // Zoom is off on every axis and no description or legend is drawn; per-drag highlighting
        // lets the marker move from bar to bar as the finger slides.
        barChart.getDescription().setEnabled(false);
        barChart.setBackgroundColor(Color.WHITE);
        barChart.setScaleEnabled(false); // disable zoom
        barChart.setDrawGridBackground(false);
        barChart.setPinchZoom(false);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setHighlightPerDragEnabled(true);
        barChart.getLegend().setEnabled(false);

        barChart.setDrawMarkers(true);
        MarkerView mv = new ChartMarkerView(getActivity(), R.layout.chart_marker);
        mv.setChartView(barChart);
        barChart.setMarker(mv);
        // Set after the marker so that a drag on the chart both highlights bars and scrolls the
        // page.
        barChart.setOnTouchListener(scrollTouchListener);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);

        // Labels "1" to "12": IndexAxisValueFormatter maps bar index i to labels[i], which matches
        // updateChart placing month i+1 at index i.
        ArrayList<String> labels = new ArrayList<>();
        for (int index = 0; index < 12; index++) {
            labels.add("" + (index + 1));
        }
        IndexAxisValueFormatter xValueFormatter = new IndexAxisValueFormatter(labels);
        xAxis.setValueFormatter(xValueFormatter);


        YAxis axisLeft = barChart.getAxisLeft();
        axisLeft.setDrawGridLines(true);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
         axisLeft.setDrawZeroLine(false);
         // Bars grow from zero; updateChart sets the top of the axis for each data set.
         axisLeft.setAxisMinimum(0f);
        axisLeft.setValueFormatter(new LitreFormatter());

        YAxis axisRight = barChart.getAxisRight();
        axisRight.setEnabled(false);

        fluxImage = view.findViewById(R.id.image_flux);
        fluxText = view.findViewById(R.id.tv_flux);
        fluxTotalText = view.findViewById(R.id.tv_flux_total);
        fluxAveText = view.findViewById(R.id.tv_flux_ave);
        hourImage = view.findViewById(R.id.image_hour);
        hourText = view.findViewById(R.id.tv_hour);
        hourTotalText = view.findViewById(R.id.tv_hour_total);
        hourAveText = view.findViewById(R.id.tv_hour_ave);
        stepImage = view.findViewById(R.id.image_step);
        stepText = view.findViewById(R.id.tv_step);
        stepTotalText = view.findViewById(R.id.tv_step_total);
        stepAveText = view.findViewById(R.id.tv_step_ave);
        distImage = view.findViewById(R.id.image_dist);
        distText = view.findViewById(R.id.tv_dist);
        distTotalText = view.findViewById(R.id.tv_dist_total);
        distAveText = view.findViewById(R.id.tv_dist_ave);

        // The Calendar keeps today's time of day after the month and day change, so yearStart and
        // yearEnd are not midnight values themselves.
        Calendar calendar = Calendar.getInstance();
        todayMillis = calendar.getTimeInMillis();
        selectedTime = todayMillis;
        dateText.setText(yearFormat.format(todayMillis));
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        // The day is read after the month is set, so getActualMaximum gives December's 31 rather
        // than the current month's length.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        yearStart = calendar.getTimeInMillis();
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        yearEnd = calendar.getTimeInMillis();
        // Next starts disabled because the current year is the latest one that can be selected.
        nextButton.setEnabled(false);

        long startTime = yearStart;
        long endTime = yearEnd;

        // Month number of today, 1 to 12, used as the divisor for every average. It counts the
        // months of the current year so far, e.g. 5 in May.
        int currentMonth = Integer.parseInt(AppUtils.formatDate("MM", todayMillis));

        UsageStats usage = DeviceDatabase.getInstance(getActivity()).getBreathData(deviceAddress, AppUtils.startOfDay(startTime), AppUtils.endOfDay(endTime));
        UsageStats pastUsage = null;
        Calendar pastCalendar = Calendar.getInstance();
        pastCalendar.setTimeInMillis(startTime);
        // The same window shifted back one calendar year; it is used only for the year-over-year
        // differences.
        pastCalendar.add(Calendar.YEAR, -1);
        long pastYearStart = pastCalendar.getTimeInMillis();
        pastCalendar.setTimeInMillis(endTime);
        pastCalendar.add(Calendar.YEAR, -1);
        long pastYearEnd = pastCalendar.getTimeInMillis();

        pastUsage = DeviceDatabase.getInstance(getActivity()).getBreathData(deviceAddress, AppUtils.startOfDay(pastYearStart), AppUtils.endOfDay(pastYearEnd));

        // The map goes straight to updateChart, which reads keys starting at 1.
        HashMap<Integer, Integer> datas = usage.getHistogram(4, startTime);
        updateChart(barChart, datas);
        barChart.invalidate();

        int fluxDiffCount;
        int fluxTotalUsage;
        float fluxAveUsage;
        float hourDiffCount;
        float hourTotalUsage;
        float hourAveUsage;
        int stepDiffCount;
        int stepAveUsage;
        double distAveUsage;

        fluxDiffCount = (usage.getRecordTotal() - pastUsage.getRecordTotal());

        fluxTotalUsage = usage.getRecordTotal();

        // Example: 91 records in March give 91 / 3 = 30.33, shown below as "30.3".
        fluxAveUsage = fluxTotalUsage == 0 ? 0 : (float) fluxTotalUsage / currentMonth;

        // Values under 0.1 would print as "0.0" with the one-decimal format, so they are forced to
        // 0 and shown as "0" instead.
        if (fluxAveUsage < 0.1) {
            fluxAveUsage = 0;
        }

        // With no difference the chip keeps whatever background it already has.
        if (fluxDiffCount != 0) {
            fluxImage.setBackgroundResource(fluxDiffCount > 0 ? R.drawable.color_chip_diff_up : R.drawable.color_chip_diff_down);
        }

        //  set flux values
        int absFluxDiffCount = Math.abs(fluxDiffCount);
        DecimalFormat fluxDiffCountFormat = new DecimalFormat("#,###");
        // Locale.US symbols give comma grouping and a dot decimal on every device locale; the
        // difference is shown unsigned because the chip carries the direction.
        fluxDiffCountFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        fluxText.setText(fluxDiffCountFormat.format(absFluxDiffCount));
        fluxTotalText.setText(fluxDiffCountFormat.format(fluxTotalUsage));

        DecimalFormat fluxAveUsageFormat = new DecimalFormat("#,##0.0");
        fluxAveUsageFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        // RoundingMode.DOWN truncates: 12.39 shows as "12.3", not "12.4".
        fluxAveUsageFormat.setRoundingMode(RoundingMode.DOWN);

        // An exact zero prints as "0" rather than "0.0".
        fluxAveText.setText(Float.compare(fluxAveUsage, 0f) == 0 ? "0" : fluxAveUsageFormat.format(fluxAveUsage));


        hourDiffCount = (usage.getTotalHours() - pastUsage.getSessionHoursSum());

        hourTotalUsage = AppUtils.roundToOneDecimal(usage.getTotalHours());

        hourAveUsage = AppUtils.roundToOneDecimal(Float.compare(hourTotalUsage, 0f) == 0 ? 0 : hourTotalUsage / currentMonth);

        // The chip changes only when the rounded absolute difference is non-zero, so a difference
        // that rounds away leaves it unchanged.
        if (AppUtils.roundToOneDecimal(Math.abs(hourDiffCount)) != 0f) {
            hourImage.setBackgroundResource(hourDiffCount > 0 ? R.drawable.color_chip_diff_up : R.drawable.color_chip_diff_down);
        }

        //  set hour values
        float absHourDiffCount = AppUtils.roundToOneDecimal(Math.abs(hourDiffCount));
        DecimalFormat hourDiffCountFormat = new DecimalFormat("#,##0.0");
        hourDiffCountFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        hourDiffCountFormat.setRoundingMode(RoundingMode.DOWN);

        hourText.setText(Float.compare(absHourDiffCount, 0f) == 0 ? "0" : hourDiffCountFormat.format(absHourDiffCount));
        // The same truncating one-decimal format is used for the difference, the total and the
        // average.
        hourTotalText.setText(Float.compare(hourTotalUsage, 0f) == 0 ? "0" : hourDiffCountFormat.format(hourTotalUsage));
        hourAveText.setText(Float.compare(hourAveUsage, 0f) == 0 ? "0" : hourDiffCountFormat.format(hourAveUsage));

        CacheDatabase cacheDatabase = CacheDatabase.getInstance(getActivity());
        double pastDistance = 0d;
        double distanceTotal = 0d;

        int pastStepCount = 0;
        int stepCount = 0;
        long pastStartTime = AppUtils.startOfDay(pastYearStart);
        long pastEndTime = AppUtils.endOfDay(pastYearEnd);

        // Step records come from CacheDatabase rather than DeviceDatabase and are selected by time
        // range only, not by device address.
        List<StepRecord> pastStepRecords = cacheDatabase.getData(pastStartTime, pastEndTime);

        // Steps are summed per record, and distance adds AppUtils.distanceBetween for each
        // consecutive pair in list order. So n records give n-1 legs, and zero or one record gives
        // distance 0. Coordinates are stored as strings, and Double.parseDouble throws on a value
        // that is not a number.
        for (int i = 0; i < pastStepRecords.size(); i++) {
            StepRecord record = pastStepRecords.get(i);
            pastStepCount += record.steps;

            if (i > 0) {
                StepRecord before = pastStepRecords.get(i - 1);
                double beforeLatitude = Double.parseDouble(before.latitude);
                double beforeLongitude = Double.parseDouble(before.longitude);
                StepRecord current = pastStepRecords.get(i);
                double latitude = Double.parseDouble(current.latitude);
                double longitude = Double.parseDouble(current.longitude);
                pastDistance += AppUtils.distanceBetween(beforeLatitude, beforeLongitude, latitude, longitude);
            }
        }


        // The current-year range is normalised here; the chart and breath queries above already
        // wrapped the raw values themselves.
        startTime = AppUtils.startOfDay(startTime);
        endTime = AppUtils.endOfDay(endTime);


        List<StepRecord> stepRecords = cacheDatabase.getData(startTime, endTime);

        for (int i = 0; i < stepRecords.size(); i++) {
            StepRecord record = stepRecords.get(i);
            stepCount += record.steps;

            if (i > 0) {
                StepRecord before = stepRecords.get(i - 1);
                double beforeLatitude = Double.parseDouble(before.latitude);
                double beforeLongitude = Double.parseDouble(before.longitude);
                StepRecord current = stepRecords.get(i);
                double latitude = Double.parseDouble(current.latitude);
                double longitude = Double.parseDouble(current.longitude);

                distanceTotal += AppUtils.distanceBetween(beforeLatitude, beforeLongitude, latitude, longitude);
            }
        }

        //  diff count
        stepDiffCount = stepCount - pastStepCount;


        //  update image
        if (stepDiffCount != 0) {
            stepImage.setBackgroundResource(stepDiffCount > 0 ? R.drawable.color_chip_diff_up : R.drawable.color_chip_diff_down);
        }

        // Step counts are ints, so the optional decimal of this pattern never appears.
        DecimalFormat stepDiffCountFormat = new DecimalFormat("#,###.#");
        stepDiffCountFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));

        stepText.setText(stepDiffCountFormat.format(Math.abs(stepDiffCount)));
        stepTotalText.setText(stepDiffCountFormat.format(stepCount));

        if (stepCount != 0) {
            // Integer division truncates: 1,000 steps in March gives 333.
            stepAveUsage = stepCount / currentMonth;
        } else {
            stepAveUsage = 0;
        }
        stepAveText.setText(stepDiffCountFormat.format(stepAveUsage));

        double stepDistDiff = distanceTotal - pastDistance;
        // Rounds to one decimal, e.g. 3.46 becomes 3.5 and -0.04 becomes 0.0, so a difference
        // smaller than 0.05 leaves the chip unchanged.
        stepDistDiff = Math.round(stepDistDiff * 10) / 10f;

        if (Double.compare(stepDistDiff, 0d) != 0) {
            distImage.setBackgroundResource(stepDistDiff > 0 ? R.drawable.color_chip_diff_up : R.drawable.color_chip_diff_down);
        }

        // At most one decimal with the default half-even rounding; the total and average are
        // formatted from unrounded values, while the difference was rounded above.
        DecimalFormat distanceFormat = new DecimalFormat("#.#");
        distanceFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));

        distText.setText(distanceFormat.format(Math.abs(stepDistDiff)));
        distTotalText.setText(distanceFormat.format(distanceTotal));

        if (Double.compare(distanceTotal, 0d) != 0) {
            distAveUsage = distanceTotal / currentMonth;
        } else {
            distAveUsage = 0;
        }
        distAveText.setText(distanceFormat.format(distAveUsage));

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(todayMillis);
        calendar2.add(Calendar.YEAR, -2);
        // The limit is set from todayMillis so onClick can disable prev two years back.
        minSelectableMillis = calendar2.getTimeInMillis();
    }

    /**
     * Refreshes only the chart for the current yearStart..yearEnd. The summary rows keep the
     * current-year values from onViewCreated, and it needs barChart and deviceAddress to be set
     * already.
     */
    public final void reloadChart() {
        UsageStats usage = DeviceDatabase.getInstance(getActivity()).getBreathData(deviceAddress, AppUtils.startOfDay(yearStart), AppUtils.endOfDay(yearEnd));
        HashMap<Integer, Integer> datas = usage.getHistogram(4, yearStart);
        updateChart(barChart, datas);
        barChart.invalidate();
    }

    /**
     * One bar per map entry: bar i gets the value stored under key i+1, so the keys must run from
     * 1 to size with no gaps. Example: a largest bar of 42 gives an axis top of 52; all zeros give
     * a top of 100 and show the empty-chart text.
     */
    public final void updateChart(BarChart barChart, HashMap<Integer, Integer> datas) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            entries.add(new BarEntry(i, datas.get(i + 1)));
        }

        int color = getResources().getColor(R.color.color_626e7a);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet set = new BarDataSet(entries, "");
        // Alpha 200 of 255 makes the bars slightly translucent; the highlighted bar uses a second
        // color at full alpha.
        set.setColor(color, 200);
        set.setBarBorderWidth(0f);
        set.setDrawValues(false);
        set.setHighlightEnabled(true);
        set.setHighLightColor(getResources().getColor(R.color.color_00a2c2));
        set.setHighLightAlpha(255);
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        // Width 0.7 of each x unit leaves a gap between neighbouring months.
        data.setBarWidth(0.7f);

        float dataMax = data.getYMax();
        if (dataMax > 0) {
            barChart.getAxisLeft().setAxisMaximum(10 + dataMax);
            emptyChartText.setVisibility(View.GONE);
        } else {
            barChart.getAxisLeft().setAxisMaximum(100);
            emptyChartText.setVisibility(View.VISIBLE);
        }

        barChart.setData(data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Steps back a year, rebuilds the Jan 1 and Dec 31 bounds and re-enables next. Prev
            // turns off once yearStart is at or before minSelectableMillis: from the current year
            // that happens on the second press, since that year's Jan 1 is not after today minus
            // two years.
            case R.id.btn_prev:
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(selectedTime);
                cal.add(Calendar.YEAR, -1);
                selectedTime = cal.getTimeInMillis();
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                yearStart = cal.getTimeInMillis();
                cal.set(Calendar.MONTH, Calendar.DECEMBER);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                yearEnd = cal.getTimeInMillis();
                dateText.setText(yearFormat.format(selectedTime));

                nextButton.setImageResource(R.drawable.selector_next);
                nextButton.setEnabled(true);

                if (yearStart <= minSelectableMillis) {
                    prevButton.setImageResource(R.drawable.selector_prev_off);
                    prevButton.setEnabled(false);
                } else {
                    prevButton.setImageResource(R.drawable.selector_prev);
                    prevButton.setEnabled(true);
                }

                reloadChart();
                break;
            // Steps forward a year and re-enables prev; next turns off again once yearEnd reaches
            // today, meaning the current year is shown.
            case R.id.btn_next:
                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(selectedTime);
                cal2.add(Calendar.YEAR, 1);
                selectedTime = cal2.getTimeInMillis();
                cal2.set(Calendar.MONTH, Calendar.JANUARY);
                cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMinimum(Calendar.DAY_OF_MONTH));
                yearStart = cal2.getTimeInMillis();
                cal2.set(Calendar.MONTH, Calendar.DECEMBER);
                cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
                yearEnd = cal2.getTimeInMillis();
                dateText.setText(yearFormat.format(selectedTime));

                prevButton.setImageResource(R.drawable.selector_prev);
                prevButton.setEnabled(true);

                if (todayMillis <= yearEnd) {
                    nextButton.setImageResource(R.drawable.selector_next_off);
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setImageResource(R.drawable.selector_next);
                    nextButton.setEnabled(true);
                }

                reloadChart();
                break;
        }
    }
}
