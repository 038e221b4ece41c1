/*
 * Lists the registered devices in a vertical RecyclerView. onCreate fills the adapter with all
 * devices from DeviceDatabase and sets the latest address as the selected one.
 */
package com.lge.puricarewearable.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;

import app.adapter.MaskListAdapter;
import app.database.DeviceDatabase;
import app.ui.BaseActivity;

/**
 * 등록된 마스크 목록 화면 (action MASK_LIST)
 */
public class MaskListActivity extends BaseActivity implements View.OnClickListener, MaskListAdapter.MaskListListener {

    public AppCompatButton backButton;
    public RecyclerView recyclerView;
    public MaskListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_list);

        backButton = (AppCompatButton) findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);

        // The adapter gets both the device list and the selected address before it is attached to
        // the RecyclerView below.
        DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(this);
        adapter = new MaskListAdapter(this);
        adapter.devices = deviceDatabase.getDevices();
        adapter.selectedAddress = deviceDatabase.getLatestAddress();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Vertical and not reversed, so the first device in the list is at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, so no other id is
        // handled.
        if (v.getId() == R.id.appbar_btn_back) {
            finish();
        }
    }
}
