package chart.labels;

import java.text.DecimalFormat;

import f.c.a.a.f.d_2;

public class LitreFormatter extends d_2 {

    public final DecimalFormat format;

    public LitreFormatter() {
        format = new DecimalFormat("0");
    }

    @Override
    public String b(float value) {
        return format.format(value) + " L";
    }
}
