package chart.labels;

import java.text.DecimalFormat;

import f.c.a.a.f.d_2;

public class PascalFormatter extends d_2 {

    public final DecimalFormat format;

    public PascalFormatter() {
        format = new DecimalFormat("0");
    }

    @Override
    public String b(float value) {
        return format.format(value) + " Pa";
    }
}
