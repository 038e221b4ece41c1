/*
 * Mutable pair of an integer time and value for a chart, with a field-by-field debug string.
 */
package app.stats.chart;

public class ChartPoint {

    public int time;

    public int value;

    public ChartPoint(int time, int value) {
        this.time = time;
        this.value = value;
    }

    @Override
    public String toString() {
        // The label reads chartData, not the class name.
        final StringBuilder sb = new StringBuilder("chartData{");
        sb.append("time=").append(time);
        sb.append(", value=").append(value);
        sb.append('}');
        return sb.toString();
    }
}
