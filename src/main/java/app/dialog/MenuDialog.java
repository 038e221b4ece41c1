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

import f.d.a.b.g.e_2;

public class MenuDialog extends e_2 implements View.OnClickListener {

    public LinearLayout[] buttons;
    public MenuItemListener listener;

    public MenuDialog() {
        buttons = new LinearLayout[4];
    }

    @Override
    public void e0(Bundle savedInstanceState) {
        super.e0(savedInstanceState);
    }

    @Override
    public View h0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Goi ham nay de de remove title bar cua dialog
        n0.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_menu, container, false);

        return view;
    }

    @Override
    public void y0(View view, Bundle savedInstanceState) {

        // Makes transparent background
        n0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        for (int i=0; i<4; i++) {

            int id = O().getIdentifier("btn_" + i,
                                                                 "id",
                                                                 t().getPackageName());
            buttons[i] = (LinearLayout) view.findViewById(id);
            buttons[i].setOnClickListener(this);
        }
    }

    @Override
    public void w0() {
        super.w0();
        Dialog dialog = n0;
        if (dialog == null)
            return;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {

        if (listener != null) {
            int pos = Integer.parseInt((String) v.getTag());
            listener.onItemClick(pos);
            V0();
        }
    }

    public interface MenuItemListener {
        void onItemClick(int pos);
    }
}
