/*
 * Shows one day of detail in a RecyclerView built from DayData rows, where each row carries its
 * own view type. The chart row draws an hourly bar chart from the first item's points and shows
 * the date and weekday of the holder's currentTime. It also steps that day back or forward within
 * a window that runs from two years before the holder was created up to its creation time. Each
 * step writes new day bounds into the host fragment and asks it to reload. The info row formats
 * summary figures from the second item, and history rows render events from position 2 onward.
 * Tapping a device-use history row opens a detail screen carrying that event.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.lge.puricarewearable.R;

import chart.labels.ChartMarkerView;
import chart.labels.LitreFormatter;
import app.mask.DayDetailFragment;
import app.stats.chart.DayData;
import app.stats.chart.DayEventData;
import app.stats.chart.DetailInfoData;

import common.util.AppUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DayDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to fetch the localized event-type strings that history rows compare against.
     */
    public Context context;
    public final DayDetailHost host;
    /**
     * Raw screen Y of the previous chart touch event, shared by every chart holder; the touch
     * listener scrolls the list by the change since this value and then overwrites it.
     */
    public float lastTouchY = 0.0f;
    /**
     * Rows in display order. Binding reads items.get(0).points for the chart, items.get(1).detail
     * for the info row, and the event at each history row's own position, so the list must start
     * with the chart item and then the info item.
     */
    public ArrayList<DayData> items = new ArrayList<>();
    /**
     * The list this adapter fills; chart touch handling both blocks its touch interception and
     * scrolls it directly.
     */
    public RecyclerView recyclerView;
    /**
     * Month-day pattern for the chart header, using the default locale.
     */
    public SimpleDateFormat df = new SimpleDateFormat("MM-dd");

    /**
     * Declares no methods; holders cast the host to DayDetailFragment to change the shown day or
     * start an activity.
     */
    public interface DayDetailHost {
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // view types: 0 chart row, 1 info row, 2 history row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ChartViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_detail_day_chart_row, parent, false), this.host);
        } else if (viewType == 1) {
            return new InfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_detail_day_info_row, parent, false));
        } else {
            if (viewType == 2) {
                return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_detail_day_histroy_row, parent, false), this.host);
            }
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the data item, so the order of items alone decides which layout each
        // position gets.
        return this.items.get(position).viewType;
    }

    public DayDetailAdapter(Context context, DayDetailHost host, RecyclerView recyclerView) {
        this.context = context;
        this.host = host;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChartViewHolder) {
            Calendar cal = Calendar.getInstance();
            ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
            // Date and weekday follow the holder's own currentTime, not anything in items, so they
            // change as soon as the day buttons move it.
            cal.setTimeInMillis(chartViewHolder.currentTime);
            chartViewHolder.dateText.setText(this.df.format(cal.getTimeInMillis()));
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes a
            // Sunday-first array; for example, Wednesday gives 4 and reads index 3.
            chartViewHolder.dayText.setText(holder.itemView.getContext().getResources().getStringArray(R.array.array_day_of_week)[cal.get(Calendar.DAY_OF_WEEK) - 1]);
            // At or after maxTime the next button is disabled. Since currentTime starts equal to
            // maxTime, it is disabled on the first bind until the user steps back.
            if (chartViewHolder.currentTime >= chartViewHolder.maxTime) {
                chartViewHolder.nextButton.setImageResource(2131230858);
                chartViewHolder.nextButton.setEnabled(false);
            } else {
                chartViewHolder.nextButton.setImageResource(2131230859);
                chartViewHolder.nextButton.setEnabled(true);
            }
            // The same rule applies at the lower bound: reaching minTime disables the previous
            // button.
            if (chartViewHolder.currentTime <= chartViewHolder.minTime) {
                chartViewHolder.prevButton.setImageResource(2131230860);
                chartViewHolder.prevButton.setEnabled(false);
            } else {
                chartViewHolder.prevButton.setImageResource(2131230861);
                chartViewHolder.prevButton.setEnabled(true);
            }
            // Rebuilds the bar data from the current first item, then invalidate forces the chart
            // to redraw with it.
            chartViewHolder.updateChart(chartViewHolder.chart, holder.itemView.getContext());
            chartViewHolder.chart.invalidate();
        } else if (holder instanceof InfoViewHolder) {
            DetailInfoData dayInfo = this.items.get(1).detail;
            InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
            // "#,###" groups thousands and prints no fraction digits, using DecimalFormat's
            // default half-even rounding; for example, 12345.6 becomes "12,346".
            infoViewHolder.flux.setText(new DecimalFormat("#,###").format(dayInfo.flux));
            infoViewHolder.breath.setText(new DecimalFormat("#,###").format(dayInfo.breath));
            infoViewHolder.lpm.setText(new DecimalFormat("#,###").format(dayInfo.lpm));
            // Shared by period, count, hour and distance. US symbols keep '.' as the decimal mark
            // whatever the locale, and rounding DOWN truncates, so 1234.56 prints as "1,234.5".
            DecimalFormat oneDecimal = new DecimalFormat("#,##0.0");
            oneDecimal.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            oneDecimal.setRoundingMode(RoundingMode.DOWN);
            float period = AppUtils.roundToOneDecimal(dayInfo.period);
            float count = AppUtils.roundToOneDecimal(dayInfo.count);
            float hour = AppUtils.roundToOneDecimal(dayInfo.hour);
            String periodText;
            String countText;
            String hourText;
            // A value that is exactly zero after rounding prints as "0" rather than "0.0"; any
            // other value goes through the one-decimal format.
            if (Float.compare(period, 0.0f) == 0) {
                periodText = "0";
            } else {
                periodText = oneDecimal.format(period);
            }
            infoViewHolder.period.setText(periodText);
            if (Float.compare(count, 0.0f) == 0) {
                countText = "0";
            } else {
                countText = oneDecimal.format(count);
            }
            infoViewHolder.count.setText(countText);
            if (Float.compare(hour, 0.0f) == 0) {
                hourText = "0";
            } else {
                hourText = oneDecimal.format(hour);
            }
            infoViewHolder.hour.setText(hourText);
            infoViewHolder.step.setText(new DecimalFormat("#,###").format(dayInfo.step));
            // Distance skips the rounding helper and the zero check, so a zero distance reads
            // "0.0".
            infoViewHolder.distance.setText(oneDecimal.format(dayInfo.distance));
        } else if (holder instanceof HistoryViewHolder) {
            // Position 2 is the first history row: it gets the title, a top-rounded background and
            // the highlighted time colour. The last position gets bottom rounding, and the rows
            // between get a plain rectangle. With exactly three items, position 2 is also the last
            // row and the first branch wins.
            if (position == 2) {
                ((HistoryViewHolder) holder).title.setVisibility(View.VISIBLE);
                ((HistoryViewHolder) holder).timeline.setBackgroundResource(2131230938);
                ((HistoryViewHolder) holder).background.setBackgroundResource(R.drawable.bg_radius_top_16_color_f7f8fa);
                ((HistoryViewHolder) holder).time.setTextColor(holder.itemView.getResources().getColor(R.color.color_008099));
            } else if (position == this.items.size() - 1) {
                ((HistoryViewHolder) holder).title.setVisibility(View.GONE);
                ((HistoryViewHolder) holder).timeline.setBackgroundResource(2131230936);
                ((HistoryViewHolder) holder).background.setBackgroundResource(R.drawable.bg_radius_bottom_16_color_f7f8fa);
                ((HistoryViewHolder) holder).time.setTextColor(holder.itemView.getResources().getColor(R.color.color_626e7a));
            } else {
                ((HistoryViewHolder) holder).title.setVisibility(View.GONE);
                ((HistoryViewHolder) holder).timeline.setBackgroundResource(2131230937);
                ((HistoryViewHolder) holder).background.setBackgroundResource(R.drawable.bg_rect_color_f7f8fa);
                ((HistoryViewHolder) holder).time.setTextColor(holder.itemView.getResources().getColor(R.color.color_626e7a));
            }
            DayEventData dayEventData = this.items.get(position).event;
            StringBuilder time = new StringBuilder();
            // Builds "HH:mm ~ HH:mm". For an open event the end time is left off, so a start at
            // 09:30 shows "09:30 ~ ".
            time.append(AppUtils.formatDate("HH:mm", dayEventData.begin));
            time.append(" ~ ");
            if (!dayEventData.isOpen()) {
                time.append(AppUtils.formatDate("HH:mm", dayEventData.end));
            }
            ((HistoryViewHolder) holder).time.setText(time.toString());
            ((HistoryViewHolder) holder).action.setText(dayEventData.type);
            // The icon is chosen by comparing the event's display type with the localized strings,
            // so event types must hold that exact text. Other types set no icon here.
            if (dayEventData.type.equals(this.context.getString(R.string.str_event_use_device))) {
                ((HistoryViewHolder) holder).icon.setBackgroundResource(2131230995);
            } else if (dayEventData.type.equals(this.context.getString(R.string.str_event_charge_device))) {
                ((HistoryViewHolder) holder).icon.setBackgroundResource(2131231007);
            }
        }
    }

    /**
     * One chart row with its own day navigation. currentTime is the day shown, and it is bounded
     * for button state by minTime and maxTime, which are fixed when the holder is built.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public BarChart chart;
        public AppCompatTextView dateText;
        public AppCompatTextView dayText;
        public AppCompatTextView emptyView;
        public DayDetailHost host;
        public long maxTime;
        public long minTime;
        public AppCompatImageButton nextButton;
        public AppCompatImageButton prevButton;
        public long currentTime;
        // lets vertical drags on the chart scroll the surrounding list
        public View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every path returns false, so the chart still receives each event for
                // highlighting.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press, the list is told not to steal the gesture, so the chart keeps
                        // receiving the moves.
                        DayDetailAdapter.this.recyclerView.requestDisallowInterceptTouchEvent(true);
                        break;
                    // Lift restores interception and returns early, leaving lastTouchY at the last
                    // move's value.
                    case MotionEvent.ACTION_UP:
                        DayDetailAdapter.this.recyclerView.requestDisallowInterceptTouchEvent(false);
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // Scrolls by the finger's travel since the last event. For example, last
                        // 500 and now 480 gives scrollBy(0, 20), so the content moves up with the
                        // finger.
                        DayDetailAdapter.this.recyclerView.scrollBy(0, (int) (DayDetailAdapter.this.lastTouchY - event.getRawY()));
                        break;
                    // Cancel and any other action return without touching lastTouchY.
                    default:
                        return false;
                }
                // Reached only after down or move, so the first move measures from the press
                // point.
                DayDetailAdapter.this.lastTouchY = event.getRawY();
                return false;
            }
        };

        /**
         * Wires both buttons and fixes the navigation window: max is creation time, current starts
         * there, and min is the same moment two years earlier. It then sets up a chart with no
         * zoom, legend or description, with drag-to-highlight and a marker enabled. It draws at
         * once, so items must already hold the chart item when a holder is created.
         */
        public ChartViewHolder(View view, DayDetailHost host) {
            super(view);
            this.host = host;
            this.dateText = (AppCompatTextView) view.findViewById(R.id.row_tv_date);
            this.dayText = (AppCompatTextView) view.findViewById(R.id.row_tv_day);
            this.prevButton = (AppCompatImageButton) view.findViewById(R.id.row_btn_prev);
            this.prevButton.setOnClickListener(this);
            this.nextButton = (AppCompatImageButton) view.findViewById(R.id.row_btn_next);
            this.nextButton.setOnClickListener(this);
            this.maxTime = Calendar.getInstance().getTimeInMillis();
            this.currentTime = this.maxTime;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(this.currentTime);
            cal.add(Calendar.YEAR, -2);
            this.minTime = cal.getTimeInMillis();
            this.emptyView = (AppCompatTextView) view.findViewById(R.id.row_empty_chart);
            this.chart = (BarChart) view.findViewById(R.id.row_chart);
            Context context = view.getContext();
            chart.getDescription().setEnabled(false);
            chart.setBackgroundColor(Color.WHITE);
            chart.setScaleEnabled(false);
            chart.setDrawGridBackground(false);
            chart.setPinchZoom(false);
            chart.setScaleXEnabled(false);
            chart.setScaleYEnabled(false);
            chart.setHighlightPerDragEnabled(true);
            chart.getLegend().setEnabled(false);
            chart.setDrawMarkers(true);
            ChartMarkerView mv = new ChartMarkerView(context, R.layout.chart_marker);
            mv.setChartView(chart);
            chart.setMarker(mv);
            chart.setOnTouchListener(this.touchListener);
            XAxis xAxis = chart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawLabels(true);
            xAxis.setGranularityEnabled(true);
            ArrayList<String> timeLabel = new ArrayList<>();
            // Labels "0" to "23", so the bar at index i is labeled with hour i through
            // IndexAxisValueFormatter.
            for (int hour = 0; hour < 24; hour++) {
                timeLabel.add(hour + "");
            }
            xAxis.setValueFormatter(new IndexAxisValueFormatter(timeLabel));
            YAxis axisLeft = chart.getAxisLeft();
            axisLeft.setDrawGridLines(true);
            axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            axisLeft.setDrawZeroLine(false);
            // Bars always rise from zero; the top of the axis is set per dataset in updateChart.
            axisLeft.setAxisMinimum(0.0f);
            axisLeft.setValueFormatter(new LitreFormatter());
            chart.getAxisRight().setEnabled(false);
            updateChart(chart, view.getContext());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_btn_next:
                    Calendar nextDay = Calendar.getInstance();
                    nextDay.setTimeInMillis(this.currentTime);
                    nextDay.add(Calendar.DATE, 1);
                    this.currentTime = nextDay.getTimeInMillis();
                    if (this.host != null) {
                        DayDetailFragment fragment = (DayDetailFragment) this.host;
                        fragment.dayStart = AppUtils.startOfDay(this.currentTime);
                        fragment.dayEnd = AppUtils.endOfDay(this.currentTime);
                        fragment.loadFluxData();
                        return;
                    }
                    return;
                case R.id.row_btn_prev:
                    Calendar previousDay = Calendar.getInstance();
                    previousDay.setTimeInMillis(this.currentTime);
                    previousDay.add(Calendar.DATE, -1);
                    this.currentTime = previousDay.getTimeInMillis();
                    if (this.host != null) {
                        DayDetailFragment fragment = (DayDetailFragment) this.host;
                        fragment.dayStart = AppUtils.startOfDay(this.currentTime);
                        fragment.dayEnd = AppUtils.endOfDay(this.currentTime);
                        fragment.loadFluxData();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        /**
         * One bar per point, using the point's index as x. The base colour has alpha 200, and a
         * highlighted bar uses the accent colour at full alpha.
         */
        public final void updateChart(BarChart chart, Context context) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            for (int index = 0; index < DayDetailAdapter.this.items.get(0).points.size(); index++) {
                entries.add(new BarEntry((float) index, DayDetailAdapter.this.items.get(0).points.get(index).value));
            }
            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setColor(context.getResources().getColor(R.color.color_626e7a), 200);
            dataSet.setBarBorderWidth(0.0f);
            dataSet.setDrawValues(false);
            dataSet.setHighlightEnabled(true);
            dataSet.setHighLightColor(context.getResources().getColor(R.color.color_00a2c2));
            dataSet.setHighLightAlpha(255);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            BarData data = new BarData(dataSets);
            // If the tallest bar is above zero, the axis top gets 10 units of headroom; for
            // example, a maximum of 42 gives 52, and the empty label is hidden. With no points, or
            // none above zero, the top is fixed at 100 and the empty label is shown.
            if (data.getYMax() > 0.0f) {
                chart.getAxisLeft().setAxisMaximum(data.getYMax() + 10.0f);
                this.emptyView.setVisibility(View.GONE);
            } else {
                chart.getAxisLeft().setAxisMaximum(100.0f);
                this.emptyView.setVisibility(View.VISIBLE);
            }
            chart.setData(data);
        }
    }

    /**
     * Only caches the eight text views that onBindViewHolder fills from the info item.
     */
    public class InfoViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView breath;
        public AppCompatTextView count;
        public AppCompatTextView distance;
        public AppCompatTextView flux;
        public AppCompatTextView hour;
        public AppCompatTextView lpm;
        public AppCompatTextView period;
        public AppCompatTextView step;

        public InfoViewHolder(View view) {
            super(view);
            this.flux = (AppCompatTextView) view.findViewById(R.id.row_flux);
            this.breath = (AppCompatTextView) view.findViewById(R.id.row_breath);
            this.lpm = (AppCompatTextView) view.findViewById(R.id.row_lpm);
            this.period = (AppCompatTextView) view.findViewById(R.id.row_period);
            this.count = (AppCompatTextView) view.findViewById(R.id.row_count);
            this.hour = (AppCompatTextView) view.findViewById(R.id.row_hour);
            this.step = (AppCompatTextView) view.findViewById(R.id.row_step);
            this.distance = (AppCompatTextView) view.findViewById(R.id.row_dist);
        }
    }

    /**
     * One event row. Styling and text are set during binding; the holder itself only handles taps.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout background;
        public AppCompatTextView title;
        public AppCompatTextView action;
        public AppCompatImageView icon;
        public DayDetailHost host;
        public AppCompatTextView time;
        public AppCompatImageView timeline;

        public HistoryViewHolder(View view, DayDetailHost host) {
            super(view);
            this.host = host;
            view.setOnClickListener(this);
            this.title = (AppCompatTextView) view.findViewById(R.id.row_history_title);
            this.timeline = (AppCompatImageView) view.findViewById(R.id.row_timeline);
            this.background = (RelativeLayout) view.findViewById(R.id.row_history_bg);
            this.icon = (AppCompatImageView) view.findViewById(R.id.row_history_icon);
            this.time = (AppCompatTextView) view.findViewById(R.id.row_time);
            this.action = (AppCompatTextView) view.findViewById(R.id.row_action);
        }

        @Override
        public void onClick(View v) {
            if (this.host != null) {
                DayEventData event = DayDetailAdapter.this.items.get(getAdapterPosition()).event;
                DayDetailFragment fragment = (DayDetailFragment) this.host;
                if (event.type.equals(fragment.getString(R.string.str_event_use_device))) {
                    Intent intent = new Intent("com.lge.puricarewearable.action.MAIN_DETAIL_HISTORY");
                    intent.putExtra("event_data", event);
                    intent.setPackage("com.lge.puricarewearable");
                    fragment.startActivity(intent);
                }
            }
        }
    }
}
