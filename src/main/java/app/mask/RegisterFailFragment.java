/*
 * Shows the failed step of registration. Its only action is the ready button, which reports result
 * 0 through the inherited callback.
 */
package app.mask;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.lge.puricarewearable.R;

public class RegisterFailFragment extends BaseFragment {
	public AppCompatButton readyButton;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_resister_fail;
	}

	@Override
	public void initViews(View view) {
		readyButton = (AppCompatButton) view.findViewById(R.id.btn_ready);
		readyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 0 is the same code that the cancel button of RegisterResearchFragment
				// sends.
				callback.onResult(0);
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void onPrepare(Bundle args) {
	}
}
