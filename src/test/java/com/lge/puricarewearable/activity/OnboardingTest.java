/*
 * Robolectric tests of the first-start flow: permissions, guide, registration, terms with their
 * detail pages, language choice, and the location dialog on the terms screen. Robolectric does not
 * pass results between activities built on their own, so each step is built from the intent its
 * opener started for a result, driven by clicks, and its result is handed back with receiveResult.
 * Steps are checked by their actions and request codes, by the dialogs they show, and by the
 * AppPreferences flags they leave set.
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

import app.dialog.MessageDialog;
import app.settings.AppPreferences;
import common.util.AppUtils;

/** A first start, step by step, to the home screen. */
public class OnboardingTest extends AppTestCase {
    private static final String MASK = "AA:BB:CC:DD:EE:01";

    /** The screen the activity opened for a result: checks its action and request code. */
    private static Intent opened(Activity from, String action, int requestCode) {
        // Each call takes the next queued intent off the list, so successive calls see successive
        // steps.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals("com.lge.puricarewearable.action." + action, next.intent.getAction());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** Hands a finished step's result back to the screen that opened it. */
    private static void feedBack(Activity to, Intent request, Activity step) {
        // The step must have called finish before its result code and intent are read.
        assertTrue(step.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
    }

    /**
     * Gives every permission the same result, like a system dialog answered once.
     */
    private static int[] results(String[] permissions, int result) {
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        return results;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartReachesHomeThroughEveryStep() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_begin).performClick();

        Intent request = opened(welcome, "PERMISSION", 202);
        // The step gets a copy of the request intent.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, new Intent(request)).setup().get();
        permission.findViewById(R.id.btn_confirm).performClick();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        // The permissions asked for must equal AppUtils' list, in the same order.
        assertEquals(java.util.Arrays.asList(AppUtils.getRequiredPermissions()), java.util.Arrays.asList(asked));
        // The grants go into the shadow first, so later permission checks agree with the reported
        // result.
        shadowOf(application).grantPermissions(asked);
        permission.onRequestPermissionsResult(202, asked, results(asked, PackageManager.PERMISSION_GRANTED));
        feedBack(welcome, request, permission);

        request = opened(welcome, "PURICAREINFO", 203);
        PuriCareInfoActivity guide = Robolectric.buildActivity(PuriCareInfoActivity.class, new Intent(request)).setup().get();
        guide.findViewById(R.id.btn_confirm).performClick();
        feedBack(welcome, request, guide);

        // the registration step's result, with the flag its success path sets
        request = opened(welcome, "RESISTER", 209);
        // commit() writes the flag at once, before the welcome screen handles the registration
        // result.
        AppPreferences.getInstance().prefs.edit().putBoolean("first_step_regist_device", true).commit();
        // The registration screen itself is skipped; its result carries the address that the home
        // intent must pass on.
        shadowOf(welcome).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("connected_device_address", MASK));

        request = opened(welcome, "TOS", 204);
        TosActivity terms = Robolectric.buildActivity(TosActivity.class, new Intent(request)).setup().get();
        // btn_0 agrees to every term, which lets confirm finish the terms screen.
        terms.findViewById(R.id.btn_0).performClick();
        terms.findViewById(R.id.btn_confirm).performClick();
        feedBack(welcome, request, terms);

        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals("com.lge.puricarewearable.action.INFO_HOME", home.getAction());
        assertEquals(MASK, home.getStringExtra("device_address"));
        assertTrue(welcome.isFinishing());
        // Each step leaves its flag set; the default of false makes a missing key fail, and the
        // step name labels the failed assert.
        for (String step : new String[]{"first_step_permission", "first_step_puricare_mask_guide", "first_step_agree_term"}) {
            assertTrue(step, AppPreferences.getInstance().prefs.getBoolean(step, false));
        }
    }

