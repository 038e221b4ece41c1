// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.1.0, not served by any registry):
// holds only the members the app calls, keeps what it is given and hands it back. No drawing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected YAxis mAxisLeft = new YAxis(AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(AxisDependency.RIGHT);
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    // no getter: nothing reads it back
    protected boolean mDrawGridBackground = false;
    protected boolean mHighlightPerDragEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Scaling on both axes. */
    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }
}
