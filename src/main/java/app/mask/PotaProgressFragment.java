/*
 * Holds the circular progress indicator and status text of the update screen. It only inflates the
 * layout and binds the views into public fields, and other code updates them.
 */
package app.mask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.lge.puricarewearable.R;

public class PotaProgressFragment extends Fragment {

	public static final int INITIAL_PROGRESS = 0;
	public int maxProgress = 100;
	public CircularProgressIndicator progressIndicator;
	public AppCompatTextView statusText;

	public PotaProgressFragment() {
	}

	public PotaProgressFragment(long maxProgress) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pota_progress, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		statusText = (AppCompatTextView) view.findViewById(R.id.pota_text);
		progressIndicator = (CircularProgressIndicator) view.findViewById(R.id.pota_progress);
		// Animation is turned off and the indicator's maximum is fixed at 100, so progress values
		// are read on a 0 to 100 scale.
		progressIndicator.setAnimationEnabled(false);
		progressIndicator.setMaxProgress(100.0);
	}

}
