/*
 * Serializable record of one typed, keyed event from begin to end; an end of -1 marks it still
 * open.
 */
package app.stats.chart;

import common.util.AppUtils;
import java.io.Serializable;

public class DayEventData implements Serializable {

    public String type;

    public long key;

    public long begin;

    public long end;

    public DayEventData(String type, long key, long begin, long end) {
        this.type = type;
        this.key = key;
        this.begin = begin;
        this.end = end;
    }

    /**
     * Only the exact -1 marker is open; zero or any other end means closed.
     */
    public boolean isOpen() {
        return end == -1;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DayEventData{");
        sb.append("type='").append(type).append('\'');
        sb.append(", key=").append(key);
        // Both timestamps share a millisecond-precision pattern; an open event's -1 end reaches
        // the formatter unchanged.
        sb.append(", begin=").append(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss SSS", begin));
        sb.append(", end=").append(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss SSS", end));
        sb.append('}');
        return sb.toString();
    }
}
