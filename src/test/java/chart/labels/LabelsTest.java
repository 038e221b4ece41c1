package chart.labels;

import static org.junit.Assert.assertEquals;

import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

/** The charts' axis labels and the marker shown over a touched bar. */
public class LabelsTest extends AppTestCase {

    @Test
    public void axisLabelsAreWholeNumbersWithTheirUnit() {
        assertEquals("12 L", new LitreFormatter().getFormattedValue(12.4f));
        assertEquals("30 min", new MinutesFormatter().getFormattedValue(29.6f));
        assertEquals("-3 Pa", new PascalFormatter().getFormattedValue(-3f));
    }

    @Test
    public void theMarkerShowsTheValueOfTheTouchedBar() {
        ChartMarkerView marker = new ChartMarkerView(application, R.layout.chart_marker);
        marker.refreshContent(new BarEntry(3f, 1234f), null);
        assertEquals("1.234", marker.markerText.getText().toString());
    }
}
