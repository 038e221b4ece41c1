package app.ui;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.BreathCheckActivity;

import java.util.ArrayList;

import f.c.a.a.e.i_2;
import f.c.a.a.e.l;
import f.c.a.a.e.m;
import f.c.a.a.h.b.e_2;
import f.c.a.a.l.f_2;

/**
 * 호흡 데이터 차트 업데이트 Task
 */
public class BreathChartUpdater implements Runnable {

    public final BreathCheckActivity activity;

    public BreathChartUpdater(BreathCheckActivity activity) { this.activity = activity; }

    @Override
    public void run() {

        if (activity.breathEntries != null && 0 < activity.breathEntries.size()) {
            ArrayList<e_2> dataSets = new ArrayList<>();

            m lineDataSet = new m(activity.breathEntries, "");

            lineDataSet.i = 1f;
            lineDataSet.z = f_2.d(3f);
            lineDataSet.m0(activity.getResources().getColor(R.color.color_00a2c2));
            lineDataSet.H = false;
            lineDataSet.D = f_2.d(3f);
            // 색상 목록을 단일 색상으로 초기화
            int circleColor = activity.getResources().getColor(R.color.color_00a2c2);
            if (lineDataSet.B == null) {
                lineDataSet.B = new ArrayList<>();
            }
            lineDataSet.B.clear();
            lineDataSet.B.add(Integer.valueOf(circleColor));
            lineDataSet.I = false;
            lineDataSet.C = -1;
            lineDataSet.m_2 = f_2.d(9f);
            lineDataSet.j_2 = false;
            lineDataSet.e = false;

            lineDataSet.u = false;
            lineDataSet.v = false;

            lineDataSet.u = false;
            lineDataSet.v = false;
            lineDataSet.w = f_2.d(0.5f);
            lineDataSet.t = activity.getResources().getColor(R.color.color_00a2c2);
            dataSets.add(lineDataSet);
            i_2 data = new l(dataSets);
            activity.chart.getAxisLeft().e(data.a_4 + 10f);
            activity.chart.getAxisLeft().f(data.b - 10f);
            activity.chart.setData(data);
        }

    }

}
