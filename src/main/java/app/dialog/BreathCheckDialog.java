/*
 * Shows a full-screen dialog with a black background that plays the breath_check raw resource in
 * an image view through Glide; it has no buttons and sends no result.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import com.lge.puricarewearable.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BreathCheckDialog extends BaseDialog {

    public AppCompatImageView imageView;

    @Override
    public void initArguments() {
    }

    @Override
    public void initViews(View view) {

        imageView = view.findViewById(R.id.image);

        // DiskCacheStrategy.DATA caches the raw source data rather than transformed copies of it.
        Glide.with(this).load(R.raw.breath_check).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    @Override
    public void onStart() {
        // super.onStart first sets full width with content height; the setLayout below then
        // replaces that with full height.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null)
            return;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.dialog_breath_check;
    }
}
