package app.mask;

import androidx.core.widget.NestedScrollView;

public final class ScrollDragListener implements NestedScrollView.OnScrollChangeListener {
    public final MainFragment owner;

    @Override
    public final void onScrollChange(NestedScrollView nestedScrollView, int i, int i2, int i3, int i4) {
        MainFragment mainFragment = this.owner;
        mainFragment.currentStep = i2;
        MainFragment.Callback callback = mainFragment.callback;
        if (i2 == 0) {
            callback.onEvent("scroll_top");
        } else {
            callback.onEvent("scroll_drag");
        }
    }

    public ScrollDragListener(MainFragment mainFragment) {
        this.owner = mainFragment;
    }
}
