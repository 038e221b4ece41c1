/*
 * On each ViewPager2 page selection, the app bar background is set from the selected fragment's
 * scroll position, the position is saved in activity.currentPage, and the previous/next buttons
 * are shown or hidden by where the page sits. Every index the pager can select must hold a
 * MainFragment in activity.fragments, because of the cast.
 */
package app.ui;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.MainActivity;

import app.mask.MainFragment;

/**
 * {@link MainActivity} 의  {@link ViewPager2} 페이징 처리
 */
public class MainPageChangeListener extends ViewPager2.OnPageChangeCallback {

    public final MainActivity activity;

    public MainPageChangeListener(MainActivity activity) {this.activity = activity;}

    @Override
    public void onPageSelected(int position) {

        // Fragment 위치에 따른 background 변경
        if (((MainFragment) activity.fragments.get(position)).scrollY == 0) {
            // A fragment scrolled to the top (scrollY 0) gets the bg_rect_color_fff drawable; any
            // scrolled fragment gets the other background.
            activity.appBar.setBackgroundResource(R.drawable.bg_rect_color_fff);
        } else {
            activity.appBar.setBackgroundResource(2131231029);
        }
        // Fragment 위치에 따른 변수 등 처리
        activity.currentPage = position;

        // Fragment > 현재 위치에 따라
        if (activity.viewPager.getAdapter().getItemCount() == 1) {
            // With one page, both buttons are hidden; with three pages, item 0 hides previous,
            // item 2 hides next, and item 1 shows both.
            activity.pageBeforeButton.setVisibility(View.INVISIBLE);
            activity.pageNextButton.setVisibility(View.INVISIBLE);
        } else if (activity.viewPager.getCurrentItem() == 0) {
            activity.pageBeforeButton.setVisibility(View.INVISIBLE);
            activity.pageNextButton.setVisibility(View.VISIBLE);
        } else if (activity.viewPager.getCurrentItem() == activity.viewPager.getAdapter().getItemCount() - 1) {
            activity.pageBeforeButton.setVisibility(View.VISIBLE);
            activity.pageNextButton.setVisibility(View.INVISIBLE);
        } else {
            activity.pageBeforeButton.setVisibility(View.VISIBLE);
            activity.pageNextButton.setVisibility(View.VISIBLE);
        }
    }

}
