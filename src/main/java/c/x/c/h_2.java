package c.x.c;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page focus management
 * <p>
 * 페이지가 선택되면 포커스를 해제하고, 해제되지 않으면 내부 뷰로 포커스를 옮긴다.
 */

public class h_2 extends ViewPager2.e_2 {

    public final ViewPager2 a;

    public h_2(ViewPager2 pager) {
        this.a = pager;
    }

    @Override
    public void c(int position) {
        a.clearFocus();
        if (a.hasFocus()) {
            a.s.requestFocus(View.FOCUS_FORWARD);
        }
    }
}
