/*
 * Formats chart values as whole pascals for labels.
 */
package chart.labels;

import java.text.DecimalFormat;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PascalFormatter extends ValueFormatter {

    public final DecimalFormat format;

    public PascalFormatter() {
        // Pattern "0" drops decimals with half-even rounding, so 101.7 shows as "102 Pa" and 100.5
        // as "100 Pa".
        format = new DecimalFormat("0");
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " Pa";
    }
}
