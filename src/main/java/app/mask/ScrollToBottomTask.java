/*
 * Runnable that smoothly scrolls MaskFragment's scroll view to the bottom of its first child and
 * back to the left edge.
 */
package app.mask;

import androidx.core.widget.NestedScrollView;

public final class ScrollToBottomTask implements Runnable {
    public final MaskFragment owner;

    @Override
    public final void run() {
        NestedScrollView scrollView = this.owner.scrollView;
        // The vertical delta is the content height minus the current offset. For a 2000 px child
        // at scrollY 300, it asks for 1700 px. NestedScrollView clamps that to its largest
        // reachable offset, so the view stops at the bottom.
        int height = scrollView.getChildAt(0).getHeight();
        // smooth scroll to the bottom of the content over 250 ms
        scrollView.smoothScrollBy(0 - scrollView.getScrollX(), height - scrollView.getScrollY(), 250);
    }

    public ScrollToBottomTask(MaskFragment maskFragment) {
        this.owner = maskFragment;
    }
}
