/*
 * Displays one policy chosen by the integer policy_type extra. It sets the app bar title, fills a
 * TosDetailAdapter list with TosItem entries and shows them in a vertical RecyclerView. Type 0
 * adds a header plus one entry per title and content pair from two string arrays. Type 1 adds a
 * single content entry. Type 2 adds a header and a content entry. Any other value leaves the title
 * as the layout sets it and the list empty.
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

import app.ui.BaseActivity;
import app.adapter.TosDetailAdapter;
import app.locale.TosItem;

public class PolicyDetailActivity extends BaseActivity implements View.OnClickListener {

    public AppCompatButton backButton;
    public AppCompatTextView titleView;
    public RecyclerView recyclerView;
    public TosDetailAdapter policyAdapter;

    public int policyType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_detail);

        final Intent intentCurrent = getIntent();
        // When the extra is missing, the value defaults to 0, so the screen shows the service
        // terms.
        policyType = intentCurrent.getIntExtra("policy_type", 0);

        backButton = (AppCompatButton) findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);

        titleView = (AppCompatTextView) findViewById(R.id.appbar_title);
        if (policyType == 0) {
            titleView.setText(R.string.str_menu_policy_1);
        } else if (policyType == 1) {
            titleView.setText(R.string.str_menu_policy_2);
        } else if (policyType == 2) {
            titleView.setText(R.string.str_menu_policy_3);
        }
        // Items are added to the adapter's list before setAdapter runs, so the RecyclerView reads
        // the full list when it attaches.
        policyAdapter = new TosDetailAdapter();
        if (policyType == 0) { // Service Terms
            String[] title = getResources().getStringArray(R.array.array_tos_service_desc_title);
            String[] content = getResources().getStringArray(R.array.array_tos_service_desc);
            // Items with first argument 0 carry only a title here, and items with 1 carry content
            // and optionally a title.
            policyAdapter.items.add(new TosItem(0, getString(R.string.str_tos_service_desc_title), ""));
            // The loop runs over title's length and reads content at the same index, so content
            // needs at least as many entries as title. With 3 titles, the list ends with 4 items.
            for (int i = 0; i < title.length; i++) {
                policyAdapter.items.add(new TosItem(1, title[i], content[i]));
            }
        } else if (policyType == 1) { // Location Service Terms
            policyAdapter.items.add(new TosItem(1, "", getString(R.string.str_tos_gps_desc)));
        } else if (policyType == 2) { // Privacy Service Terms
            policyAdapter.items.add(new TosItem(0, getString(R.string.str_tos_privacy_desc_title), ""));
            policyAdapter.items.add(new TosItem(1, "", getString(R.string.str_tos_privacy_desc)));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(policyAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appbar_btn_back:
                 finish();
                break;
        }

    }
}
