/*
 * Shows a vertical list of languages from LanguageAdapter and applies a chosen language and
 * country through applyLanguage. That method logs the old and new values to Analytics, saves them
 * in both the default preferences and the "app_data" preferences, starts the BLE service when
 * devices are registered, and closes the screen with RESULT_OK. Tapping the title ten times
 * applies Korean directly.
 */
package com.lge.puricarewearable.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Service.BleConnectionService;

import app.adapter.LanguageAdapter;
import app.ble2.DeviceRegistry;
import app.ui.BaseActivity;
import app.util.Analytics;
import common.util.AppUtils;

public class LanguageActivity extends BaseActivity implements LanguageAdapter.LanguageSelectionListener, View.OnClickListener {

    public LanguageAdapter adapter;
    public RecyclerView recyclerView;
    public AppCompatButton backButton;
    public AppCompatTextView titleView;

    /**
     * Counts title taps for this instance only; it is never reset.
     */
    public int clickCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language);

        // 상단 백버튼
        backButton = findViewById(R.id.appbar_btn_back);
        backButton.setOnClickListener(this);

        // 타이틀
        titleView = findViewById(R.id.appbar_title);
        titleView.setText(getResources().getString(R.string.str_menu_settings_languages));

        // 타이틀을 10번 누르면 한국어로 설정
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // Using >= means the tenth tap triggers Korean; applyLanguage then finishes the
                // screen.
                if (clickCount >= 10) {
                    // 언어 설정
                    applyLanguage("ko", "KR");
                }
            }
        });

        // The activity is passed for both arguments, since it implements LanguageSelectionListener
        // as well as being a Context.
        adapter = new LanguageAdapter(this, this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        Analytics.getInstance().logPageView("01.01.01.00.00.00");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so the list redraws under the new configuration.
        adapter.notifyDataSetChanged();
    }

    public final void applyLanguage(String language, String country) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 기존 값 가져오기
        String oldCountry = sharedPreferences.getString("country_key", ""); // 기존 값
        Analytics.getInstance().trackCountryChange( oldCountry,country);

        String oldLanguage = sharedPreferences.getString("language_key", ""); // 기존 값
        Analytics.getInstance().trackLanguageChange( oldLanguage,language);

        // Each edit is committed synchronously, so the values are on disk before the screen
        // closes.
        sharedPreferences.edit().putString("language_key", language).commit();
        sharedPreferences.edit().putString("country_key", country).commit();
        // The same two keys are also kept in the private "app_data" file, so both stores hold the
        // same language and country.
        SharedPreferences spf = getSharedPreferences("app_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("language_key", language);
        editor.putString("country_key", country);
        editor.commit();

        AppUtils.wrapContext(this, language);
        Context context = getApplicationContext();
        DeviceRegistry manager = DeviceRegistry.getInstance(context);
        // The BLE service is started only when at least one device is registered.
        if (manager.hasDevices()) {
            BleConnectionService.startBleService(context);
        }

        // 결과를 설정하고 화면 종료
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button is the only view handled here; other ids are ignored.
            case R.id.appbar_btn_back:
                finish();
                break;
        }
    }
}
