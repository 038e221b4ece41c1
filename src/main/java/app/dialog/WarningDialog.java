/*
 * Shows a warning with an icon chosen by type, an optional title, an HTML-formatted message and a
 * single OK button. initArguments copies the type, title and message from the arguments, and
 * initViews applies them to the views. OK calls resultListener with true before closing.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lge.puricarewearable.R;

public class WarningDialog extends BaseDialog implements View.OnClickListener {

    public int dialogType;
    public String title;
    public String message;
    public AppCompatImageView icon;
    public AppCompatTextView titleView;
    public AppCompatButton okButton;
    public AppCompatTextView messageView;

    @Override
    public void initArguments() {

        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is missing, and the field also stays 0 when there are
            // no arguments, so both cases pick the type 0 icon.
            dialogType = args.getInt("dialog_type");
            title = getArguments().getString("dialog_title");
            message = getArguments().getString("dialog_msg");
        }
    }

    @Override
    public void initViews(View view) {

        icon = view.findViewById(R.id.dialog_image);
        titleView = view.findViewById(R.id.dialog_title);
        messageView = view.findViewById(R.id.dialog_msg);

        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        // Only types 0 and 1 set an icon background; any other value leaves the layout's own.
        if (dialogType == 0) {

            icon.setBackgroundResource(2131230984);

        } else if (dialogType == 1) {

            icon.setBackgroundResource(2131230985);

        }

        if (title != null) {

            titleView.setText(title);
        }

        if (message != null) {

            // Html.fromHtml renders tags such as <b> as styled text instead of showing them
            // literally.
            messageView.setText(Html.fromHtml(message));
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
        }
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.dialog_warning;
    }
}
