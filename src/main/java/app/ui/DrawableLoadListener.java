/*
 * Glide request listener that makes animated GIFs play only once; the activity argument is
 * accepted but never stored. Both callbacks return false, so Glide still handles failures and puts
 * the resource into the target itself.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import com.lge.puricarewearable.activity.MainDetailHistoryActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 이미지 로드 리스너
 */
public class DrawableLoadListener implements RequestListener<Drawable> {

    public DrawableLoadListener(MainDetailHistoryActivity activity) {
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (resource instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) resource;
            // A loop count of 1 makes the GIF play through once instead of repeating.
            gifDrawable.setLoopCount(1);
        }
        return false;
    }

}
