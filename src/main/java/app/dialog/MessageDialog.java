/*
 * Shows a message that can't be dismissed by back or outside touch, with OK and an optional Cancel
 * button. initArguments reads the text and the Cancel flag from the arguments before initViews
 * applies them. OK calls resultListener with true and closes; Cancel only closes.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener {

    public String message;

    public boolean showCancelButton = true;
    public AppCompatButton okButton;
    public AppCompatButton cancelButton;
    public AppCompatTextView messageView;

    @Override
    public void initArguments() {

        // Back and outside touches cannot close the dialog, so the user must press a button.
        setCancelable(false);
        if (getDialog() != null) {
            getDialog().setCancelable(false);
        }

        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("dialog_msg");
            // Without this key, or with no arguments at all, the Cancel button stays visible.
            showCancelButton = getArguments().getBoolean("show_cancel_btn", true);
        }
    }

    @Override
    public void initViews(View view) {

        messageView = view.findViewById(R.id.tv_message);
        // A null message, as when no arguments were given, shows empty text.
        messageView.setText(message);

        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        if (!showCancelButton) {

            cancelButton.setVisibility(View.GONE);
        }

        // Makes transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btn_ok) {

            if (resultListener != null) {
                resultListener.onResult(true);
            }
            dismiss();

        } else if (id == R.id.btn_cancel) {

            // No callback here, so a caller learns of a cancel only by never receiving onResult.
            dismiss();

        }
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.dialog_msg;
    }
}
