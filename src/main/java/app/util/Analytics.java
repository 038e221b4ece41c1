/*
 * Builds underscore-joined event strings that start with a fixed prefix and end with a timestamp.
 * It sends them to Firebase Analytics as the mask_event parameter of a single event named
 * mask_aos_event. A lazily created singleton takes its context from the application instance.
 * Every tracking method returns early when that context is null. Country and language changes both
 * go through trackChange, and FOTA failures are built and sent directly.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.puricarewearable.Application.Application;

import java.text.SimpleDateFormat;

public class Analytics {
    public static Analytics instance;

    /**
     * One millisecond timestamp is formatted either as 14 digits or as separate date and time
     * parts. Page views use the split form, and the other events use the full form.
     */
    public static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

    public Context context;

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static Analytics getInstance() {
        if (instance == null)
            instance = new Analytics();
        return instance;
    }

    public Analytics() {
        context = Application.instance;
    }

    public final void logEvent(String category) {
        Bundle bundle = new Bundle();
        bundle.putString("mask_event", category);
        FirebaseAnalytics.getInstance(context)
                .logEvent("mask_aos_event", bundle);
    }

    /**
     * Every event string starts with WMA_A_, and each caller appends its own fields after it.
     */
    public final StringBuilder newEventBuilder() {
        return new StringBuilder()
                .append("WMA")
                .append("_")
                .append("A")
                .append("_");
    }

    // Application
    public void logPageView(String pageName) {
        if (context == null) return;
        long timestamp = System.currentTimeMillis();
        // the event name is built but not sent
        StringBuilder eventBuilder = newEventBuilder()
                .append("app_page")
                .append("_")
                .append(pageName)
                .append("_")
                .append(dateFormat.format(timestamp))
                .append("_")
                .append(timeFormat.format(timestamp));
    }

    public void logDeviceCount(int count) {
        if (context == null) return;
        long timestamp = System.currentTimeMillis();
        // the event name is built but not sent
        StringBuilder eventBuilder = newEventBuilder()
                .append("device_cnt")
                .append("_")
                .append(count)
                .append("_")
                .append("_")
                .append(fullDateFormat.format(timestamp));
    }

    // Settings
    public void trackCountryChange(String oldValue, String newValue) {
        trackChange("country_change", oldValue, newValue);
    }

    public void trackLanguageChange(String oldValue, String newValue) {
        trackChange("language_change", oldValue, newValue);
    }

    /**
     * For example, trackCountryChange("KR", "US") gives WMA_A_country_change_KR_US_ followed by
     * the yyyyMMddHHmmss time. A null value is appended as the text null.
     */
    private void trackChange(String setting, String oldValue, String newValue) {
        if (context == null) return;
        long timestamp = System.currentTimeMillis();
        StringBuilder eventBuilder = newEventBuilder()
                .append(setting)
                .append("_")
                .append(oldValue) // 기존 값
                .append("_")
                .append(newValue) // 새 값
                .append("_")
                .append(fullDateFormat.format(timestamp));
        // The whole joined string becomes the single mask_event parameter value.
        logEvent(eventBuilder.toString());
    }

    // Error
    public void logFotaFailed(String reason) {
        if (context == null) return;
        long timestamp = System.currentTimeMillis();
        // A reason of E01 gives WMA_A_fota_failed_E01_ followed by the 14-digit timestamp.
        StringBuilder eventBuilder = newEventBuilder()
                .append("fota_failed")
                .append("_")
                .append(reason) // 실패 사유 코드
                .append("_")
                .append(fullDateFormat.format(timestamp));
        logEvent(eventBuilder.toString());
    }
}
