// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.1.0, not served by any registry):
// holds only the members the app calls, keeps what it is given and hands it back. No drawing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /**
     * This and setDrawZeroLine drop their value, unlike MPAndroidChart.
     */
    public void setPosition(YAxisLabelPosition pos) {
    }

    public void setDrawZeroLine(boolean drawZeroLine) {
    }
}
