/*
 * Marker drawn over a highlighted chart value. It shows that value as a whole number in its text
 * view and is placed so it sits centered just above the touched point.
 */
package chart.labels;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class ChartMarkerView extends MarkerView {

    public AppCompatTextView markerText;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        markerText = (AppCompatTextView) findViewById(R.id.tv_marker);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {

            // Candle entries always show zero rather than any of their values.
            markerText.setText(Utils.formatNumber(0f, 0, true));


        } else {

            markerText.setText(Utils.formatNumber(e.getY(), 0, true));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // center on the point; for example, a 101x40 view gets the offset (-50, -40) because of
        // integer division.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
