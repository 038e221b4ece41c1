/*
 * Walks the app's start-up chain the way the launcher would. It resolves the launcher intent to an
 * activity, builds and runs that activity, then follows whatever activity it started next, until
 * an activity starts none or an intent resolves to nothing. A StandInMask in registration mode is
 * switched on first, so a scan can find it. At the end it prints the latest toast, the last screen
 * if it did not finish, and every visible non-empty text in that screen's view tree.
 */
package com.lge.puricarewearable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInMask;

/**
 * Starts the app the way a user does: the launcher's intent, then every screen the app opens, until one stays.
 * Prints that screen and its visible texts. Not part of the tests; run it with the README's start command.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        StandInMask mask = new StandInMask("C4:7C:8D:6A:12:34"); // a mask in range, ready to be registered
        mask.registrationMode = true;
        mask.switchOn();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity screen = null;
        // The loop ends when the previous activity started nothing, because getNextStartedActivity
        // returns null once its queue is empty.
        while (intent != null) {
            ResolveInfo target = application.getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                System.out.println("(no screen for " + intent + ")");
                break;
            }
            Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // An activity that finished during onCreate is not taken further through start, resume
            // and visible; it is still reported, marked as finished.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            shadowOf(Looper.getMainLooper()).idle();
            screen = controller.get();
            System.out.println("opened " + type.getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
            intent = shadowOf(application).getNextStartedActivity();
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (screen != null && !screen.isFinishing()) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView());
        }
    }

    /**
     * Works depth-first: a view that is not shown is skipped along with its whole subtree, since
     * isShown is false when the view or any ancestor is hidden.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
