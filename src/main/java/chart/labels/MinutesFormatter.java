/*
 * Formats chart values as whole minutes for labels.
 */
package chart.labels;

import java.text.DecimalFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class MinutesFormatter extends ValueFormatter {

    public final DecimalFormat format;

    public MinutesFormatter() {
        // Pattern "0" rounds half-even to an integer, so 4.5 gives "4 min" and 5.5 gives "6 min".
        format = new DecimalFormat("0");
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " min";
    }
}
