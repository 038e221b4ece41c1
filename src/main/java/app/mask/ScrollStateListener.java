package app.mask;

import androidx.core.widget.NestedScrollView;

public final class ScrollStateListener implements NestedScrollView.OnScrollChangeListener {
    public final MaskFragment owner;

    @Override
    public final void onScrollChange(NestedScrollView nestedScrollView, int i, int i2, int i3, int i4) {
        MaskFragment maskFragment = this.owner;
        maskFragment.selectedMode = i2;
        MaskFragment.MaskCallback maskCallback = maskFragment.callback;
        if (i2 == 0) {
            maskCallback.onEvent("scroll_top");
        } else {
            maskCallback.onEvent("scroll_drag");
        }
    }

    public ScrollStateListener(MaskFragment maskFragment) {
        this.owner = maskFragment;
    }
}
