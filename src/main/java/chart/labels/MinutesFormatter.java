package chart.labels;

import java.text.DecimalFormat;

import f.c.a.a.f.d_2;

public class MinutesFormatter extends d_2 {

    public final DecimalFormat format;

    public MinutesFormatter() {
        format = new DecimalFormat("0");
    }

    @Override
    public String b(float value) {
        return format.format(value) + " min";
    }
}
