/*
 * Provides a template for dialog fragments: onCreate calls initArguments, onCreateView inflates
 * the layout from getLayoutId, and onViewCreated hands the inflated view to initViews. Because of
 * this order, subclasses have read their arguments before they build views. onStart then stretches
 * the window to full width with content height, and subclasses report results through the shared
 * resultListener.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

public abstract class BaseDialog extends DialogFragment {

    /**
     * Set by the caller before showing; the subclasses shown null-check it before calling
     * onResult.
     */
    public Callback resultListener;

    public abstract Integer getLayoutId();
    public abstract void initArguments();
    public abstract void initViews(View view);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Goi ham nay de de remove title bar cua dialog
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(getLayoutId(), container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so window sizing is
        // skipped then.
        if (dialog == null)
            return;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface Callback {
        void onResult(Object... args);
    }
}
