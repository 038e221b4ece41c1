/*
 * Fragment that lists found devices for registration in a RecyclerView, with a cancel button and a
 * rescan button. Its views and adapter are built in initViews, which BaseFragment calls once the
 * layout is inflated. Cancel switches the host ResisterActivity to loading and reports 0 through
 * the activity callback. Rescan empties the list and asks the activity to check Bluetooth again.
 */
package app.mask;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ResisterSelectAdapter;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.ResisterActivity;

public class ResisterSelectFragment extends BaseFragment implements View.OnClickListener, ResisterSelectAdapter.ResisterListener {
    public ResisterSelectAdapter adapter;
    public AppCompatButton cancelButton;
    public RecyclerView recyclerView;
    public AppCompatButton researchButton;

    @Override
    public void onClick(View view) {
        // Both buttons share this fragment as listener, so the view id picks the action.
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            ((ResisterActivity) getActivity()).setLoading(true);
            this.callback.onResult(0);
        } else if (id == R.id.btn_research) {
            // The old results are cleared before the new scan, so devices that are no longer seen
            // drop off the list.
            this.adapter.devices.clear();
            // A full data-set refresh is needed because the whole list changed at once.
            this.adapter.notifyDataSetChanged();
            ((ResisterActivity) getActivity()).checkBluetooth();
        }
    }

    @Override
    public void onPrepare(Bundle bundle) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_resister_select;
    }

    @Override
    public void initViews(View view) {
        // The adapter gets this fragment as its ResisterListener, and it exists only after
        // initViews has run.
        this.adapter = new ResisterSelectAdapter(this);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setAdapter(this.adapter);
        this.cancelButton = (AppCompatButton) view.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);
        this.researchButton = (AppCompatButton) view.findViewById(R.id.btn_research);
        this.researchButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }
}
