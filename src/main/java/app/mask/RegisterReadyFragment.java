/*
 * Shows the ready step of registration and reports result 1 through the inherited callback when
 * confirm is tapped.
 */
package app.mask;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.lge.puricarewearable.R;

public class RegisterReadyFragment extends BaseFragment implements View.OnClickListener {
	public AppCompatButton confirmButton;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_resister_ready;
	}

	@Override
	public void initViews(View view) {
		confirmButton = (AppCompatButton) view.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == R.id.btn_confirm) {
			// Result 1 matches the code that RegisterResearchFragment sends from its research
			// button.
			callback.onResult(1);
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onPrepare(Bundle args) {
	}
}
