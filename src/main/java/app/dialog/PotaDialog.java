/*
 * Shows a fixed confirmation layout with OK and Cancel. OK calls resultListener with true and
 * closes; Cancel closes without a callback. It reads no arguments, so initArguments is empty.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.lge.puricarewearable.R;

public class PotaDialog extends BaseDialog implements View.OnClickListener {

    public AppCompatButton okButton;
    public AppCompatButton cancelButton;

    @Override
    public void initArguments() {
        
    }

    @Override
    public void initViews(View view) {

        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // Makes transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btn_ok) {

            // The listener is optional; with none set, OK just closes the dialog, the same as
            // Cancel.
            if (resultListener != null) {
                resultListener.onResult(true);
            }
            dismiss();

        } else if (id == R.id.btn_cancel) {

            // Closing through Cancel, back or an outside touch gives the caller no call at all.
            dismiss();

        }
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.dialog_pota;
    }
}
