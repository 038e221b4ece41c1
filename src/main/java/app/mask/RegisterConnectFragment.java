/*
 * Shows the connect step of registration as an image loaded from a raw resource. It sends no
 * result and holds no data.
 */
package app.mask;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lge.puricarewearable.R;

public class RegisterConnectFragment extends BaseFragment {
	public AppCompatImageView blueImage;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_resister_connect;
	}

	@Override
	public void initViews(View view) {
		blueImage = (AppCompatImageView) view.findViewById(R.id.image_blue);
		// Glide loads the raw resource into the image view and, with DiskCacheStrategy.DATA,
		// caches the retrieved source data on disk rather than transformed results.
		Glide
				.with(this)
				.load(R.raw.bluetooth)
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.into(blueImage);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onPrepare(Bundle args) {
	}
}
