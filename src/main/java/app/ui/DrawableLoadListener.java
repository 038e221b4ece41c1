package app.ui;

import android.graphics.drawable.Drawable;

import com.lge.puricarewearable.activity.MainDetailHistoryActivity;

import f.b.a.m.a;
import f.b.a.m.u.r;
import f.b.a.m.w.g.c_2;
import f.b.a.q.e_2;
import f.b.a.q.j.h_2;

/**
 * 이미지 로드 리스너
 */
public class DrawableLoadListener implements e_2 {

    public DrawableLoadListener(MainDetailHistoryActivity activity) {
    }

    @Override
    public boolean b(r exception, Object model, h_2 target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, h_2 target, a dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        if (drawable instanceof c_2) {
            c_2 gifDrawable = (c_2) drawable;
            gifDrawable.p = 1;
        }
        return false;
    }

}
