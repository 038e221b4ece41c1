/*
 * Checks that each of the three chart axis formatters rounds to the nearest whole number and
 * appends its unit: 12.4 becomes 12 L, 29.6 becomes 30 min, and a negative value keeps its sign.
 */
package chart.labels;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.lge.puricarewearable.AppTestCase;

/** The charts' axis labels. */
public class LabelsTest extends AppTestCase {

    @Test
    public void axisLabelsAreWholeNumbersWithTheirUnit() {
        assertEquals("12 L", new LitreFormatter().getFormattedValue(12.4f));
        assertEquals("30 min", new MinutesFormatter().getFormattedValue(29.6f));
        assertEquals("-3 Pa", new PascalFormatter().getFormattedValue(-3f));
    }
}
