package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import c.l.b.l;

public abstract class BaseDialog extends l {

    public Callback resultListener;

    public abstract Integer getLayoutId();
    public abstract void initArguments();
    public abstract void initViews(View view);

    @Override
    public void e0(Bundle savedInstanceState) {
        super.e0(savedInstanceState);
        initArguments();
    }

    @Override
    public View h0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Goi ham nay de de remove title bar cua dialog
        n0.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(getLayoutId(), container, false);

        return view;
    }

    @Override
    public void y0(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void w0() {
        super.w0();
        Dialog dialog = n0;
        if (dialog == null)
            return;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface Callback {
        void onResult(Object... args);
    }
}
