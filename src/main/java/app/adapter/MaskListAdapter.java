/*
 * Shows the registered devices as a list of rows, followed by one extra row that starts device
 * registration. Tapping a device row starts an activity and passes it that device. The device list
 * and the selected device's address are public fields that callers set. Row backgrounds are chosen
 * so that the device rows together look like one rounded card. Both holders keep the listener, and
 * their click handlers cast it to the list activity. They then read the activity's adapter list
 * and start the intent, and they do nothing when the listener is null.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.MaskListActivity;

import app.data.model.Device;

import java.util.ArrayList;

/**
 * 마스크 사용 목록 RecyclerView Adapter 객체
 */
public class MaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handed to every holder that is created. The click handlers cast it to the list activity, so
     * it is expected to be the activity that hosts this list.
     */
    public final MaskListListener listener;
    /**
     * Device rows take positions 0 to size-1, and the add row always comes right after them.
     */
    public ArrayList<Device> devices = new ArrayList<>();
    /**
     * Address of the device whose row shows the selected icon. Null or empty means no row is
     * selected.
     */
    public String selectedAddress;

    public class MaskItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MaskListListener listener;

        public RelativeLayout rowBackground;
        public AppCompatImageView rowImage;
        public AppCompatTextView rowText;

        public MaskItemHolder(View rowView, MaskListListener listener) {
            super(rowView);
            this.listener = listener;
            rowView.setOnClickListener(this);

            rowBackground = rowView.findViewById(R.id.row_bg);
            rowImage = rowView.findViewById(R.id.row_image);
            rowText = rowView.findViewById(R.id.row_text);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at click time, so it matches the row's current place. It
                // then indexes the activity's adapter list, not a value bound earlier.
                int position = getAdapterPosition();
                MaskListActivity activity = (MaskListActivity) listener;
                Intent intent = new Intent("com.lge.puricarewearable.action.MASK_INFO");
                intent.putExtra("type", 1);
                intent.putExtra("device_bean", activity.adapter.devices.get(position));
                intent.setPackage("com.lge.puricarewearable");
                activity.startActivity(intent);
            }
        }
    }

    public class AddRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MaskListListener listener;

        public AddRowHolder(View rowView, MaskListListener listener) {
            super(rowView);
            this.listener = listener;
            rowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                MaskListActivity activity = (MaskListActivity) listener;
                Intent intent = new Intent("com.lge.puricarewearable.action.RESISTER");
                intent.putExtra("main_page", true);
                intent.setPackage("com.lge.puricarewearable");
                activity.startActivity(intent);
            }
        }

    }

    public MaskListAdapter(MaskListListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One slot more than the devices, for the add row. For example, 3 devices give 4 items,
        // and an empty list gives 1, which is the add row alone.
        return devices.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 devices, positions 0 to 2 return 0 and position 3 returns 1. With no devices, the
        // only position, 0, returns 1.
        if (devices.size() > 0) {

            if (devices.size() == position) {
                return 1;
            }

            return 0;
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 inflates a device row and 1 inflates the add row. These are the values getItemViewType
        // returns.
        if (viewType == 0) {

            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mask_list_row, parent, false);
            return new MaskItemHolder(rowView, listener);

        } else if (viewType == 1) {

            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_mask_list_add_row, parent, false);
            return new AddRowHolder(rowView, listener);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MaskItemHolder) {
            // One device gets all corners rounded. Otherwise the first row gets rounded top
            // corners, the last row gets rounded bottom corners, and the rows between are square.
            // With 3 devices, position 0 is top-rounded, 1 is square and 2 is bottom-rounded.
            if (devices.size() == 1) {
                ((MaskItemHolder) holder).rowBackground.setBackgroundResource(R.drawable.bg_radius_16_color_fff);
            } else if (position == 0) {
                ((MaskItemHolder) holder).rowBackground.setBackgroundResource(R.drawable.bg_radius_top_16_color_fff);
            } else if (position == devices.size() - 1) {
                ((MaskItemHolder) holder).rowBackground.setBackgroundResource(R.drawable.bg_bottom_radius_16_color_fff);
            } else {
                ((MaskItemHolder) holder).rowBackground.setBackgroundResource(R.drawable.bg_rect_color_fff);
            }

            Device device = devices.get(position);
            ((MaskItemHolder) holder).rowText.setText(device.nickname);

            // unselected icon
            ((MaskItemHolder) holder).rowImage.setBackgroundResource(2131231001);
            // The unselected icon is set on every bind, so a reused holder that last showed the
            // selected icon is reset. The selected icon replaces it only when the address matches
            // this device.
            if (selectedAddress != null && selectedAddress.length() > 0) {
                if (selectedAddress.equals(device.address)) {
                    // selected icon
                    ((MaskItemHolder) holder).rowImage.setBackgroundResource(2131231002);
                }
            }

        } else if (holder instanceof AddRowHolder) {
            // DO NOTHING !!!
        }
    }

    /**
     * Has no methods; the holders use it only to reach the activity through a cast.
     */
    public interface MaskListListener {

    }
}
