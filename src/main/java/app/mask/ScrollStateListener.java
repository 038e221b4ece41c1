/*
 * Scroll listener for MaskFragment that saves the current vertical offset on the fragment and
 * reports "scroll_top" or "scroll_drag" to its callback.
 */
package app.mask;

import androidx.core.widget.NestedScrollView;

public final class ScrollStateListener implements NestedScrollView.OnScrollChangeListener {
    public final MaskFragment owner;

    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        MaskFragment maskFragment = this.owner;
        maskFragment.scrollY = scrollY;
        MaskFragment.MaskCallback maskCallback = maskFragment.callback;
        // For example, scrollY 0 gives "scroll_top" and scrollY 120 gives "scroll_drag".
        if (scrollY == 0) {
            maskCallback.onEvent("scroll_top");
        } else {
            maskCallback.onEvent("scroll_drag");
        }
    }

    public ScrollStateListener(MaskFragment maskFragment) {
        this.owner = maskFragment;
    }
}
