package c.x.c;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Core page callback
 * <p>
 * 페이지 상태를 감지하여 ViewPager2에 알린다.
 */

public class g_2 extends ViewPager2.e_2 {

    public final ViewPager2 a;

    public g_2(ViewPager2 pager) {
        this.a = pager;
    }

    @Override
    public void a(int state) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            a.e();
        }
    }

    @Override
    public void c(int position) {
        if (a.m != position) {
            a.m = position;
            a.C.b();
        }
    }
}
