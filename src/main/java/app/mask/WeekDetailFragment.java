/*
 * Shows one Monday-to-Sunday week of a device's breathing usage as a bar chart with summary rows,
 * and lets the user step between weeks. onViewCreated sets up the chart and works out the current
 * week's bounds. It then loads this week's and the previous week's usage from DeviceDatabase and
 * step records from CacheDatabase, and fills in the flux, hour, step and distance totals, averages
 * and week-over-week differences. The prev and next buttons move anchorTime by seven days,
 * recompute weekStart and weekEnd, set the arrow states against now and minTime, and call
 * refreshData, which redraws only the chart and its day labels. The week fields are shared state:
 * onViewCreated and onClick write them, and refreshData reads them.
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

import common.util.AppUtils;
import chart.labels.ChartMarkerView;
import chart.labels.LitreFormatter;
import app.database.CacheDatabase;
import app.database.DeviceDatabase;
import app.stats.usage.UsageStats;
import app.data.steps.StepRecord;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class WeekDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the "device_address" argument in onCreate and used as the key for every
     * DeviceDatabase query.
     */
    public String deviceAddress;

    public static final int DEFAULT_INDEX = 0;

    public NestedScrollView scrollView;
    public BarChart chart;
    public AppCompatTextView emptyChartText;
    public AppCompatImageButton prevButton;
    public AppCompatImageButton nextButton;
    public AppCompatTextView dateText;
    /**
     * Both formats use the default locale and time zone. monthDayFormat builds the "MM-dd ~ MM-dd"
     * range text and dayFormat the day-of-month bar labels.
     */
    public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public SimpleDateFormat dayFormat = new SimpleDateFormat("d");

    /**
     * now is the moment the view was created. anchorTime is a day inside the shown week, and the
     * buttons shift it by seven days. weekStart is that week's Monday and weekEnd its Sunday, both
     * at the time of day of anchorTime. minTime is the earliest week start the prev button may
     * reach.
     */
    public long now;
    public long minTime;
    public long anchorTime;
    public long weekStart;
    public long weekEnd;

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

    /**
     * Raw screen Y of the previous DOWN or MOVE event, used to turn finger motion into a scroll
     * delta.
     */
    public float lastTouchY = 0;
    /**
     * Lets a drag on the chart move the bar highlight while the page still scrolls. On DOWN the
     * scroll view is told not to intercept, each MOVE scrolls it by hand by the vertical delta,
     * and UP gives interception back. For example, a move from Y 500 to 480 calls scrollBy(0, 20),
     * so the content follows the finger upward. Returning false keeps the chart's own touch
     * handling running.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    scrollView.scrollBy(0, (int) (lastTouchY - event.getRawY()));
                    break;
                default:
                    return false;
            }
            lastTouchY = event.getRawY();
            return false;
        }
    };

    /**
     * Builds one bar per map entry, with bar i taking the value under key i + 1, so the map must
     * hold keys 1 through size(); a missing key would unbox null. Also sets the left-axis ceiling
     * and shows or hides the empty-chart message.
     */
    public final void setChartData(BarChart mChart, HashMap<Integer, Integer> values) {

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < values.size(); i++) {
            yVals1.add(new BarEntry(i, values.get(i + 1)));
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "");

        // The second argument is the alpha, 200 of 255, so normal bars are slightly translucent
        // while highlighted bars use full alpha below.
        set1.setColor(getResources().getColor(R.color.color_626e7a), 200);

        set1.setBarBorderWidth(0);
        set1.setDrawValues(false);
        set1.setHighlightEnabled(true);

        set1.setHighLightColor(getResources().getColor(R.color.color_00a2c2));

        set1.setHighLightAlpha(255);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        BarData data = new BarData(dataSets);
        // A positive maximum gets 10 units of headroom, so a top bar of 45 gives an axis maximum
        // of 55. An all-zero week falls back to a fixed 0 to 100 range and shows the empty-chart
        // text.
        if (data.getYMax() > 0) {
            mChart.getAxisLeft().setAxisMaximum(data.getYMax() + 10);
            emptyChartText.setVisibility(View.GONE);
        } else {
            mChart.getAxisLeft().setAxisMaximum(100);
            emptyChartText.setVisibility(View.VISIBLE);
        }
        // set data
        mChart.setData(data);
    }

    /**
     * Labels are looked up by bar index, so labels.get(0) names the bar at x = 0; granularity
     * keeps one label per whole index.
     */
    public final void setXAxisLabels(BarChart mChart, ArrayList<String> labels) {

        XAxis mXAxis = mChart.getXAxis();

        mXAxis.setDrawGridLines(false);

        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        mXAxis.setDrawLabels(true);

        mXAxis.setGranularityEnabled(true);

        ArrayList<String> labelList = new ArrayList<>(labels);


        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(labelList);


        mXAxis.setValueFormatter(formatter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle; without one, getArguments()
        // returns null and this line throws.
        deviceAddress = getArguments().getString("device_address");
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.btn_prev:
                cal.setTimeInMillis(anchorTime);
                // Moving a Sunday back two days to Friday keeps the set(DAY_OF_WEEK) calls below
                // inside the Monday-to-Sunday week that ends on that Sunday. In locales whose
                // weeks start on Sunday, setting MONDAY directly on a Sunday would land on the
                // next day.
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    cal.add(Calendar.DAY_OF_MONTH, -2);
                cal.add(Calendar.DAY_OF_MONTH, -7);
                anchorTime = cal.getTimeInMillis();
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                weekStart = cal.getTimeInMillis();
                // Saturday plus one day gives the Sunday that ends the week, so weekEnd is six
                // days after weekStart.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                weekEnd = cal.getTimeInMillis();
                dateText.setText(monthDayFormat.format(weekStart) + " ~ " + monthDayFormat.format(weekEnd));
                // Going back always leaves a newer week to return to, so next is re-enabled.
                nextButton.setImageResource(R.drawable.ic_arrow_next);
                nextButton.setEnabled(true);
                // Once the shown week starts at or before minTime, prev is disabled.
                if (weekStart <= minTime) {
                    prevButton.setImageResource(R.drawable.ic_arrow_off_prev);
                    prevButton.setEnabled(false);
                } else {
                    prevButton.setImageResource(R.drawable.ic_arrow_prev);
                    prevButton.setEnabled(true);
                }
                refreshData();
                break;
            case R.id.btn_next:
                cal.setTimeInMillis(anchorTime);
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    cal.add(Calendar.DAY_OF_MONTH, -2);
                cal.add(Calendar.DAY_OF_MONTH, 7);
                anchorTime = cal.getTimeInMillis();
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                weekStart = cal.getTimeInMillis();
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                weekEnd = cal.getTimeInMillis();
                dateText.setText(monthDayFormat.format(weekStart) + " ~ " + monthDayFormat.format(weekEnd));
                // Going forward always leaves an older week behind, so prev is re-enabled.
                prevButton.setImageResource(R.drawable.ic_arrow_prev);
                prevButton.setEnabled(true);
                // When the week's Sunday is not before now, the shown week contains today and next
                // is disabled.
                if (now <= weekEnd) {
                    nextButton.setImageResource(R.drawable.ic_arrow_off_next);
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setImageResource(R.drawable.ic_arrow_next);
                    nextButton.setEnabled(true);
                }
                refreshData();
                break;
        }
    }

    /**
     * Reloads only the chart for weekStart to weekEnd. The query runs from the start of Monday to
     * the end of Sunday, and the histogram is taken relative to weekStart. Seven labels are made
     * from weekStart onward, so a week starting on the 3rd gets "3" to "9". The summary text views
     * are not updated here.
     */
    public final void refreshData() {
        DeviceDatabase database = DeviceDatabase.getInstance(getActivity());
        UsageStats usageStats = database.getBreathData(deviceAddress, AppUtils.startOfDay(weekStart), AppUtils.endOfDay(weekEnd));
        HashMap<Integer, Integer> data = usageStats.getHistogram(2, weekStart);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(weekStart);
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            labels.add(dayFormat.format(calendar.getTimeInMillis()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        setXAxisLabels(chart, labels);
        setChartData(chart, data);
        chart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_detail_week, container, false);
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
        this.chart = view.findViewById(R.id.chart);

        // 차트 설정
        {
            chart.getDescription().setEnabled(false);

            chart.setBackgroundColor(Color.WHITE);

            chart.setScaleEnabled(false);

            chart.setDrawGridBackground(false);

            chart.setPinchZoom(false);

            chart.setScaleXEnabled(false);
            chart.setScaleYEnabled(false);

            // With scaling off, horizontal drags move the highlight between bars, and the marker
            // view shows the highlighted value.
            chart.setHighlightPerDragEnabled(true);
            chart.getLegend().setEnabled(false);
            chart.setDrawMarkers(true);
            MarkerView mv = new ChartMarkerView(getActivity(), R.layout.chart_marker);
            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv); // Set the marker to the chart

            chart.setOnTouchListener(touchListener);
        }

        {
            YAxis yAxis = this.chart.getAxisLeft();
            yAxis.setDrawGridLines(true);
            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            yAxis.setDrawZeroLine(false);

            // Fixing the minimum at 0 keeps bars based at zero; setChartData sets the maximum on
            // each data load.
            yAxis.setAxisMinimum(0f);

            yAxis.setValueFormatter(new LitreFormatter());
            // Y축 값 설정
            YAxis rightAxis = this.chart.getAxisRight();
            rightAxis.setEnabled(false);
            // 오른쪽 값 비활성화
        }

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

        // Same week computation as onClick, starting from the current time. next starts disabled
        // because the current week is the newest.
        Calendar cal = Calendar.getInstance();
        anchorTime = now = cal.getTimeInMillis();
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            cal.add(Calendar.DAY_OF_MONTH, -2);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        weekStart = cal.getTimeInMillis();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        weekEnd = cal.getTimeInMillis();
        dateText.setText(monthDayFormat.format(weekStart) + " ~ " + monthDayFormat.format(weekEnd));
        nextButton.setEnabled(false);

        long begin = weekStart;
        long end = weekEnd;
        // Counts the days from Monday through today inclusive, used as the divisor for every
        // average. weekStart keeps now's time of day, so the difference is whole days: on a
        // Wednesday it is 2 days, giving 3; on a Sunday it is 6 days, giving 7.
        int elapsedDays = (int) ((now - begin) / 1000 / 86400) + 1;

        UsageStats usageStats = DeviceDatabase.getInstance(getActivity()).getBreathData(deviceAddress, AppUtils.startOfDay(begin), AppUtils.endOfDay(end));

        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(begin);
        // The previous week's bounds are the current bounds moved back seven days; adding -7 to
        // DAY_OF_WEEK also moves the date by seven days.
        c.add(Calendar.DAY_OF_MONTH, -7);

        long lastBegin = c.getTimeInMillis();

        c.setTimeInMillis(end);
        c.add(Calendar.DAY_OF_WEEK, -7);

        long lastEnd = c.getTimeInMillis();

        UsageStats lastUsageStats = DeviceDatabase.getInstance(getActivity()).getBreathData(deviceAddress, AppUtils.startOfDay(lastBegin), AppUtils.endOfDay(lastEnd));

        // Bars are loaded here, but the x-axis labels are set only after the summary rows further
        // down.
        HashMap<Integer, Integer> data = usageStats.getHistogram(2, begin);
        setChartData(this.chart, data);
        chart.invalidate();

        {
            // 공기


            int fluxDiff = usageStats.getRecordTotal() - lastUsageStats.getRecordTotal();
            int fluxTotal = usageStats.getRecordTotal();
            // Averages over the elapsed days, so 250 over 3 days is 83.33 and is shown as "83.3"
            // because the one-decimal format rounds down. Averages under 0.1 are forced to zero
            // and shown as "0".
            float fluxAve = fluxTotal == 0 ? 0.0f : (float) fluxTotal / (float) elapsedDays;

            if (fluxAve < 0.1) fluxAve = 0.0f;

            // The icon shows the direction against the previous week; with no change, the image
            // background is not set here.
            if (fluxDiff != 0) {
                fluxImage.setBackgroundResource(fluxDiff > 0 ? R.drawable.ic_up : R.drawable.ic_down);
            }

            // Flux Diff
            fluxDiff = Math.abs(fluxDiff);
            DecimalFormat decFormat = new DecimalFormat("#,###");
            decFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));

            fluxText.setText(decFormat.format(fluxDiff));
            // Flux Total
            fluxTotalText.setText(decFormat.format(fluxTotal));

            // Flux Ave
            DecimalFormat oneDecimalFormat = new DecimalFormat("#,##0.0");
            oneDecimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            oneDecimalFormat.setRoundingMode(RoundingMode.DOWN);
            fluxAveText.setText(Float.compare(fluxAve, 0.0f) == 0 ? "0" : oneDecimalFormat.format(fluxAve));
        }

        {
            // 호흡


            float hourDiff = usageStats.getTotalHours() - lastUsageStats.getSessionHoursSum();
            // Total and average are rounded to one decimal with AppUtils.roundToOneDecimal before
            // formatting, and each zero value is shown as "0" rather than "0.0".
            float hourTotal = AppUtils.roundToOneDecimal(usageStats.getTotalHours());
            float hourAve = Float.compare(hourTotal, 0.0f) == 0 ? 0.0f : hourTotal / (float) elapsedDays;
            hourAve = AppUtils.roundToOneDecimal(hourAve);
            // The icon is set only when the difference is still nonzero after rounding to one
            // decimal, so very small changes leave it unset.
            if (AppUtils.roundToOneDecimal(Math.abs(hourDiff)) != 0.0f) {
                hourImage.setBackgroundResource(hourDiff > 0 ? R.drawable.ic_up : R.drawable.ic_down);
            }

            // HOUR Diff
            hourDiff = AppUtils.roundToOneDecimal(Math.abs(hourDiff));
            DecimalFormat decFormat = new DecimalFormat("#,##0.0");
            decFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            decFormat.setRoundingMode(RoundingMode.DOWN);
            hourText.setText(Float.compare(hourDiff, 0.0f) == 0 ? "0" : decFormat.format(hourDiff));
            // HOUR Total
            hourTotalText.setText(Float.compare(hourTotal, 0.0f) == 0 ? "0" : decFormat.format(hourTotal));
            hourAveText.setText(Float.compare(hourAve, 0.0f) == 0 ? "0" : decFormat.format(hourAve));
        }

        {
            // 걸음 수

            CacheDatabase cacheDatabase = CacheDatabase.getInstance(getActivity());
            // Step records for the previous and current weeks, fetched with the same day-bounded
            // ranges as the usage queries.
            ArrayList<StepRecord> lastStep = cacheDatabase.getData(AppUtils.startOfDay(lastBegin), AppUtils.endOfDay(lastEnd));
            ArrayList<StepRecord> step = cacheDatabase.getData(AppUtils.startOfDay(begin), AppUtils.endOfDay(end));
            int lastStepNumber = 0;
            double lastStepDist = 0;
            // Steps are summed per record. Distance is the sum of distanceBetween over each
            // consecutive pair of records, so a single record gives zero distance. Latitude and
            // longitude are stored as strings and parsed here, so a non-numeric value throws
            // NumberFormatException.
            for (int i = 0; i < lastStep.size(); i++) {
                lastStepNumber += lastStep.get(i).steps;

                if (i > 0) {
                    lastStepDist += AppUtils.distanceBetween(Double.parseDouble(lastStep.get(i - 1).latitude), Double.parseDouble(lastStep.get(i - 1).longitude),
                            Double.parseDouble(lastStep.get(i).latitude), Double.parseDouble(lastStep.get(i).longitude));
                }
            }
            int stepNumber = 0;
            double stepDist = 0;
            for (int i = 0; i < step.size(); i++) {
                stepNumber += step.get(i).steps;

                if (i > 0) {
                    stepDist += AppUtils.distanceBetween(Double.parseDouble(step.get(i - 1).latitude), Double.parseDouble(step.get(i - 1).longitude),
                            Double.parseDouble(step.get(i).latitude), Double.parseDouble(step.get(i).longitude));
                }
            }
            int stepDiff = stepNumber - lastStepNumber;
            if (stepDiff != 0) {
                stepImage.setBackgroundResource(stepDiff > 0 ? R.drawable.ic_up : R.drawable.ic_down);
            }

            // STEP Diff
            DecimalFormat decFormat = new DecimalFormat("#,###.#");
            decFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            stepText.setText(decFormat.format(Math.abs(stepDiff)));
            // STEP Total
            stepTotalText.setText(decFormat.format(stepNumber));
            // STEP Ave
            int stepAve = stepNumber == 0 ? 0 : (stepNumber / elapsedDays);
            stepAveText.setText(decFormat.format(stepAve));

            // DIST Diff
            double lastStepDistVal = (stepDist - lastStepDist);
            // Rounds the distance difference to one decimal: 1.26 becomes 12.6, rounds to 13, and
            // divides back to 1.3. The sign after rounding picks the icon, so a difference smaller
            // than 0.05 shows no direction.
            lastStepDistVal = Math.round(lastStepDistVal * 10);
            lastStepDistVal = (float) lastStepDistVal / 10;

            if (Double.compare(lastStepDistVal, 0) != 0) {
                distImage.setBackgroundResource(lastStepDistVal > 0 ? R.drawable.ic_up : R.drawable.ic_down);
            }

            // "#.#" prints at most one decimal and drops a trailing zero, so 2.0 shows "2" and 0.0
            // shows "0".
            DecimalFormat decFormat1 = new DecimalFormat("#.#");
            decFormat1.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));

            distText.setText(decFormat1.format(Math.abs(lastStepDistVal)));
            // DIST Total
            distTotalText.setText(decFormat1.format(stepDist));
            // DIST Ave
            double distAve = Double.compare(stepDist, 0) == 0 ? 0 : (stepDist / elapsedDays);

            distAveText.setText(decFormat1.format(distAve));
        }

        // Rebuilds the day labels for the current week from now with the same Sunday adjustment,
        // so they match the bars loaded above.
        cal.setTimeInMillis(now);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            cal.add(Calendar.DAY_OF_MONTH, -2);

        ArrayList<String> labels = new ArrayList<String>();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (int i = 0; i < 7; i++) {
            labels.add(dayFormat.format(cal.getTimeInMillis()));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        setXAxisLabels(chart, labels);

        cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        // minTime is two years back plus one day; if now is on the 10th, it is the 11th of the
        // same month two years earlier.
        cal.add(Calendar.YEAR, -2);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        minTime = cal.getTimeInMillis();
    }

    public WeekDetailFragment() {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                super.handleMessage(inputMessage);

                switch (inputMessage.what) {
                    case 1:
                        refreshData();
                        break;
                }
            }
        };
    }

}
