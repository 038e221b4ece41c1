/*
 * Shows one day of a device's breath data as a RecyclerView list. onViewCreated sets the day range
 * to today, builds the adapter and then calls loadFluxData. loadFluxData clears the adapter's
 * items and appends them in a fixed order: one chart row (viewType 0) built from a histogram, one
 * summary row (viewType 1) added by computeDailySummary, and then one row per session (viewType
 * 2). All three kinds of row share the adapter's items list, so the adapter must exist before
 * loading starts.
 */
package app.mask;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;

import app.adapter.DayDetailAdapter;
import app.data.steps.StepRecord;
import app.database.CacheDatabase;
import app.database.DeviceDatabase;
import app.stats.chart.ChartPoint;
import app.stats.chart.DayData;
import app.stats.chart.DayEventData;
import app.stats.chart.DetailInfoData;
import app.stats.usage.UsageStats;
import common.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

public class DayDetailFragment extends Fragment implements DayDetailAdapter.DayDetailHost {
    public DayDetailAdapter adapter;
    public String deviceAddress;
    public long currentTime;
    /**
     * dayStart and dayEnd bound the day on display; onViewCreated sets them to the start and end
     * of today.
     */
    public long dayStart;
    public long dayEnd;
    public RecyclerView recyclerView;

    public DayDetailFragment() {
    }

    public final void loadFluxData() {
        // Clearing first lets this method run again without duplicating rows.
        this.adapter.items.clear();
        long startDate = this.dayStart;
        long endDate = this.dayEnd;
        UsageStats records = DeviceDatabase.getInstance(getActivity()).getBreathData(this.deviceAddress, startDate, endDate);
        ArrayList<ChartPoint> pointList = new ArrayList<>();
        // The histogram map is read by keys 1 up to its size, and key k becomes the point at x = k
        // - 1, so {1:4, 2:0, 3:7} gives (0,4), (1,0), (2,7).
        HashMap<Integer, Integer> barData = records.getHistogram(1, startDate);
        for (int i = 0; i < barData.size(); i++) {
            int value = barData.get(i + 1);
            pointList.add(new ChartPoint(i, value));
        }
        DayData dayData = new DayData();
        dayData.viewType = 0;
        dayData.points = pointList;
        this.adapter.items.add(dayData);
        // Called at this point so the summary row sits after the chart row and before the session
        // rows.
        computeDailySummary();
        // Session rows use the whole calendar day of dayStart, fetched separately from the chart's
        // range.
        UsageStats dayRecords = DeviceDatabase.getInstance(getActivity()).getBreathData(this.deviceAddress, AppUtils.startOfDay(this.dayStart), AppUtils.endOfDay(this.dayStart));
        ArrayList<UsageStats.Session> eventList = new ArrayList<>();
        eventList.addAll(dayRecords.sessions);
        // Sessions are listed in the reverse of the order the database returned them.
        Collections.reverse(eventList);
        for (int i = 0; i < eventList.size(); i++) {
            UsageStats.Session session = eventList.get(i);
            Context context = getActivity();
            int type = session.type;
            String auxText;
            // Type 100 gets the use-device text, 201 the charge-device text, and any other type an
            // empty label.
            if (type != 100) {
                if (type != 201) {
                    auxText = "";
                } else {
                    auxText = context.getString(R.string.str_event_charge_device);
                }
            } else {
                auxText = context.getString(R.string.str_event_use_device);
            }
            DayEventData eventData = new DayEventData(auxText, session.key,
                    session.begin, session.end);
            DayData eData = new DayData();
            eData.viewType = 2;
            eData.event = eventData;
            this.adapter.items.add(eData);
        }
        // One full refresh after every row has been appended.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Sums steps over today's cached step records, and adds up the distance between each
     * consecutive pair of their parsed coordinates, so records A, B, C add A-B and B-C. A
     * non-finite distance is skipped, which keeps one bad pair from turning the total into NaN or
     * infinity. The result is appended as the viewType 1 row without notifying the adapter; the
     * caller does that.
     */
    public final void computeDailySummary() {
        UsageStats dayRecords = DeviceDatabase.getInstance(getActivity()).getBreathData(this.deviceAddress, AppUtils.startOfDay(this.dayStart), AppUtils.endOfDay(this.dayStart));
        CacheDatabase cacheDb = CacheDatabase.getInstance(getActivity());
        ArrayList<StepRecord> stepRecords = cacheDb.getData(AppUtils.startOfDay(this.dayStart), AppUtils.endOfDay(this.dayStart));
        int stepCount = 0;
        double distance = 0.0d;
        for (int i = 0; i < stepRecords.size(); i++) {
            stepCount += stepRecords.get(i).steps;
            if (i > 0) {
                double distanceCompute = AppUtils.distanceBetween(Double.parseDouble(stepRecords.get(i - 1).latitude), Double.parseDouble(stepRecords.get(i - 1).longitude),
                        Double.parseDouble(stepRecords.get(i).latitude), Double.parseDouble(stepRecords.get(i).longitude));
                if (Double.isFinite(distanceCompute)) {
                    distance += distanceCompute;
                }
            }
        }
        DetailInfoData detail = new DetailInfoData(dayRecords.getRecordTotal(), dayRecords.getAverageCount(), dayRecords.getAverageRecord(),
                dayRecords.getRatePerHour(), dayRecords.getCountTotal(), dayRecords.getSessionHoursSum(), stepCount, distance);
        DayData dayData = new DayData();
        dayData.viewType = 1;
        dayData.detail = detail;
        this.adapter.items.add(dayData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding the device address under this key.
        this.deviceAddress = this.getArguments().getString("device_address");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_detail_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter must exist before loadFluxData runs, because that method writes into
        // adapter.items.
        this.adapter = new DayDetailAdapter(getActivity(), this, this.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setAdapter(this.adapter);
        Calendar calendar = Calendar.getInstance();
        this.currentTime = calendar.getTimeInMillis();
        this.dayStart = AppUtils.startOfDay(calendar.getTimeInMillis());
        this.dayEnd = AppUtils.endOfDay(calendar.getTimeInMillis());
        this.loadFluxData();

    }
}
