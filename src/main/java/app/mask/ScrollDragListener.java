/*
 * Scroll listener for MainFragment that saves the current vertical offset on the fragment and
 * tells its callback whether the view is at the top.
 */
package app.mask;

import androidx.core.widget.NestedScrollView;

public final class ScrollDragListener implements NestedScrollView.OnScrollChangeListener {
    public final MainFragment owner;

    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        MainFragment mainFragment = this.owner;
        // The offset is stored before the callback fires, so a handler that reads scrollY sees the
        // new value.
        mainFragment.scrollY = scrollY;
        MainFragment.Callback callback = mainFragment.callback;
        // Only an offset of exactly 0 counts as the top; any other value, even 1 pixel, is
        // reported as "scroll_drag".
        if (scrollY == 0) {
            callback.onEvent("scroll_top");
        } else {
            callback.onEvent("scroll_drag");
        }
    }

    public ScrollDragListener(MainFragment mainFragment) {
        this.owner = mainFragment;
    }
}
