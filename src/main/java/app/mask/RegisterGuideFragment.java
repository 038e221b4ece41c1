/*
 * Shows the registration guide layout only. It binds no views, loads no data and sends no result
 * through the callback.
 */
package app.mask;

import android.os.Bundle;
import android.view.View;

import com.lge.puricarewearable.R;

public class RegisterGuideFragment extends BaseFragment {
	@Override
	public int getLayoutResId() {
		return R.layout.fragment_resister_guide;
	}

	@Override
	public void initViews(View view) {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onPrepare(Bundle args) {
	}
}
