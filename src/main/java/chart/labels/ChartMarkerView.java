package chart.labels;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

import f.c.a.a.d.h_2;
import f.c.a.a.e.k;
import f.c.a.a.l.f_2;

public class ChartMarkerView extends h_2 {

    public AppCompatTextView markerText;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        markerText = (AppCompatTextView) findViewById(R.id.tv_marker);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void a(k e, f.c.a.a.g.c_2 highlight) {
        if (e instanceof f.c.a.a.e.h_2) {

            f.c.a.a.e.h_2 ce = (f.c.a.a.e.h_2) e;
            markerText.setText(f_2.e(0f, 0, true));


        } else {

            markerText.setText(f_2.e(e.a(), 0, true));
        }

        super.a(e, highlight);
    }

    @Override
    public f.c.a.a.l.c_2 getOffset() {
        return new f.c.a.a.l.c_2(-(getWidth() / 2), -getHeight());
    }
}
