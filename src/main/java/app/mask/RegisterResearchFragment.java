/*
 * Shows the research step of registration with three actions. Each action maps to an integer code
 * passed to the inherited callback: 6 for the guide, 0 for cancel and 1 for research.
 */
package app.mask;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.lge.puricarewearable.R;

public class RegisterResearchFragment extends BaseFragment implements View.OnClickListener {
	public LinearLayout guideLayout;
	public AppCompatButton cancelButton;
	public AppCompatButton researchButton;


	@Override
	public int getLayoutResId() {
		return R.layout.fragment_resister_research;
	}

	@Override
	public void initViews(View view) {
		// The guide target is a LinearLayout, not a button, but it shares this fragment's single
		// click handler.
		guideLayout = (LinearLayout) view.findViewById(R.id.btn_guide);
		guideLayout.setOnClickListener(this);

		cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		researchButton = (AppCompatButton) view.findViewById(R.id.btn_research);
		researchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		// Clicks are told apart by view id, and a view with any other id sends nothing.
		if (vid == R.id.btn_guide) {
			callback.onResult(6);
		} else if (vid == R.id.btn_cancel) {
			callback.onResult(0);
		} else if (vid == R.id.btn_research) {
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
