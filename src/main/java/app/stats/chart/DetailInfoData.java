/*
 * Carries one set of detail metrics as public, mutable fields that the constructor fills in
 * parameter order, and renders them as a single line of text through toString.
 */
package app.stats.chart;

public class DetailInfoData {

    public int flux;

    public float breath;

    public int lpm;

    public float period;

    public float count;

    public float hour;

    public int step;

    public double distance;

    public DetailInfoData(int flux, float breath, int lpm, float period, float count, float hour, int step, double distance) {
        this.flux = flux;
        this.breath = breath;
        this.lpm = lpm;
        this.period = period;
        this.count = count;
        this.hour = hour;
        this.step = step;
        this.distance = distance;
    }

    @Override
    public String toString() {
        // The printed labels are short and several differ from the field names, so match logged
        // output against these labels rather than the field names.
        final StringBuilder sb = new StringBuilder("DetailInfoData{");
        sb.append("ft=").append(flux);
        sb.append(", bt=").append(breath);
        sb.append(", lpm=").append(lpm);
        sb.append(", bp=").append(period);
        sb.append(", bc=").append(count);
        sb.append(", hour=").append(hour);
        sb.append(", step=").append(step);
        sb.append(", dist=").append(distance);
        sb.append('}');
        return sb.toString();
    }
}
