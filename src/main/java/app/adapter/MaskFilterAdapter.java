/*
 * Feeds a RecyclerView that shows a mask filter summary header followed by one row per past filter
 * change. Position 0 is always the header and positions 1 to rows.size() map to rows at index
 * position - 1, so the item count is one more than the list size. The activity fills the public
 * fields (maskDevice, status, averages, startTime, rows) and asks the adapter to rebind. The
 * header reads the filter limit, remaining amount and percentage from the global Application
 * instance.
 */
package app.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.Application.Application;
import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.MaskFilterActivity;
import com.lge.puricarewearable.coustomview.FilterView;

import app.data.model.Device;
import app.data.model.FilterEvent;
import app.device.model.ScanState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 마스크 필터 RecyclerView Adapter 객체
 */
public class MaskFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public MaskFilterActivity activity;

    /**
     * Uses US symbols so output does not depend on the device locale, e.g. 1234.56 formats as
     * "1,234.6" and the int 12345 as "12,345".
     */
    public DecimalFormat decimalFormat;
    public Device maskDevice;
    public ScanState status;
    /**
     * Rendered with decimalFormat in the header; as an int it never shows a decimal part.
     */
    public int averageUsage = 0;
    public int averageDays = 0;

    public ArrayList<FilterEvent> rows = new ArrayList<>();
    /**
     * Subtracted from the current time to give the day count in the header; the shown code never
     * sets it past the -1 default.
     */
    public long startTime = -1L;

    public MaskFilterAdapter(MaskFilterActivity activity) {
        super();
        this.activity = activity;

        decimalFormat = new DecimalFormat("#,###.#");
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        decimalFormat.setDecimalFormatSymbols(otherSymbols);

    }

    public class MaskHeaderHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView maskNameText;
        public AppCompatTextView dateText;
        public FilterView filterView;
        public AppCompatTextView daysText;
        public AppCompatTextView remainingText;
        public AppCompatTextView aveDaysText;
        public AppCompatTextView aveBreathText;

        public MaskHeaderHolder(View rowView) {
            super(rowView);

            maskNameText = (AppCompatTextView) rowView.findViewById(R.id.row_mask_name);
            dateText = (AppCompatTextView) rowView.findViewById(R.id.row_date);
            filterView = (FilterView) rowView.findViewById(R.id.row_filter_view);
            daysText = (AppCompatTextView) rowView.findViewById(R.id.row_days);
            remainingText = (AppCompatTextView) rowView.findViewById(R.id.row_remaining);
            aveDaysText = (AppCompatTextView) rowView.findViewById(R.id.row_ave_days);
            aveBreathText = (AppCompatTextView) rowView.findViewById(R.id.row_ave_breath);
        }
    }

    public class MaskRowHolder extends RecyclerView.ViewHolder {

        public LinearLayout rowBackground;
        public AppCompatTextView dateText;
        public AppCompatTextView daysText;
        public AppCompatTextView breathText;

        public MaskRowHolder(View rowView) {
            super(rowView);

            rowBackground = (LinearLayout) rowView.findViewById(R.id.row_bg);
            dateText = (AppCompatTextView) rowView.findViewById(R.id.row_date);
            daysText = (AppCompatTextView) rowView.findViewById(R.id.row_days);
            breathText = (AppCompatTextView) rowView.findViewById(R.id.row_breath);
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header at position 0, so an empty list still shows the header.
        return rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only two view types exist: 0 for the header, 1 for every history row.
        if (position == 0) return 0;

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {

            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mask_filter_header, parent, false);
            return new MaskHeaderHolder(rowView);

        } else if (viewType == 1) {

            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mask_filter_row, parent, false);
            return new MaskRowHolder(rowView);
        }

        // Not reached for the types getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MaskHeaderHolder) {
            if (maskDevice != null) {
                ((MaskHeaderHolder) holder).maskNameText.setText(maskDevice.nickname);
            }

            // The header displays the bind time, not a time from the device, so it refreshes on
            // each rebind.
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
            ((MaskHeaderHolder) holder).dateText.setText("UPDATE " + time.format(System.currentTimeMillis()) + "  ");

            ((MaskHeaderHolder) holder).dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the update time asks the activity's presenter to fetch all data
                    // again.
                    activity.presenter.requestAllData();
                }
            });

            // Defaults used until a scan state is set: an empty filter out of 100.
            int max = 100;
            int remain = 0;

            if (status != null) {

                max = Application.instance.getFilterMax();
                remain = Application.instance.getFilterRemain();
            }

            ((MaskHeaderHolder) holder).filterView.setTotalProgress(max);
            ((MaskHeaderHolder) holder).filterView.setCurrentProgress(remain);
            ((MaskHeaderHolder) holder).daysText.setText(String.valueOf(TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - startTime)));
            ((MaskHeaderHolder) holder).aveDaysText.setText(String.valueOf(averageDays));
            ((MaskHeaderHolder) holder).aveBreathText.setText("" + decimalFormat.format(averageUsage));

            // The warning choice uses the stored percentage, while the else branch computes its
            // own percentage from remain and max.
            int per = Application.instance.getFilterPercent();
            if (per <= 10) {
                Resources resources = ((MaskHeaderHolder) holder).remainingText.getContext().getResources();
                String text = resources.getString(R.string.str_menu_mask_filter_change);

                ((MaskHeaderHolder) holder).remainingText.setTextColor(Color.parseColor("#b02842"));
                ((MaskHeaderHolder) holder).remainingText.setText(text);

            } else {
                ((MaskHeaderHolder) holder).remainingText.setTextColor(Color.parseColor("#008099"));

                // Integer math truncates, e.g. remain 30 and max 120 give 3000 / 120 = 25.
                int percent = remain * 100 / max;
                ((MaskHeaderHolder) holder).remainingText.setText(holder.itemView.getContext().getString(R.string.str_menu_mask_filter_remaining, percent) + "%");
            }

        } else if (holder instanceof MaskRowHolder) {
            // The single-row check must come first, because a lone row sits at position 1 and is
            // also the last one. With three rows, position 1 gets the rounded top, position 2 the
            // plain rectangle, and position 3 the rounded bottom.
            if (rows.size() == 1) {
                ((MaskRowHolder) holder).rowBackground.setBackgroundResource(R.drawable.bg_radius_16_color_f7f8fa);
            } else if (position == 1) {
                ((MaskRowHolder) holder).rowBackground.setBackgroundResource(R.drawable.bg_radius_top_16_color_f7f8fa);
            } else if (position == rows.size()) {
                ((MaskRowHolder) holder).rowBackground.setBackgroundResource(R.drawable.bg_radius_bottom_16_color_f7f8fa);
            } else {
                ((MaskRowHolder) holder).rowBackground.setBackgroundResource(R.drawable.bg_rect_color_f7f8fa);
            }

            // Shifts by one to skip the header slot.
            FilterEvent bean = rows.get(position - 1);
            SimpleDateFormat tm = new SimpleDateFormat("yyyy-MM-dd");
            ((MaskRowHolder) holder).dateText.setText(tm.format(bean.changedDate));
            ((MaskRowHolder) holder).daysText.setText(String.valueOf(TimeUnit.MILLISECONDS.toDays(bean.changedDate - bean.createDate)) + " days");
            ((MaskRowHolder) holder).breathText.setText("" + decimalFormat.format(bean.flux) + " L");
        }
    }
}
