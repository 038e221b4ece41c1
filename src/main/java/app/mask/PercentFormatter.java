/*
 * Formats a progress value as a whole-number percent label for the circular indicator.
 */
package app.mask;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

public final class PercentFormatter implements CircularProgressIndicator.ProgressTextAdapter {
    public static final PercentFormatter INSTANCE = new PercentFormatter();

    @Override
    public final String formatText(double currentProgress) {
        StringBuilder sb = new StringBuilder();
        // The int cast drops the fraction, so 42.9 is shown as "42%" and 99.99 as "99%".
        sb.append((int) currentProgress);
        sb.append("%");
        return sb.toString();
    }
}
