package app.stats.chart;

public class DetailInfoData {

    public int fallTime;

    public float bedTime;

    public int lightSleepMinutes;

    public float bodyPower;

    public float bodyCount;

    public float hour;

    public int step;

    public double distance;

    public DetailInfoData(int fallTime, float bedTime, int lightSleepMinutes, float bodyPower, float bodyCount, float hour, int step, double distance) {
        this.fallTime = fallTime;
        this.bedTime = bedTime;
        this.lightSleepMinutes = lightSleepMinutes;
        this.bodyPower = bodyPower;
        this.bodyCount = bodyCount;
        this.hour = hour;
        this.step = step;
        this.distance = distance;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DetailInfoData{");
        sb.append("ft=").append(fallTime);
        sb.append(", bt=").append(bedTime);
        sb.append(", lpm=").append(lightSleepMinutes);
        sb.append(", bp=").append(bodyPower);
        sb.append(", bc=").append(bodyCount);
        sb.append(", hour=").append(hour);
        sb.append(", step=").append(step);
        sb.append(", dist=").append(distance);
        sb.append('}');
        return sb.toString();
    }
}
