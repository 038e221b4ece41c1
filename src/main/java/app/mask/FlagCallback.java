/*
 * Shared callback that ignores any dialog result it receives.
 */
package app.mask;

import app.dialog.BaseDialog;

public final class FlagCallback implements BaseDialog.Callback {
    public static final FlagCallback INSTANCE = new FlagCallback();

    @Override
    public final void onResult(Object[] args) {
    }
}
