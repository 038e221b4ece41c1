/*
 * Shows one terms document chosen by the tos_type extra: 1 for service, 2 for GPS and 3 for
 * privacy. onCreate sets the matching title and fills TosDetailAdapter's items before attaching
 * the adapter to a vertical RecyclerView. Any other type leaves the title unset and the list
 * empty. Confirm returns RESULT_OK with the same tos_type so the caller can tell which document
 * was confirmed. Back finishes without setting a result.
 */
package com.lge.puricarewearable.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;

import app.adapter.TosDetailAdapter;
import app.locale.TosItem;
import app.ui.BaseActivity;

public class TosDetailActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatButton backButton;
    public AppCompatTextView titleText;
    public AppCompatButton confirmButton;

    public int tosType;

    public RecyclerView recyclerView;
    public TosDetailAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toa_detail);

        // A missing extra yields 0, which matches no branch below.
        tosType = getIntent().getIntExtra("tos_type", 0);

        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.appbar_title);
        if (tosType == 1) {
            titleText.setText(R.string.str_tos_service);
        } else if (tosType == 2) {
            titleText.setText(R.string.str_tos_gps);
        } else if (tosType == 3) {
            titleText.setText(R.string.str_tos_privacy);
        }

        adapter = new TosDetailAdapter();
        if (tosType == 1) {
            String[] titles = getResources().getStringArray(R.array.array_tos_service_desc_title);
            String[] descriptions = getResources().getStringArray(R.array.array_tos_service_desc);

            // Service terms get a title-only kind 0 item first, then one kind 1 item per title and
            // description pair.
            adapter.items.add(new TosItem(0, getString(R.string.str_tos_service_desc_title), ""));
            // Titles and descriptions are parallel arrays read at the same index; if descriptions
            // has fewer entries than titles, the loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < titles.length; i++) {
                adapter.items.add(new TosItem(1, titles[i], descriptions[i]));
            }
        } else if (tosType == 2) {
            // GPS terms have only one body item with an empty title.
            adapter.items.add(new TosItem(1, "", getString(R.string.str_tos_gps_desc)));
        } else if (tosType == 3) {
            adapter.items.add(new TosItem(0, getString(R.string.str_tos_privacy_desc_title), ""));
            adapter.items.add(new TosItem(1, "", getString(R.string.str_tos_privacy_desc)));
        }

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Items are added before setAdapter, so no change notification is needed.
        recyclerView.setAdapter(adapter);

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appbar_btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                Intent data = new Intent();
                data.putExtra("tos_type", tosType);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
