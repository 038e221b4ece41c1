/*
 * Shows a bottom sheet with four LinearLayout buttons and reports which one was tapped as an
 * integer. onViewCreated finds the buttons by the ids btn_0 to btn_3 and makes this fragment their
 * click handler. onClick reads the position from the tapped view's tag, passes it to listener and
 * closes the sheet.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.lge.puricarewearable.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MenuDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public LinearLayout[] buttons;
    public MenuItemListener listener;

    public MenuDialog() {
        // Size 4 matches the loop in onViewCreated, so adding a button means changing both.
        buttons = new LinearLayout[4];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Goi ham nay de de remove title bar cua dialog
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_menu, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Makes transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        for (int i=0; i<4; i++) {

            // Looks the id up by name at runtime, so the layout must define btn_0 through btn_3
            // with exactly these names.
            int id = getResources().getIdentifier("btn_" + i,
                                                                 "id",
                                                                 getActivity().getPackageName());
            buttons[i] = (LinearLayout) view.findViewById(id);
            buttons[i].setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null)
            return;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {

        if (listener != null) {
            // The tag must be a String holding a whole number, for example "2"; any other tag
            // makes the cast or parseInt throw. With no listener set, taps do nothing and the
            // sheet stays open.
            int pos = Integer.parseInt((String) v.getTag());
            listener.onItemClick(pos);
            dismiss();
        }
    }

    public interface MenuItemListener {
        void onItemClick(int pos);
    }
}
