/*
 * Walks through the settings area with Robolectric: the alarm toggles and their stored
 * preferences, the path from the home menu through settings to the language screen and back, the
 * ten-tap language switch, the policy rows with their detail screens, and the open-source notices.
 * Screens are launched with open. The intent one screen started for a result is checked by opened
 * and then used to launch the next screen, so each hop of the navigation is replayed by hand.
 * Results are passed back with receiveResult in reverse order, and screen text is compared by
 * flattening the view tree with shownText.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;
import com.lge.puricarewearable.Service.BleConnectionService;

import app.ble2.BleDevice;
import app.dialog.MenuDialog;
import app.dialog.MessageDialog;
import app.settings.AppPreferences;
import common.util.AppUtils;

/** The settings, language, policy and open-source screens. */
public class SettingsTest extends AppTestCase {
    /**
     * Address given to the registered mask and to the BleDevice built in the alarm test.
     */
    private static final String MASK = "AA:BB:CC:DD:EE:01";

    /**
     * Grants the required permissions before every launch, then runs setup on a copy of the
     * intent, so the caller's Intent object is not the one handed to the activity.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
    }

    private static Intent opened(Activity from, String action, int requestCode) {
        // Takes the next activity started for a result, so each call consumes one start; its
        // action must be the app's action prefix plus the given suffix, and its request code must
        // match. The returned intent is what the caller opens as the next screen.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals("com.lge.puricarewearable.action." + action, next.intent.getAction());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * Collects the text of every TextView under view, depth first in child order, each followed by
     * a newline; other views add nothing. A group holding TextViews "Title" and "Body" yields
     * "Title\nBody\n".
     */
    private static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void alarmTogglesAreKeptAndTheFilterOneIsReadByTheFilterNotification() {
        SettingsAlarmActivity alarm = open(SettingsAlarmActivity.class, new Intent());
        // Kept from the first instance and clicked again later to turn the filter alarm back on.
        View filter = alarm.findViewById(R.id.btn_filter);
        // All three toggles start selected; one click on each turns it off.
        int[] toggles = {R.id.btn_filter, R.id.btn_monitoring, R.id.btn_connected};
        for (int toggle : toggles) {
            assertTrue(alarm.findViewById(toggle).isSelected());
            alarm.findViewById(toggle).performClick();
        }
        assertFalse(AppPreferences.getInstance().prefs.getBoolean("notification_filter", true));
        // A fresh instance shows all three off, so the toggles are read back from storage.
        SettingsAlarmActivity reopened = open(SettingsAlarmActivity.class, new Intent());
        for (int toggle : toggles) {
            assertFalse(reopened.findViewById(toggle).isSelected());
        }

        // a mask whose filter had 100 units, reporting 5 left (item 0x355 = 5, padded)
        AppPreferences.getInstance().prefs.edit().putInt("last_filter_max", 100).commit();
        // Built directly from the adapter's remote device, with no screen, so reports can be fed
        // to it by hand.
        BleDevice mask = new BleDevice(application, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MASK), 0);
        byte[] report = {0, 1, 0x04, 0, 6, (byte) 0xD5, 0x45, 0, 0, 0, 0};
        mask.onDataChanged(report);
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        // With the filter alarm off, the low report posts no notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        filter.performClick();
        // The click turns the preference back on; the same report now posts one notification whose
        // text is the filter-empty message with the name prefix.
        assertTrue(AppPreferences.getInstance().prefs.getBoolean("notification_filter", false));
        mask.onDataChanged(report);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(application.getString(R.string.str_noti_filter_empty, application.getString(R.string.srt_name_pre)),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void languageChosenInSettingsReachesTheHomeScreen() {
        registerMask(MASK, "My mask");
        Intent homeIntent = new Intent("com.lge.puricarewearable.action.INFO_HOME").putExtra("device_address", MASK);
        InfoHomeActivity home = open(InfoHomeActivity.class, homeIntent);
        home.findViewById(R.id.btn_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MenuDialog menu = (MenuDialog) home.getSupportFragmentManager().findFragmentByTag("menu_dialog");
        // The menu's second button starts settings for a result with request code 215.
        menu.buttons[1].performClick();
        Intent settingsRequest = opened(home, "SETTINGS", 215);

        SettingsActivity settings = open(SettingsActivity.class, settingsRequest);
        assertEquals("1.91", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        settings.findViewById(R.id.btn_alarm).performClick();
        // The alarm row starts the ALARM screen; the language row then starts LANGUAGE for a
        // result with request code 201.
        assertEquals("com.lge.puricarewearable.action.ALARM", shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(R.id.btn_language).performClick();
        Intent languageRequest = opened(settings, "LANGUAGE", 201);

        LanguageActivity language = open(LanguageActivity.class, languageRequest);
        // Empties the queue of started services, so the later check sees only the start that
        // follows the language confirmation.
        while (shadowOf(application).getNextStartedService() != null) {
            // the home screen's own start of the BLE service
        }
        RecyclerView list = language.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Korean
        shadowOf(Looper.getMainLooper()).idle();
        ((MessageDialog) language.getSupportFragmentManager().findFragmentByTag("msg_dialog")).okButton.performClick();
        // Confirming the language dialog starts BleConnectionService.
        assertEquals(BleConnectionService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());

        // Results are handed back by hand: the language screen's result code reaches settings,
        // which finishes, and then the settings result code reaches home, which finishes and
        // starts a new home screen.
        shadowOf(settings).receiveResult(languageRequest, shadowOf(language).getResultCode(), null);
        assertTrue(settings.isFinishing());
        shadowOf(home).receiveResult(settingsRequest, shadowOf(settings).getResultCode(), null);
        assertTrue(home.isFinishing());
        InfoHomeActivity newHome = open(InfoHomeActivity.class, shadowOf(home).getNextStartedActivity());
        // The new home screen's configuration carries the chosen language.
        assertEquals("ko", newHome.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void titleTappedTenTimesSwitchesToKorean() {
        LanguageActivity language = open(LanguageActivity.class, new Intent());
        View title = language.findViewById(R.id.appbar_title);
        // Nine taps leave the screen open; the tenth finishes it with RESULT_OK and Korean stored
        // as the app language.
        for (int i = 0; i < 9; i++) {
            title.performClick();
        }
        assertFalse(language.isFinishing());
        title.performClick();
        assertTrue(language.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        assertEquals("ko", AppUtils.getLanguage(application));
    }

    @Test
    public void eachPolicyRowOpensItsText() {
        PolicyActivity policy = open(PolicyActivity.class, new Intent());
        // For each row, its title and description text; the terms row uses only the first entry of
        // its string array.
        String[][] expected = {
                {application.getString(R.string.str_menu_policy_1), application.getResources().getStringArray(R.array.array_tos_service_desc)[0]},
                {application.getString(R.string.str_menu_policy_2), application.getString(R.string.str_tos_gps_desc)},
                {application.getString(R.string.str_menu_policy_3), application.getString(R.string.str_tos_privacy_desc)}};
        for (int row = 0; row < 3; row++) {
            // Rows are found at run time by the id names btn_0, btn_1 and btn_2.
            policy.findViewById(application.getResources().getIdentifier("btn_" + row, "id", application.getPackageName())).performClick();
            Intent intent = shadowOf(policy).getNextStartedActivity();
            assertEquals("com.lge.puricarewearable.action.POLICY_DETAIL", intent.getAction());
            // The row index travels as policy_type; -1 is only the default for a missing extra.
            assertEquals(row, intent.getIntExtra("policy_type", -1));
            // The detail screen is opened from the very intent the row started, and its whole
            // visible text must hold both strings.
            String shown = shownText(open(PolicyDetailActivity.class, intent).getWindow().getDecorView());
            assertTrue(shown, shown.contains(expected[row][0]) && shown.contains(expected[row][1]));
        }
    }

    @Test
    public void openSourceOpensTheLicenceNotices() {
        // Resolving the action within the app's own package checks that the manifest maps it to
        // OpenSourceActivity.
        Intent intent = new Intent("com.lge.puricarewearable.action.OPEN_SOURCE").setPackage(application.getPackageName());
        ResolveInfo target = application.getPackageManager().resolveActivity(intent, 0);
        assertEquals(OpenSourceActivity.class.getName(), target.activityInfo.name);
        OpenSourceActivity screen = open(OpenSourceActivity.class, intent);
        String shown = shownText(screen.getWindow().getDecorView());
        // The visible text must contain the menu label and both licence lines.
        assertTrue(shown, shown.contains(application.getString(R.string.str_main_menu_4)) && shown.contains("Glide - Apache License 2.0")
                && shown.contains("Google Play services - Android Software Development Kit License"));
        // The app bar's back button finishes the screen.
        screen.findViewById(R.id.appbar_btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
