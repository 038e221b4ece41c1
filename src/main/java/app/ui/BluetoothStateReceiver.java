/*
 * Listens for Bluetooth adapter state broadcasts on behalf of InfoHomeActivity, which registers
 * it, and writes to that activity's public rootView directly.
 */
package app.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lge.puricarewearable.activity.InfoHomeActivity;

/**
 * 블루투스가 켜지면 안내 뷰를 숨기고 수신 해제
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    public final InfoHomeActivity activity;

    public BluetoothStateReceiver(InfoHomeActivity activity) { this.activity = activity; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a default of -1, a broadcast without EXTRA_STATE never matches. Intermediate states
        // such as turning on are ignored.
        if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
            // 블루투스 on 일 때
            activity.rootView.setVisibility(View.GONE);
            // Unregistering inside onReceive makes this one-shot, so later state changes are not
            // seen.
            activity.unregisterReceiver(this);
        }
    }

}
