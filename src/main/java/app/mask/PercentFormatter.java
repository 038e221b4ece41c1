package app.mask;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

public final class PercentFormatter implements CircularProgressIndicator.ProgressTextAdapter {
    public static final PercentFormatter INSTANCE = new PercentFormatter();

    @Override
    public final String formatText(double d) {
        int i2 = PotaProgressFragment.INITIAL_PROGRESS;
        StringBuilder sb = new StringBuilder();
        sb.append((int) d);
        sb.append("%");
        return sb.toString();
    }
}
