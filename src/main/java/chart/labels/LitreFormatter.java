/*
 * Formats chart values as whole litres for labels.
 */
package chart.labels;

import java.text.DecimalFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class LitreFormatter extends ValueFormatter {

    public final DecimalFormat format;

    public LitreFormatter() {
        // Pattern "0" gives no decimals and rounds half-even, so 12.6 becomes "13 L" and 2.5
        // becomes "2 L".
        format = new DecimalFormat("0");
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " L";
    }
}
