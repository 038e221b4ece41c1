/*
 * Rebuilds the breath chart from activity.breathEntries as a single styled line data set, then
 * fits the left axis to the data with 10 units of padding above and below. If the entries are null
 * or empty, nothing changes and the chart keeps its previous data.
 */
package app.ui;

import android.graphics.Color;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.BreathCheckActivity;

import java.util.ArrayList;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * 호흡 데이터 차트 업데이트 Task
 */
public class BreathChartUpdater implements Runnable {

    public final BreathCheckActivity activity;

    public BreathChartUpdater(BreathCheckActivity activity) { this.activity = activity; }

    @Override
    public void run() {

        if (activity.breathEntries != null && 0 < activity.breathEntries.size()) {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            // An empty label means the data set has no legend text.
            LineDataSet lineDataSet = new LineDataSet(activity.breathEntries, "");

            lineDataSet.setFormLineWidth(1f);
            lineDataSet.setLineWidth(3f);
            lineDataSet.setColor(activity.getResources().getColor(R.color.color_00a2c2));
            // Circles are turned off, so the radius, circle colour and hole settings below only
            // show if circle drawing is turned on again.
            lineDataSet.setDrawCircles(false);
            lineDataSet.setCircleRadius(3f);
            // 색상 목록을 단일 색상으로 초기화
            int circleColor = activity.getResources().getColor(R.color.color_00a2c2);
            lineDataSet.setCircleColor(circleColor);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setCircleHoleColor(Color.WHITE);
            lineDataSet.setValueTextSize(9f);
            lineDataSet.setDrawValues(false);
            lineDataSet.setHighlightEnabled(false);

            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);

            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setHighlightLineWidth(0.5f);
            lineDataSet.setHighLightColor(activity.getResources().getColor(R.color.color_00a2c2));
            dataSets.add(lineDataSet);
            LineData data = new LineData(dataSets);
            // The padding keeps the line off the chart edges: entries ranging from 12 to 30 give a
            // left axis from 2 to 40.
            activity.chart.getAxisLeft().setAxisMaximum(data.getYMax() + 10f);
            activity.chart.getAxisLeft().setAxisMinimum(data.getYMin() - 10f);
            // The axis limits are set before setData so that the new data is shown against the new
            // range.
            activity.chart.setData(data);
        }

    }

}
