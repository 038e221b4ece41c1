// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.1.0, not served by any registry):
// holds only the members the app calls, keeps what it is given and hands it back. No drawing.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

public class IndexAxisValueFormatter extends ValueFormatter {

    private String[] mValues = new String[0];

    public IndexAxisValueFormatter() {
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        if (values != null) {
            mValues = values.toArray(new String[0]);
        }
    }

    public String[] getValues() {
        return mValues;
    }

    /** The label at index {@code value} when it is a whole number within the labels, else "". */
    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index != value || index < 0 || index >= mValues.length) {
            return "";
        }
        return mValues[index];
    }
}
