/*
 * Lists scanned mask devices during registration and starts a Bluetooth connection when one is
 * tapped. Each row holder handles its own click. It reads the chosen device from the owning
 * fragment's adapter and takes over the hosting activity's connector, handler and loading state to
 * begin the register flow. The listener passed in must be that fragment, because the click handler
 * casts it.
 */
package app.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.ResisterActivity;

import app.ble2.BleDevice;
import app.device.model.DeviceInfo;
import app.device.model.DeviceInfoByAddress;
import app.mask.ResisterSelectFragment;

import java.util.ArrayList;

/**
 * 마스크 검색된 장치 목록 RecyclerView Adapter 객체
 */
public class ResisterSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled from outside; each entry's displayName becomes one row title.
     */
    public ArrayList<DeviceInfoByAddress> devices = new ArrayList<>();
    public final ResisterListener listener;

    public class DeviceRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ResisterListener listener;

        public AppCompatTextView titleText;

        public DeviceRowHolder(View rowView, ResisterListener listener) {
            super(rowView);
            this.listener = listener;
            rowView.setOnClickListener(this);

            titleText = rowView.findViewById(R.id.row_text);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // The row may have been removed or be waiting for a layout pass, so it has no
                // valid index to read.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Throws ClassCastException if the listener is any other ResisterListener
                // implementation.
                ResisterSelectFragment fragment = (ResisterSelectFragment) listener;
                DeviceInfo info = fragment.adapter.devices.get(position);
                ResisterActivity activity = (ResisterActivity) fragment.getActivity();
                activity.setLoading(true);
                activity.showStep(2);

                // release the previously selected device before connecting a new one
                BleDevice previous = activity.connector;
                // Disconnects the earlier device first so only one connector belongs to the
                // activity at a time.
                if (previous != null) {
                    previous.disconnect();
                    activity.connector = null;
                }
                activity.connector = new BleDevice(activity.appContext, info.bluetoothDevice, 0);
                Log.d(ResisterActivity.TAG, "getDeviceAddress - " + activity.connector.address + "  : " + activity.connector.deviceName);

                BleDevice bleDevice = activity.connector;
                // The register flag is set on the new device before connect is called.
                bleDevice.registerMode = true;
                bleDevice.connect(activity.connectionListener, false);
                // Schedules the activity's failure task to run 3 seconds later, which serves as a
                // timeout for the register attempt.
                activity.handler.postDelayed(activity.registerFailTask, 3000L);
                activity.cancelled = true;
            }
        }
    }

    public ResisterSelectAdapter(ResisterListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_resister_select_row, parent, false);
        return new DeviceRowHolder(rowView, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceRowHolder) {

            DeviceInfoByAddress bean = devices.get(position);
            ((DeviceRowHolder) holder).titleText.setText(bean.displayName);
        }
    }

    /**
     * Has no methods; it only serves as the type passed to the adapter and its holders.
     */
    public interface ResisterListener {

    }
}