    private PermissionActivity askForPermissions() {
        // the phone's permission groups (Android 10+ declares these permissions without a group)
        PackageManager pm = application.getPackageManager();
        for (String name : AppUtils.getRequiredPermissions()) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            // Every required permission is registered under the UNDEFINED group.
            info.group = "android.permission-group.UNDEFINED";
            shadowOf(pm).addPermissionInfo(info);
        }
        // The two group labels, joined with ", ", are the names the go-to-settings message is
        // expected to list.
        for (String[] group : new String[][]{{"android.permission-group.NEARBY_DEVICES", "Nearby devices"},
                {"android.permission-group.LOCATION", "Location"}}) {
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = group[0];
            info.nonLocalizedLabel = group[1];
            shadowOf(pm).addPermissionGroupInfo(info);
        }
        Intent intent = new Intent("com.lge.puricarewearable.action.PERMISSION")
                .putExtra("EXTRA_PERMISSIONS", AppUtils.getRequiredPermissions());
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_confirm).performClick();
        return activity;
    }

    private void deny(PermissionActivity activity) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Denies every asked permission under request code 202, the same code the welcome flow
        // used.
        activity.onRequestPermissionsResult(202, asked, results(asked, PackageManager.PERMISSION_DENIED));
    }

    @Test
    public void deniedPermissionCanBeAskedAgainOrEndsTheStep() {
        PermissionActivity activity = askForPermissions();
        for (String name : AppUtils.getRequiredPermissions()) {
            // Rationale set to true for every permission is the Android signal that the request
            // may be shown again, and here the denial offers a retry.
            shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(name, true);
        }
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        deny(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(application.getString(R.string.permission_deny_popup_msg_retry),
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.btn_cancle).performClick(); // "retry"
        assertFalse(dialog.isShowing());
        // A retry sends a new permission request object rather than leaving the first one.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        deny(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // "exit"
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The default is true, so reading false means the step stored false.
        assertFalse(AppPreferences.getInstance().prefs.getBoolean("first_step_permission", true));
    }

    @Test
    public void permissionDeniedForGoodSendsToSettingsAndRechecksOnReturn() {
        PermissionActivity activity = askForPermissions();
        // With rationale left false, the denial dialog offers the app's settings page instead of a
        // retry.
        deny(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(application.getString(R.string.permission_deny_popup_msg_go_settings, "Nearby devices, Location"),
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's package.
        assertEquals("package:com.lge.puricarewearable", settings.getDataString());

        // Permissions granted while on the settings page are noticed on return even with
        // RESULT_CANCELED, and the step finishes with RESULT_OK.
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AppPreferences.getInstance().prefs.getBoolean("first_step_permission", false));
    }

    @Test
    public void chosenLanguageReachesTheScreensMadeAfterIt() {
        // The controller is kept so that after recreation get() returns the new instance.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        assertEquals("English", ((TextView) welcome.findViewById(R.id.btn_language)).getText().toString());
        welcome.findViewById(R.id.btn_language).performClick();
        Intent request = opened(welcome, "WELCOME_LANGUAGE", 301);

        WelcomeLanguageActivity language = Robolectric.buildActivity(WelcomeLanguageActivity.class, new Intent(request)).setup().get();
        RecyclerView list = language.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // Korean
        // Idling attaches the confirmation dialog's fragment.
        idle();
        MessageDialog dialog = (MessageDialog) language.getSupportFragmentManager().findFragmentByTag("msg_dialog");
        assertEquals(application.getString(R.string.str_dialog_language_change), dialog.messageView.getText().toString());
        dialog.okButton.performClick();
        feedBack(welcome, request, language);
        // Lets the welcome screen's recreation run.
        idle();

        WelcomeActivity recreated = controller.get();
        assertNotSame(welcome, recreated);
        assertEquals("ko", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Korean", ((TextView) recreated.findViewById(R.id.btn_language)).getText().toString());
        // A screen created after the change also uses Korean, so the choice is not limited to the
        // recreated screen.
        PuriCareInfoActivity next = Robolectric.buildActivity(PuriCareInfoActivity.class).create().get();
        assertEquals("ko", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private TosActivity openTerms() {
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        return Robolectric.buildActivity(TosActivity.class).setup().get();
    }

    @Test
    public void termsCanBeConfirmedOnceTheServiceTermsAreAgreed() {
        TosActivity terms = openTerms();
        terms.findViewById(R.id.btn_confirm).performClick();
        // Confirm without any agreement leaves the screen open.
        assertFalse(terms.isFinishing());

        // each row's page: its title, and its text in the last row (location and privacy first, service last)
        String[] serviceTexts = application.getResources().getStringArray(R.array.array_tos_service_desc);
        // Index 0 is null because row 0 is "agree all" and has no page.
        String[][] pages = {null, {application.getString(R.string.str_tos_service), serviceTexts[serviceTexts.length - 1]},
                {application.getString(R.string.str_tos_gps), application.getString(R.string.str_tos_gps_desc)},
                {application.getString(R.string.str_tos_privacy), application.getString(R.string.str_tos_privacy_desc)}};
        // Rows are visited as 3, 2, 1, and each detail request carries its row number as
        // "tos_type".
        for (int row : new int[]{3, 2, 1}) {
            terms.findViewById(new int[]{0, R.id.btn_1, R.id.btn_2, R.id.btn_3}[row]).performClick();
            Intent request = opened(terms, "TOS_DETAIL", 205);
            assertEquals(row, request.getIntExtra("tos_type", 0));
            TosDetailActivity detail = Robolectric.buildActivity(TosDetailActivity.class, new Intent(request)).setup().get();
            assertEquals(pages[row][0], ((TextView) detail.findViewById(R.id.appbar_title)).getText().toString());
            RecyclerView rows = detail.findViewById(R.id.recycler_view);
            // The last adapter position's view holds the text compared with pages[row][1].
            View last = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
            assertEquals(pages[row][1], ((TextView) last.findViewById(R.id.row_desc)).getText().toString());
            detail.findViewById(R.id.btn_confirm).performClick();
            feedBack(terms, request, detail);
        }

        // Taken before confirming, so the stored agreement date must be no earlier.
        long before = System.currentTimeMillis();
        terms.findViewById(R.id.btn_confirm).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(AppPreferences.getInstance().prefs.getBoolean("first_step_agree_term", false));
        assertTrue(AppPreferences.getInstance().prefs.getLong("first_step_agree_term_date", 0) >= before);
    }

    @Test
    public void agreeAllChecksOrClearsEveryRow() {
        TosActivity terms = openTerms();
        terms.findViewById(R.id.btn_0).performClick();
        // A second click on "agree all" clears every row, so confirm still does nothing.
        terms.findViewById(R.id.btn_0).performClick();
        terms.findViewById(R.id.btn_confirm).performClick();
        assertFalse(terms.isFinishing());

        terms.findViewById(R.id.btn_0).performClick();
        terms.findViewById(R.id.btn_1).performClick(); // an agreed row is un-agreed, and "all" with it
        // Clicking an agreed row's button does not open its page.
        assertNull(shadowOf(terms).getNextStartedActivity());
        terms.findViewById(R.id.btn_confirm).performClick();
        assertFalse(terms.isFinishing());
    }

    @Test
    public void leavingTheTermsGoesBackToWelcome() {
        TosActivity terms = openTerms();
        // Back first asks under the "confirm_dialog" tag, and OK leaves for the WELCOME action.
        terms.onBackPressed();
        idle();
        MessageDialog dialog = (MessageDialog) terms.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        assertEquals(application.getString(R.string.str_tos_cancel_msg), dialog.messageView.getText().toString());
        dialog.okButton.performClick();
        assertTrue(terms.isFinishing());
        assertEquals("com.lge.puricarewearable.action.WELCOME", shadowOf(terms).getNextStartedActivity().getAction());
    }

    @Test
    public void locationTurnedOffShowsTheGpsDialog() throws Exception {
        TosActivity screen = openTerms();
        // While location is on, no GPS dialog exists.
        assertNull(screen.gpsDialog);

        LocationManager locations = (LocationManager) application.getSystemService(LocationManager.class);
        // Both providers are turned off and PROVIDERS_CHANGED_ACTION is broadcast, as the system
        // does when location changes.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        application.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        Thread.sleep(300); // the provider changes are debounced on a computation thread
        idle();
        assertTrue(screen.gpsDialog.isShowing());
        assertEquals(application.getString(R.string.str_device_gps_content),
                ((TextView) screen.gpsDialog.findViewById(R.id.dialog_content)).getText().toString());

        // Turning GPS alone back on is enough for the dialog to be dismissed and its field
        // cleared.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        application.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        Thread.sleep(300);
        idle();
        assertNull(screen.gpsDialog);
    }
}
