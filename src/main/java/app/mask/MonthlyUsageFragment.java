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
import com.github.mikephil.charting.charts.BarChart;
import com.lge.puricarewearable.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MonthlyUsageFragment extends BaseFragment implements View.OnClickListener {

    public String deviceAddress;

    public BarChart chart;
    public AppCompatImageButton prevButton;
    public AppCompatImageButton nextButton;
    public AppCompatTextView dateText;
    public AppCompatTextView emptyChartText;

    public SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    public long todayMillis;
    public long earliestMillis;

    public long selectedMillis;

    public long monthStartMillis = -1;
    public long monthEndMillis = -1;
    public NestedScrollView scrollView;

    public MonthlyUsageFragment(NestedScrollView scrollView){
        this.scrollView = scrollView;
    }
    @Override
    public int getLayoutResId() {
        return R.layout.activity_mask_used_chart;
    }

    @Override
    public void onPrepare(Bundle data) {
        deviceAddress = o_2.getString("device_address");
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
        chart.getDescription().a_4 = false;
        chart.setBackgroundColor(Color.WHITE);

        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setHighlightPerDragEnabled(true);

        chart.getLegend().a_4 = false;

        // 데이터 표시 팝업 설정
        chart.setDrawMarkers(true);
        ChartMarkerView markerView = new ChartMarkerView(t(), R.layout.chart_marker);
        markerView.setChartView(chart);
        chart.setMarker(markerView);
        chart.setOnTouchListener(touchListener);

        // X Axis
        f.c.a.a.d.i_2 xAxis = chart.getXAxis();
        xAxis.r = false;
        xAxis.F = f.c.a.a.d.i_2.a.BOTTOM;
        xAxis.t = true;
        xAxis.q = true;

        // X Axis Labels
        ArrayList<String> dayLabels = new ArrayList<>();
        for (int i = 0; ; i++) {
            Calendar monthCalendar = Calendar.getInstance();
            monthCalendar.setTimeInMillis(selectedMillis);
            if (i >= monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                break;
            }
            dayLabels.add(i + 1 + "");
        }
        xAxis.f_4 = new f.c.a.a.f.d_2(dayLabels);

        // Y Axis
        f.c.a.a.d.j leftAxis = chart.getAxisLeft();
        leftAxis.r = true;
        leftAxis.K = f.c.a.a.d.j.b_2.OUTSIDE_CHART;
        leftAxis.F = false;
        leftAxis.f(0f);
        leftAxis.f_4 = new MinutesFormatter();
        f.c.a.a.d.j rightAxis = chart.getAxisRight();
        rightAxis.a_4 = false;

        Calendar calendar = Calendar.getInstance();
        todayMillis = calendar.getTimeInMillis();
        selectedMillis = todayMillis;

        // Date (Year-Month)
        dateText.setText(monthFormat.format(selectedMillis));

        // Set month start and end millis
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        monthStartMillis = calendar.getTimeInMillis();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        monthEndMillis = calendar.getTimeInMillis();

        // Start = current month, so Next should be disabled.
        nextButton.setEnabled(false);

        refreshChart();

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayMillis);
        calendar.add(Calendar.YEAR, -2);
        earliestMillis = calendar.getTimeInMillis();
    }

    public final void refreshChart() {

        HashMap<Integer, Integer> data = DeviceDatabase.getInstance(t())
                .getBreathData(
                        deviceAddress,
                        f.d.a.b.a.F(monthStartMillis),
                        f.d.a.b.a.G(monthEndMillis)
                ).getSessionHistogram(3, monthStartMillis);

        ArrayList<f.c.a.a.e.c_2> entries = new ArrayList<>();
        ArrayList<f.c.a.a.h.b.a> dataSets = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            entries.add(new f.c.a.a.e.c_2(i, data.get(i+1)));
        }
        f.c.a.a.e.b_2 set = new f.c.a.a.e.b_2(entries, "");
        set.n0(O().getColor(R.color.color_626e7a),200 );
        set.w = 0f;
        set.j_2 = false;
        set.e = true;
        set.t = O().getColor(R.color.color_00a2c2);
        set.y = 255;

        dataSets.add(set);

        f.c.a.a.e.a barData = new f.c.a.a.e.a(dataSets);
        if(barData.a_4>0f) {
            chart.getAxisLeft().e(barData.a_4+10);
            emptyChartText.setVisibility(View.GONE);
        }else{
            chart.getAxisLeft().e(100);     //draw dummy chart
            emptyChartText.setVisibility(View.VISIBLE);
        }
        chart.setData(barData);
        chart.invalidate();
    }

    @Override
    public void onClick(View v) {
        Calendar calendar;
        switch (v.getId()) {
            case R.id.btn_prev: {
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedMillis);
                calendar.add(Calendar.MONTH, -1);
                selectedMillis = calendar.getTimeInMillis();

                // Set month start and end millis
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                monthStartMillis = calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                monthEndMillis = calendar.getTimeInMillis();

                dateText.setText(monthFormat.format(selectedMillis));

                nextButton.setImageResource(R.drawable.icon_btn_next_enable_3x);
                nextButton.setEnabled(true);

                // 2년전 (day == 1) 이전으로 넘어가지 못하도록 처리
                if (monthStartMillis <= earliestMillis) {
                    prevButton.setImageResource(R.drawable.icon_btn_prev_disable_3x);
                    prevButton.setEnabled(false);
                } else {
                    prevButton.setImageResource(R.drawable.icon_btn_prev_enable_3x);
                    prevButton.setEnabled(true);
                }

                refreshChart();
                break;
            }
            case R.id.btn_next: {
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedMillis);
                calendar.add(Calendar.MONTH, 1);
                selectedMillis = calendar.getTimeInMillis();

                // Set month start and end millis
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                monthStartMillis = calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                monthEndMillis = calendar.getTimeInMillis();

                dateText.setText(monthFormat.format(selectedMillis));

                prevButton.setImageResource(R.drawable.icon_btn_prev_enable_3x);
                prevButton.setEnabled(true);

                if (todayMillis <= monthEndMillis) {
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
    }

    @Override
    public void initData() {}

    public float lastTouchY = 0;
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    scrollView.scrollBy(0, (int) (lastTouchY - event.getRawY()));
                    break;

                case MotionEvent.ACTION_UP:
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return false;

                default:
                    return false;
            }

            lastTouchY = event.getRawY();
            return false;
        }
    };
}
