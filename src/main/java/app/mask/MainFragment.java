/*
 * Drives the main screen: an animated background loaded with Glide, buttons that open the detail
 * and breath-check screens for the latest stored device address, and a control panel. The panel's
 * fan and mic seek bars show labels taken from string arrays. onCreate loads the arrays,
 * onViewCreated binds the views and shows the first label of each, and onClick swaps the control
 * button for the open panel and back. onAttach takes the hosting activity as the Callback when it
 * implements that interface.
 */
package app.mask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.database.DeviceDatabase;
import app.util.Logger;

import com.lge.puricarewearable.R;

public class MainFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public AppCompatImageView backgroundImage;
    /**
     * Stays null when the hosting activity does not implement Callback, because onAttach logs the
     * failed cast and goes on.
     */
    public Callback callback;
    public LinearLayout breathBgLayout;
    public AppCompatTextView breathTitleText;
    public AppCompatTextView breathAmountText;
    public AppCompatTextView unitText;
    public AppCompatTextView dateText;
    public AppCompatButton detailButton;
    public RelativeLayout breathCheckLayout;
    public RelativeLayout controlButton;
    public AppCompatImageView breathImage;
    public AppCompatTextView breathText;
    public AppCompatTextView fanText;
    public AppCompatImageView controlImage;
    public AppCompatTextView micText;
    public LinearLayout controlLayout;

    public AppCompatSeekBar fanSeekBar;
    public AppCompatSeekBar micSeekBar;
    public AppCompatTextView fanValueText;
    public AppCompatTextView micValueText;
    public AppCompatImageButton closeButton;
    public NestedScrollView scrollView;

    /**
     * Indexed directly by seek bar progress, so each bar's maximum must be less than its array's
     * length or the lookup throws.
     */
    public String[] fanValues;
    public String[] micValues;

    public int scrollY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate because it runs before onViewCreated, which reads index 0 of both
        // arrays.
        fanValues = getResources().getStringArray(R.array.array_fan_value);
        micValues = getResources().getStringArray(R.array.array_mic_value);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        backgroundImage = view.findViewById(R.id.image_bg);
        // DiskCacheStrategy.DATA keeps the unmodified source data in Glide's disk cache.
        Glide.with(this).load(R.raw.breathmov).diskCacheStrategy(DiskCacheStrategy.DATA).into(backgroundImage);

        breathBgLayout = view.findViewById(R.id.image_bg_breath);
        breathTitleText = view.findViewById(R.id.tv_breath_title);
        breathAmountText = view.findViewById(R.id.tv_breath_mount);
        unitText = view.findViewById(R.id.tv_unit);
        dateText = view.findViewById(R.id.tv_date);
        detailButton = view.findViewById(R.id.btn_detail);
        detailButton.setOnClickListener(this);
        breathCheckLayout = view.findViewById(R.id.btn_breath_check);
        breathCheckLayout.setOnClickListener(this);
        controlButton = view.findViewById(R.id.btn_control);
        controlButton.setOnClickListener(this);
        breathImage = view.findViewById(R.id.image_breath);
        breathText = view.findViewById(R.id.tv_breath);
        fanText = view.findViewById(R.id.tv_fan);
        controlImage = view.findViewById(R.id.image_control);
        micText = view.findViewById(R.id.tv_mic);
        controlLayout = view.findViewById(R.id.layout_control);
        fanValueText = view.findViewById(R.id.tv_fan_value);
        fanValueText.setText(fanValues[0]);
        fanSeekBar = view.findViewById(R.id.seekbar_fan);
        fanSeekBar.setOnSeekBarChangeListener(this);
        micValueText = view.findViewById(R.id.tv_mic_value);
        micValueText.setText(micValues[0]);
        micSeekBar = view.findViewById(R.id.seekbar_mic);
        micSeekBar.setOnSeekBarChangeListener(this);
        closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        scrollView = view.findViewById(R.id.scroll_view);
        // The listener is built with this fragment and receives every scroll change of the page.
        scrollView.setOnScrollChangeListener(new ScrollDragListener(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast throws for activities that do not implement Callback; the exception is only
            // logged, so callback keeps its earlier value.
            callback = (Callback) getActivity();
        } catch (ClassCastException e) {
            Logger.log("PuriCareMask", "Fragment ClassCastException ignore");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekbar_fan) {
            fanValueText.setText(fanValues[progress]);
        } else if (seekBar.getId() == R.id.seekbar_mic) {
            micValueText.setText(micValues[progress]);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_detail:
                // The intent is limited to this app's package and carries the latest address from
                // DeviceDatabase under "device_address"; the breath-check intent below does the
                // same.
                Intent detailIntent = new Intent("com.lge.puricarewearable.action.MAIN_DETAIL");
                detailIntent.setPackage("com.lge.puricarewearable");
                detailIntent.putExtra("device_address", DeviceDatabase.getInstance(getContext()).getLatestAddress());
                startActivity(detailIntent);
                break;
            case R.id.btn_breath_check:
                Intent breathCheckIntent = new Intent("com.lge.puricarewearable.action.BREATH_CHECK");
                breathCheckIntent.setPackage("com.lge.puricarewearable");
                breathCheckIntent.putExtra("device_address", DeviceDatabase.getInstance(getContext()).getLatestAddress());
                startActivity(breathCheckIntent);
                break;
            case R.id.btn_control:
                // Opening hides the control button and shows the panel and close button; closing
                // reverses all three.
                controlButton.setVisibility(View.GONE);
                controlLayout.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                // ScrollToEndTask is posted 100 ms later instead of run now, after the visibility
                // changes have had time to be laid out; new Handler() uses the calling thread's
                // looper, which is the main thread in a click handler.
                new Handler().postDelayed(new ScrollToEndTask(this), 100);
                break;
            case R.id.btn_close:
                controlButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Implemented by the hosting activity, which receives events as a varargs Object array.
     */
    public interface Callback {
        void onEvent(Object... args);
    }
}
