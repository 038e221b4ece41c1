/*
 * Runnable that scrolls the owner fragment's nested scroll view to the bottom of its content.
 */
package app.mask;

import androidx.core.widget.NestedScrollView;

public final class ScrollToEndTask implements Runnable {
    public final MainFragment owner;

    @Override
    public final void run() {
        NestedScrollView nestedScrollView = this.owner.scrollView;
        // The first child's height is the target; subtracting the current scroll offsets gives the
        // relative deltas that smoothScrollBy needs.
        int height = nestedScrollView.getChildAt(0).getHeight();
        // smooth scroll to the bottom of the content over 250 ms
        nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), height - nestedScrollView.getScrollY(), 250);
    }

    public ScrollToEndTask(MainFragment mainFragment) {
        this.owner = mainFragment;
    }
}
