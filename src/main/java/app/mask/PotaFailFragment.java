/*
 * Shows the failure screen of an update and, on retry, restarts the update through the host
 * FirmwareUpdateActivity, whose fields and methods it drives directly. A stored preference chooses
 * between a forced DFU restart and rebuilding the normal process queue.
 */
package app.mask;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.ble2.BleDevice;
import app.settings.AppPreferences;
import app.util.Logger;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.FirmwareUpdateActivity;

public class PotaFailFragment extends Fragment implements View.OnClickListener {
	public AppCompatButton retryButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pota_fail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		retryButton = (AppCompatButton) view.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == R.id.btn_retry) {
			FirmwareUpdateActivity activity = (FirmwareUpdateActivity) getActivity();

			// retryCount grows only when the device is still connected at the moment of the click.
			if (activity.device.isConnected()) {
				activity.retryCount++;
			}

			if (AppPreferences.getInstance().isNeedBleRecover()) {
				// On the recovery path the activity leaves the shared listener list, progressCount
				// restarts at zero and a progress message with 60 is sent.
				activity.startForceDfu(false);
				Logger.log(activity.device.tag, "removeBleRxListener");
				BleDevice.listeners.remove(activity);
				activity.showProgressFragment();
				activity.progressCount = 0;
				activity.sendProgressMessage(60);
			} else {
				activity.showProgressFragment();
				activity.resetState();
				// On the normal path the controller is read again from the device's gattItem. When
				// it exists, it gets the activity's command listener before the queue is rebuilt
				// and progressMax is sent.
				activity.controller = activity.device.gattItem;
				if (activity.controller != null) {
					activity.controller.setFirmwareListener(activity.commandListener);
				}

				activity.buildProcessQueue();
				activity.sendProgressMessage(activity.progressMax);
			}
		}
	}

}
