// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.1.0, not served by any registry):
// holds only the members the app calls, keeps what it is given and hands it back. No drawing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Drops the position, unlike MPAndroidChart, which stores it.
     */
    public void setPosition(XAxisPosition pos) {
    }
}
