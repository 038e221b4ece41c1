/*
 * Holds one day's chart content: a view type, detail values, an event and plotted points.
 */
package app.stats.chart;

import java.util.ArrayList;

public class DayData {

    public int viewType;

    public DetailInfoData detail;

    public DayEventData event;

    public ArrayList<ChartPoint> points = new ArrayList<>();
}
