package app.mask.ui;

/**
 * A simple abstract class for presenters following MVP pattern.
 */
public abstract class MaskPresenterBase {
    public MaskView view;

    public MaskPresenterBase(MaskView view) {
        this.view = view;
    }
}
