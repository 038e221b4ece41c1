/*
 * Shows a bar chart of one device's usage for a calendar year, with bars labelled by month number
 * 1 to 12, and lets the user step back and forth one year at a time. initViews configures the
 * chart, sets the year window to the current year and draws it. Each prev/next click shifts
 * mSelectedDate by a year, rebuilds the January-to-December bounds, updates both buttons and
 * reloads the chart. loadChartData reads those bounds and mDeviceAddress, which onPrepare sets. A
 * touch listener passes vertical drags on the chart to the enclosing scroll view.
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
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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
import java.util.List;

public class MaskUsedChartFragment extends BaseFragment implements View.OnClickListener {
	public String mDeviceAddress;

	public AppCompatImageButton mPrevButton;
	public AppCompatImageButton mNextButton;
	public AppCompatTextView mDateText;
	public AppCompatTextView mEmptyText;
	public BarChart mBarChart;
	public NestedScrollView scrollView;

	/**
	 * Only the year is shown in the date label, since navigation always moves a whole year.
	 */
	public SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy");

	/**
	 * Moment initViews ran; the next button is disabled once the selected year's end reaches it.
	 */
	public long mCurrentTime;
	/**
	 * Moment inside the selected year, moved by exactly one year per click, keeping month, day and
	 * time of day.
	 */
	public long mSelectedDate;
	/**
	 * Bounds of the selected year, -1 until initViews sets them; both keep the selected moment's
	 * time of day rather than midnight.
	 */
	public long mStartDate = -1;
	public long mEndDate = -1;
	/**
	 * Lower limit for back navigation; see the worked example in onClick.
	 */
	public long mMostEarlyDate;

	public MaskUsedChartFragment() {
	}

	/**
	 * Takes the scroll view that chart drags should move; with the no-argument constructor,
	 * initViews looks it up in the activity instead.
	 */
	public MaskUsedChartFragment(NestedScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_mask_used_chart;
	}

	@Override
	public void onPrepare(Bundle args) {
		// Reads the fragment's own arguments, not the args parameter; loadChartData uses this
		// address for its query.
		mDeviceAddress = getArguments().getString("device_address");
	}

	@Override
	public void initViews(View view) {
		mPrevButton = view.findViewById(R.id.btn_prev);
		mPrevButton.setOnClickListener(this);
		mNextButton = view.findViewById(R.id.btn_next);
		mNextButton.setOnClickListener(this);
		mEmptyText = view.findViewById(R.id.tv_empty_chart);
		mDateText = view.findViewById(R.id.tv_date);
		mBarChart = view.findViewById(R.id.chart);

		// disabled description text
		Description description = mBarChart.getDescription();
		description.setEnabled(false);

		mBarChart.setBackgroundColor(Color.WHITE);

		// scale to bounds and touch
		mBarChart.setScaleEnabled(false);
		mBarChart.setDrawGridBackground(false);
		mBarChart.setPinchZoom(false);
		mBarChart.setScaleXEnabled(false);
		mBarChart.setScaleYEnabled(false);

		// highlight values while dragging
		mBarChart.setHighlightPerDragEnabled(true);

		// hide legend
		Legend legend = mBarChart.getLegend();
		legend.setEnabled(false);

		// bar marker
		mBarChart.setDrawMarkers(true);
		ChartMarkerView marker = new ChartMarkerView(getActivity(), R.layout.chart_marker);

		marker.setChartView(mBarChart);
		mBarChart.setMarker(marker);

		// Must resolve before any touch reaches the chart, since the touch listener calls
		// scrollView without a null check.
		if (scrollView == null) {
			scrollView = getActivity().findViewById(R.id.scroll_view);
		}
		mBarChart.setOnTouchListener(touchListener);

		// x axis – 가로 칸
		XAxis xAxis = mBarChart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawLabels(true);
		xAxis.setGranularityEnabled(true);

		// Labels bar index 0 as "1" through index 11 as "12", matching the key offset in
		// loadChartData.
		List<String> months = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			months.add("" + (i + 1));
		}

		xAxis.setValueFormatter(new IndexAxisValueFormatter(months));

		// y axis 세로 칸
		YAxis yAxis = mBarChart.getAxisLeft();
		yAxis.setDrawGridLines(true);
		yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yAxis.setDrawZeroLine(false);
		yAxis.setAxisMinimum(0f);
		yAxis.setValueFormatter(new MinutesFormatter());

		YAxis yAxis1 = mBarChart.getAxisRight();
		yAxis1.setEnabled(false);

		Calendar now = Calendar.getInstance();
		mCurrentTime = now.getTimeInMillis();
		mSelectedDate = mCurrentTime;
		mDateText.setText(mDateFormat.format(mCurrentTime));

		// Start becomes January 1 and end December 31 of the current year; both months have 31
		// days, so setting the month first never rolls the day over.
		now.set(Calendar.MONTH, Calendar.JANUARY);
		now.set(Calendar.DATE, now.getActualMinimum(Calendar.DATE));
		mStartDate = now.getTimeInMillis();
		now.set(Calendar.MONTH, Calendar.DECEMBER);
		now.set(Calendar.DATE, now.getActualMaximum(Calendar.DATE));
		mEndDate = now.getTimeInMillis();
		// The current year is the latest selectable one, so only the back button starts enabled.
		mNextButton.setEnabled(false);
		loadChartData();

		// the earliest selectable year is two years before now
		Calendar earlyDate = Calendar.getInstance();
		earlyDate.setTimeInMillis(mCurrentTime);
		earlyDate.add(Calendar.YEAR, -2);
		mMostEarlyDate = earlyDate.getTimeInMillis();
	}

	@Override
	public void initData() {
	}

	public final void loadChartData() {

		// Fetches records between the day boundaries of mStartDate and mEndDate and turns them
		// into a histogram that the loop below reads by keys 1 upward.
		HashMap<Integer, Integer> dataSet =
				DeviceDatabase.getInstance(getActivity()).getBreathData(mDeviceAddress, AppUtils.startOfDay(mStartDate), AppUtils.endOfDay(mEndDate)).getSessionHistogram(4, mStartDate);

		BarChart chart = mBarChart;

		ArrayList<BarEntry> yValues = new ArrayList<>();

		// Key i+1 becomes bar x = i, so key 1 is drawn at index 0 under the label "1"; a map of 12
		// entries yields bars 0 to 11.
		for (int i = 0; i < dataSet.size(); i++) {
			yValues.add(new BarEntry(i, dataSet.get(i + 1)));
		}

		BarDataSet dataSet1 = new BarDataSet(yValues, "");

		int barColor = getResources().getColor(R.color.color_626e7a);
		dataSet1.setColor(barColor, 200);
		dataSet1.setBarBorderWidth(0.0f);
		dataSet1.setDrawValues(false);
		dataSet1.setHighlightEnabled(true);
		int highlightColor = getResources().getColor(R.color.color_00a2c2);
		dataSet1.setHighLightColor(highlightColor);
		dataSet1.setHighLightAlpha(255);

		ArrayList<IBarDataSet> dataSets = new ArrayList<>();
		dataSets.add(dataSet1);

		BarData data = new BarData(dataSets);

		// Leaves 10 units of headroom above the tallest bar, e.g. a maximum of 45 gives an axis
		// top of 55; with no positive value the axis is pinned at 100 and the empty-chart message
		// appears.
		if (data.getYMax() > 0.0f) {
			chart.getAxisLeft().setAxisMaximum(data.getYMax() + 10.0f);
			mEmptyText.setVisibility(View.GONE);
		} else {
			chart.getAxisLeft().setAxisMaximum(100.0f);
			mEmptyText.setVisibility(View.VISIBLE);
		}

		chart.setData(data);
		// Redraws with the new data; without it the chart would keep showing the previous year.
		mBarChart.invalidate();
	}

	@Override
	public void onClick(View view) {
		// Both branches rebuild the year bounds from mSelectedDate the same way initViews does,
		// then reload the chart.
		switch (view.getId()) {
			case R.id.btn_prev:
				Calendar now = Calendar.getInstance();
				now.setTimeInMillis(mSelectedDate);
				now.add(Calendar.YEAR, -1);
				mSelectedDate = now.getTimeInMillis();

				now.set(Calendar.MONTH, Calendar.JANUARY);
				now.set(Calendar.DATE, now.getActualMinimum(Calendar.DATE));
				mStartDate = now.getTimeInMillis();
				now.set(Calendar.MONTH, Calendar.DECEMBER);
				now.set(Calendar.DATE, now.getActualMaximum(Calendar.DATE));
				mEndDate = now.getTimeInMillis();
				mDateText.setText(mDateFormat.format(mSelectedDate));

				mNextButton.setImageResource(R.drawable.next_ic);
				mNextButton.setEnabled(true);

				// If the current time is June of year Y, mMostEarlyDate is June of Y-2. Stepping
				// to Y-1 gives a start of January 1 Y-1, still later, so back stays enabled.
				// Stepping to Y-2 gives January 1 Y-2, which is earlier, so back is disabled, and
				// three years are reachable.
				if (mStartDate <= mMostEarlyDate) {
					mPrevButton.setImageResource(R.drawable.prev_dis_ic);
					mPrevButton.setEnabled(false);
				} else {
					mPrevButton.setImageResource(R.drawable.prev_ic);
					mPrevButton.setEnabled(true);
				}

				loadChartData();

				break;

			case R.id.btn_next:
				now = Calendar.getInstance();
				now.setTimeInMillis(mSelectedDate);
				now.add(Calendar.YEAR, 1);
				mSelectedDate = now.getTimeInMillis();


				now.set(Calendar.MONTH, Calendar.JANUARY);
				now.set(Calendar.DATE, now.getActualMinimum(Calendar.DATE));
				mStartDate = now.getTimeInMillis();
				now.set(Calendar.MONTH, Calendar.DECEMBER);
				now.set(Calendar.DATE, now.getActualMaximum(Calendar.DATE));
				mEndDate = now.getTimeInMillis();
				mDateText.setText(mDateFormat.format(mSelectedDate));

				mPrevButton.setImageResource(R.drawable.prev_ic);
				mPrevButton.setEnabled(true);

				// mEndDate is December 31 of the selected year at the original time of day, so
				// returning to the current year makes it reach mCurrentTime and disables next;
				// earlier years end before it and keep next enabled.
				if (mCurrentTime <= mEndDate) {
					mNextButton.setImageResource(R.drawable.next_dis_ic);
					mNextButton.setEnabled(false);
				} else {
					mNextButton.setImageResource(R.drawable.next_ic);
					mNextButton.setEnabled(true);
				}

				loadChartData();

				break;
		}
	}

	/**
	 * Raw screen Y of the previous DOWN or MOVE event, used as the reference for the next scroll
	 * step.
	 */
	public float lastTouchY = 0.f;
	// lets vertical drags on the chart scroll the outer scroll view
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stops the scroll view from intercepting the gesture, so the chart keeps
					// receiving the drag for highlighting while this listener does the scrolling.
					scrollView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					// Scrolls by the finger travel since the last event: a move from 500 to 480
					// gives scrollBy(0, 20), moving the content along with an upward drag.
					scrollView.scrollBy(0, (int) (lastTouchY - event.getRawY()));
					break;
				// Hands interception back to the scroll view once the finger lifts; this and any
				// other action return without updating lastTouchY.
				case MotionEvent.ACTION_UP:
					scrollView.requestDisallowInterceptTouchEvent(false);
					return false;
				default:
					return false;
			}
			lastTouchY = event.getRawY();
			// Returning false lets the chart's own touch handling run as well, which drives
			// highlighting and the marker.
			return false;
		}
	};
}
