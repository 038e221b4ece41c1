package app.adapter;

import android.content.Context;
import android.content.Intent;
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
    public Context context;
    public final DayDetailHost host;
    public float lastTouchY = 0.0f;
    public ArrayList<DayData> items = new ArrayList();
    public RecyclerView recyclerView;
    public SimpleDateFormat df = new SimpleDateFormat("MM-dd");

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
        return this.items.get(position).viewType;
    }

    public DayDetailAdapter(Context context2, DayDetailHost host2, RecyclerView recyclerView2) {
        this.context = context2;
        this.host = host2;
        this.recyclerView = recyclerView2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChartViewHolder) {
            Calendar cal = Calendar.getInstance();
            ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
            cal.setTimeInMillis(chartViewHolder.currentTime);
            chartViewHolder.dateText.setText(this.df.format(Long.valueOf(cal.getTimeInMillis())));
            chartViewHolder.dayText.setText(holder.itemView.getContext().getResources().getStringArray(R.array.array_day_of_week)[cal.get(7) - 1]);
            ChartViewHolder chartViewHolder2 = (ChartViewHolder) holder;
            if (chartViewHolder2.currentTime >= chartViewHolder2.maxTime) {
                chartViewHolder2.nextButton.setImageResource(2131230858);
                chartViewHolder2.nextButton.setEnabled(false);
            } else {
                chartViewHolder2.nextButton.setImageResource(2131230859);
                chartViewHolder2.nextButton.setEnabled(true);
            }
            ChartViewHolder chartViewHolder3 = (ChartViewHolder) holder;
            if (chartViewHolder3.currentTime <= chartViewHolder3.minTime) {
                chartViewHolder3.prevButton.setImageResource(2131230860);
                chartViewHolder3.prevButton.setEnabled(false);
            } else {
                chartViewHolder3.prevButton.setImageResource(2131230861);
                chartViewHolder3.prevButton.setEnabled(true);
            }
            chartViewHolder3.updateChart(chartViewHolder3.chart, holder.itemView.getContext());
            chartViewHolder3.chart.invalidate();
        } else if (holder instanceof InfoViewHolder) {
            DetailInfoData dayInfo = this.items.get(1).detail;
            InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
            infoViewHolder.flux.setText(new DecimalFormat("#,###").format(dayInfo.flux));
            infoViewHolder.breath.setText(new DecimalFormat("#,###").format(dayInfo.breath));
            infoViewHolder.lpm.setText(new DecimalFormat("#,###").format(dayInfo.lpm));
            DecimalFormat df2 = new DecimalFormat("#,##0.0");
            df2.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            df2.setRoundingMode(RoundingMode.DOWN);
            float period = AppUtils.roundToOneDecimal(dayInfo.period);
            float count = AppUtils.roundToOneDecimal(dayInfo.count);
            float hour = AppUtils.roundToOneDecimal(dayInfo.hour);
            String periodText;
            String countText;
            String hourText;
            AppCompatTextView appCompatTextView = infoViewHolder.period;
            if (Float.compare(period, 0.0f) == 0) {
                periodText = "0";
            } else {
                periodText = df2.format(period);
            }
            appCompatTextView.setText(periodText);
            AppCompatTextView appCompatTextView2 = infoViewHolder.count;
            if (Float.compare(count, 0.0f) == 0) {
                countText = "0";
            } else {
                countText = df2.format(count);
            }
            appCompatTextView2.setText(countText);
            AppCompatTextView appCompatTextView3 = infoViewHolder.hour;
            if (Float.compare(hour, 0.0f) == 0) {
                hourText = "0";
            } else {
                hourText = df2.format(hour);
            }
            appCompatTextView3.setText(hourText);
            infoViewHolder.step.setText(new DecimalFormat("#,###").format(dayInfo.step));
            infoViewHolder.distance.setText(df2.format(dayInfo.distance));
        } else if (holder instanceof HistoryViewHolder) {
            if (position == 2) {
                ((HistoryViewHolder) holder).title.setVisibility(0);
                ((HistoryViewHolder) holder).timeline.setBackgroundResource(2131230938);
                ((HistoryViewHolder) holder).background.setBackgroundResource(R.drawable.bg_radius_top_16_color_f7f8fa);
                ((HistoryViewHolder) holder).time.setTextColor(holder.itemView.getResources().getColor(R.color.color_008099));
            } else if (position == this.items.size() - 1) {
                ((HistoryViewHolder) holder).title.setVisibility(8);
                ((HistoryViewHolder) holder).timeline.setBackgroundResource(2131230936);
                ((HistoryViewHolder) holder).background.setBackgroundResource(R.drawable.bg_radius_bottom_16_color_f7f8fa);
                ((HistoryViewHolder) holder).time.setTextColor(holder.itemView.getResources().getColor(R.color.color_626e7a));
            } else {
                ((HistoryViewHolder) holder).title.setVisibility(8);
                ((HistoryViewHolder) holder).timeline.setBackgroundResource(2131230937);
                ((HistoryViewHolder) holder).background.setBackgroundResource(R.drawable.bg_rect_color_f7f8fa);
                ((HistoryViewHolder) holder).time.setTextColor(holder.itemView.getResources().getColor(R.color.color_626e7a));
            }
            DayEventData dayEventData = this.items.get(position).event;
            StringBuilder time = new StringBuilder();
            time.append(AppUtils.formatDate("HH:mm", dayEventData.begin));
            time.append(" ~ ");
            if (!dayEventData.isOpen()) {
                time.append(AppUtils.formatDate("HH:mm", dayEventData.end));
            }
            ((HistoryViewHolder) holder).time.setText(time.toString());
            ((HistoryViewHolder) holder).action.setText(dayEventData.type);
            if (dayEventData.type.equals(this.context.getString(R.string.str_event_use_device))) {
                ((HistoryViewHolder) holder).icon.setBackgroundResource(2131230995);
            } else if (dayEventData.type.equals(this.context.getString(R.string.str_event_charge_device))) {
                ((HistoryViewHolder) holder).icon.setBackgroundResource(2131231007);
            }
        }
    }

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
                switch (event.getAction()) {
                    case 0:
                        DayDetailAdapter.this.recyclerView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case 1:
                        DayDetailAdapter.this.recyclerView.requestDisallowInterceptTouchEvent(false);
                        return false;
                    case 2:
                        DayDetailAdapter.this.recyclerView.scrollBy(0, (int) (DayDetailAdapter.this.lastTouchY - event.getRawY()));
                        break;
                    default:
                        return false;
                }
                DayDetailAdapter.this.lastTouchY = event.getRawY();
                return false;
            }
        };

        public ChartViewHolder(View view, DayDetailHost host2) {
            super(view);
            this.host = host2;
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
            cal.add(1, -2);
            this.minTime = cal.getTimeInMillis();
            this.emptyView = (AppCompatTextView) view.findViewById(R.id.row_empty_chart);
            this.chart = (BarChart) view.findViewById(R.id.row_chart);
            BarChart chart2 = this.chart;
            Context context = view.getContext();
            chart2.getDescription().setEnabled(false);
            chart2.setBackgroundColor(-1);
            chart2.setScaleEnabled(false);
            chart2.setDrawGridBackground(false);
            chart2.setPinchZoom(false);
            chart2.setScaleXEnabled(false);
            chart2.setScaleYEnabled(false);
            chart2.setHighlightPerDragEnabled(true);
            chart2.getLegend().setEnabled(false);
            chart2.setDrawMarkers(true);
            ChartMarkerView mv = new ChartMarkerView(context, R.layout.chart_marker);
            mv.setChartView(chart2);
            chart2.setMarker(mv);
            chart2.setOnTouchListener(this.touchListener);
            XAxis xAxis = chart2.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawLabels(true);
            xAxis.setGranularityEnabled(true);
            ArrayList<String> timeLabel = new ArrayList<>();
            for (int hour = 0; hour < 24; hour++) {
                timeLabel.add(hour + "");
            }
            xAxis.setValueFormatter(new IndexAxisValueFormatter(timeLabel));
            YAxis axisLeft = chart2.getAxisLeft();
            axisLeft.setDrawGridLines(true);
            axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            axisLeft.setDrawZeroLine(false);
            axisLeft.setAxisMinimum(0.0f);
            axisLeft.setValueFormatter(new LitreFormatter());
            chart2.getAxisRight().setEnabled(false);
            updateChart(chart2, view.getContext());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_btn_next:
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(this.currentTime);
                    cal.add(5, 1);
                    this.currentTime = cal.getTimeInMillis();
                    if (this.host != null) {
                        DayDetailFragment fragment = (DayDetailFragment) this.host;
                        fragment.dayStart = AppUtils.startOfDay(this.currentTime);
                        fragment.dayEnd = AppUtils.endOfDay(this.currentTime);
                        fragment.loadFluxData();
                        return;
                    }
                    return;
                case R.id.row_btn_prev:
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(this.currentTime);
                    cal2.add(5, -1);
                    this.currentTime = cal2.getTimeInMillis();
                    if (this.host != null) {
                        DayDetailFragment fragment2 = (DayDetailFragment) this.host;
                        fragment2.dayStart = AppUtils.startOfDay(this.currentTime);
                        fragment2.dayEnd = AppUtils.endOfDay(this.currentTime);
                        fragment2.loadFluxData();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        public final void updateChart(BarChart chart2, Context context) {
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
            if (data.getYMax() > 0.0f) {
                chart2.getAxisLeft().setAxisMaximum(data.getYMax() + 10.0f);
                this.emptyView.setVisibility(8);
            } else {
                chart2.getAxisLeft().setAxisMaximum(100.0f);
                this.emptyView.setVisibility(0);
            }
            chart2.setData(data);
        }
    }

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

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout background;
        public AppCompatTextView title;
        public AppCompatTextView action;
        public AppCompatImageView icon;
        public DayDetailHost host;
        public AppCompatTextView time;
        public AppCompatImageView timeline;

        public HistoryViewHolder(View view, DayDetailHost host2) {
            super(view);
            this.host = host2;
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
