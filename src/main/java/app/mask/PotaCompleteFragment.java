/*
 * Shows the success screen of an update and, on confirm, detaches the host FirmwareUpdateActivity
 * from the device and closes it with RESULT_OK. It only works when attached to that activity,
 * because the click handler casts getActivity() and reads the activity's fields directly.
 */
package app.mask;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.ble2.BleDevice;
import app.util.Logger;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.FirmwareUpdateActivity;

public class PotaCompleteFragment extends Fragment implements View.OnClickListener {
	public AppCompatButton confirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pota_complete, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		confirmButton = (AppCompatButton) view.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_confirm) {
			FirmwareUpdateActivity activity = (FirmwareUpdateActivity) getActivity();
			// The listener is cleared and setRunning(true) is called only when both the controller
			// and its listener exist.
			if (activity.controller != null && activity.controller.firmwareListener != null) {
				activity.controller.firmwareListener = null;
				activity.controller.setRunning(true);
			}

			Logger.log(activity.device.tag, "removeBleRxListener");
			// The activity leaves the shared static listener list before it finishes, so it gets
			// no more device events.
			BleDevice.listeners.remove(activity);
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
