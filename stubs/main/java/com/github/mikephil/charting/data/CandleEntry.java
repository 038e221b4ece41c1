// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.1.0, not served by any registry):
// holds only the members the app calls, keeps what it is given and hands it back. No drawing.
// The app only tests for it (instanceof) in ChartMarkerView.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    /**
     * MPAndroidChart's CandleEntry has no (x, y) constructor.
     */
    public CandleEntry(float x, float y) {
        super(x, y);
    }
}
