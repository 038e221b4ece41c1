package app.mask;

import app.dialog.BaseDialog;

public final class FlagCallback implements BaseDialog.Callback {
    public static final FlagCallback INSTANCE = new FlagCallback();

    @Override
    public final void onResult(Object[] objArr) {
        int i2 = MaskFragment.NO_FLAG;
        boolean booleanValue = ((Boolean) objArr[0]).booleanValue();
    }
}
