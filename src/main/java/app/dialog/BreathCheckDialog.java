package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.lge.puricarewearable.R;

import f.b.a.h_2;
import f.b.a.m.u.k;

public class BreathCheckDialog extends BaseDialog {

    public AppCompatImageView imageView;

    @Override
    public void initArguments() {
    }

    @Override
    public void initViews(View view) {

        imageView = view.findViewById(R.id.image);

        ((h_2) f.b.a.b_2.e(this).l(R.raw.breath_check).d(k.c)).w(imageView);

        n0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    @Override
    public void w0() {
        super.w0();
        Dialog dialog = n0;
        if (dialog == null)
            return;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.dialog_breath_check;
    }
}
