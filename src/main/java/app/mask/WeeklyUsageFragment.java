/*
 * Shows a device's usage for one Monday-to-Sunday week as a bar chart, labeled with each day's
 * date. Prev and Next buttons step one week at a time, from two years back up to the current week.
 * initViews sets up the chart, finds the week that contains now, and draws it. onClick moves
 * selectedMillis by seven days, recomputes the week bounds and header, updates the buttons, then
 * calls refreshChart. refreshChart queries DeviceDatabase for that week and rebuilds both the bars
 * and the x-axis labels. A touch listener keeps vertical drags on the chart scrolling the
 * enclosing NestedScrollView.
 */
package app.mask;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import app.database.DeviceDatabase;
import chart.labels.ChartMarkerView;
import chart.labels.MinutesFormatter;
import common.util.AppUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.lge.puricarewearable.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WeeklyUsageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "device_address" argument in onPrepare and used by every refreshChart query.
     */
    public String deviceAddress;

    public BarChart chart;
    public AppCompatImageButton prevButton;
    public AppCompatImageButton nextButton;
    public AppCompatTextView dateText;
    public AppCompatTextView emptyChartText;

    public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    /**
     * Day of month without padding; used for the seven x-axis labels, for example "9" rather than
     * "09".
     */
    public SimpleDateFormat dayFormat = new SimpleDateFormat("d");

    public long todayMillis;
    /**
     * todayMillis minus two years; Prev is disabled once a week start reaches it.
     */
    public long earliestMillis;

    /**
     * May sit two days before the viewed instant, because onClick stores it after the Sunday
     * adjustment; it always stays inside the shown week.
     */
    public long selectedMillis;

    /**
     * Monday and Sunday of the shown week, both at the time of day of selectedMillis rather than
     * midnight; -1 until initViews runs.
     */
    public long weekStartMillis = -1;
    public long weekEndMillis = -1;
    public NestedScrollView scrollView;

    /**
     * Used when the framework recreates the fragment; scrollView is then found in initViews.
     */
    public WeeklyUsageFragment() {
    }

    public WeeklyUsageFragment(NestedScrollView scrollView){
        this.scrollView = scrollView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_mask_used_chart;
    }

    @Override
    public void onPrepare(Bundle data) {
        deviceAddress = getArguments().getString("device_address");
    }

    @Override
    public void initViews(View v) {
        prevButton = v.findViewById(R.id.btn_prev);
        prevButton.setOnClickListener(this);
        nextButton = v.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        dateText = v.findViewById(R.id.tv_date);
        emptyChartText = v.findViewById(R.id.tv_empty_chart);

        chart = v.findViewById(R.id.chart);
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);

        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setHighlightPerDragEnabled(true);

        chart.getLegend().setEnabled(false);

        // 데이터 표시 팝업 설정
        chart.setDrawMarkers(true);
        ChartMarkerView markerView = new ChartMarkerView(getActivity(), R.layout.chart_marker);
        markerView.setChartView(chart);
        chart.setMarker(markerView);
        // Falls back to the activity's R.id.scroll_view; touchListener uses scrollView on every
        // event.
        if (scrollView == null) {
            scrollView = getActivity().findViewById(R.id.scroll_view);
        }
        chart.setOnTouchListener(touchListener);

        // Y Axis
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setAxisMinimum(0f);
        // Only the maximum is changed later, in refreshChart; the minimum stays at zero.
        leftAxis.setValueFormatter(new MinutesFormatter()); // y축 data format setting
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Calendar calendar = Calendar.getInstance();
        todayMillis = calendar.getTimeInMillis();
        selectedMillis = todayMillis;

        // Set week start and end millis
        // Week runs from Monday to Sunday (Saturday + 1 day)
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            calendar.add(Calendar.DATE, -2);

        // Setting DAY_OF_WEEK moves within the calendar's locale week. Where weeks start on
        // Sunday, a Sunday would jump forward to the next Monday, so a Sunday is first moved back
        // to Friday. For a Sunday, Friday leads to the Monday six days earlier, and Saturday plus
        // one day leads back to that Sunday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        weekStartMillis = calendar.getTimeInMillis();

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        calendar.add(Calendar.DATE, 1);
        // Saturday plus one day is used because, in a Sunday-first week, setting SUNDAY directly
        // would give the week's first day, not its last.
        weekEndMillis = calendar.getTimeInMillis();

        // Header shows both ends, for example "03-25 ~ 03-31".
        dateText.setText(monthDayFormat.format(weekStartMillis) + " ~ " + monthDayFormat.format(weekEndMillis));

        // Start = current week, so Next should be disabled.
        nextButton.setEnabled(false);

        refreshChart();

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayMillis);
        calendar.add(Calendar.YEAR, -2);
        // Same time of day, two years back; the Prev check compares week starts against it.
        earliestMillis = calendar.getTimeInMillis();
    }

    /**
     * Rebuilds the chart for weekStartMillis..weekEndMillis. Unlike the monthly view, the x labels
     * are rebuilt here too, because each week has different dates.
     */
    public final void refreshChart() {

        // The bounds carry a time of day, so they pass through AppUtils.startOfDay and endOfDay
        // before querying.
        HashMap<Integer, Integer> data = DeviceDatabase.getInstance(getActivity())
                .getBreathData(
                        deviceAddress,
                        AppUtils.startOfDay(weekStartMillis),
                        AppUtils.endOfDay(weekEndMillis)
                ).getSessionHistogram(2, weekStartMillis);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(weekStartMillis);

        // x 축 라벨을 채우는 과정
        ArrayList<String> dayLabels = new ArrayList<>();
        // weekStartMillis is already a Monday, so this leaves it unchanged; the loop then gives
        // seven dates, for example "29","30","31","1","2","3","4" for a week crossing a month end.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); // Always start with Monday
        for (int i = 0; i < 7; i++) {
            dayLabels.add(dayFormat.format(calendar.getTimeInMillis()));
            calendar.add(Calendar.DATE, 1);
        }

        // X Axis
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setGranularityEnabled(true);

        // X Axis Labels
        xAxis.setValueFormatter(new IndexAxisValueFormatter(new ArrayList<String>(dayLabels)));


        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        // Key i + 1 becomes bar x = i, so key 1 is Monday under the first label.
        for(int i=0; i<data.size(); i++){
            entries.add(new BarEntry(i, data.get(i+1)));
        }
        BarDataSet set = new BarDataSet(entries, "");
        // Alpha 200 of 255 keeps the bars slightly translucent until they are highlighted.
        set.setColor(getResources().getColor(R.color.color_626e7a),200 );
        set.setBarBorderWidth(0f);
        set.setDrawValues(false);
        set.setHighlightEnabled(true);
        set.setHighLightColor(getResources().getColor(R.color.color_00a2c2));
        set.setHighLightAlpha(255);

        dataSets.add(set);

        BarData barData = new BarData(dataSets);
        // A tallest bar of 45 gives an axis top of 55; with no usage, the axis is fixed at 0–100
        // and the empty-state text is shown.
        if(barData.getYMax()>0f) {
            chart.getAxisLeft().setAxisMaximum(barData.getYMax()+10);
            emptyChartText.setVisibility(View.GONE);
        }else{
            chart.getAxisLeft().setAxisMaximum(100);     //draw dummy chart
            emptyChartText.setVisibility(View.VISIBLE);
        }
        chart.setData(barData);
        // Redraws with the new labels and bars.
        chart.invalidate();
    }

    @Override
    public void onClick(View v) {
        Calendar calendar;
        switch (v.getId()) {
            case R.id.btn_prev:
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedMillis);

                // Same Sunday-to-Friday shift as in initViews, so the MONDAY and SATURDAY sets
                // below stay inside the intended week.
                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    calendar.add(Calendar.DATE, -2);

                // Seven days back keeps the weekday, so the Monday found next is exactly one week
                // earlier.
                calendar.add(Calendar.DATE, -7);
                selectedMillis = calendar.getTimeInMillis();

                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                weekStartMillis = calendar.getTimeInMillis();

                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                calendar.add(Calendar.DATE, 1);
                weekEndMillis = calendar.getTimeInMillis();

                dateText.setText(monthDayFormat.format(weekStartMillis) + " ~ " + monthDayFormat.format(weekEndMillis));

                // Moving back always leaves a later week available.
                nextButton.setImageResource(R.drawable.icon_btn_next_enable_3x);
                nextButton.setEnabled(true);

                // Week starts keep today's time of day, so Prev stops at the first week whose
                // Monday is at or before the same instant two years ago.
                if (weekStartMillis <= earliestMillis) {
                    prevButton.setImageResource(R.drawable.icon_btn_prev_disable_3x);
                    prevButton.setEnabled(false);
                } else {
                    prevButton.setImageResource(R.drawable.icon_btn_prev_enable_3x);
                    prevButton.setEnabled(true);
                }

                refreshChart();
                break;

            case R.id.btn_next:
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedMillis);

                if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    calendar.add(Calendar.DATE, -2);

                // Seven days forward, then the same Monday and Sunday derivation as in the Prev
                // branch.
                calendar.add(Calendar.DATE, 7);
                selectedMillis = calendar.getTimeInMillis();

                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                weekStartMillis = calendar.getTimeInMillis();

                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                calendar.add(Calendar.DATE, 1);
                weekEndMillis = calendar.getTimeInMillis();

                dateText.setText(monthDayFormat.format(weekStartMillis) + " ~ " + monthDayFormat.format(weekEndMillis));

                prevButton.setImageResource(R.drawable.icon_btn_prev_enable_3x);
                prevButton.setEnabled(true);

                // The week end keeps today's time of day, so in the current week todayMillis is at
                // or before that Sunday and Next is disabled; in any earlier week, today is later
                // and Next stays enabled.
                if (todayMillis <= weekEndMillis) {
                    nextButton.setImageResource(R.drawable.icon_btn_next_disable_3x);
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setImageResource(R.drawable.icon_btn_next_enable_3x);
                    nextButton.setEnabled(true);
                }

                refreshChart();
                break;
        }
    }

    @Override
    public void initData() {}

    public float lastTouchY = 0;
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Prevents the scroll view and its ancestors from intercepting, so chart drags
                    // keep highlighting bars.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Applies the vertical finger movement to the page: dragging up 20 px scrolls
                    // the content down 20 px.
                    scrollView.scrollBy(0, (int) (lastTouchY - event.getRawY()));
                    break;

                case MotionEvent.ACTION_UP:
                    // Gives interception back to the scroll view once the finger lifts.
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return false;

                default:
                    return false;
            }

            // Updated only on DOWN and MOVE; every path returns false, so the chart's own touch
            // handling still runs.
            lastTouchY = event.getRawY();
            return false;
        }
    };
}
