/*
 * Rx consumer that ignores the emitted value and logs the class of each tracked activity while
 * checking whether an InfoHomeActivity is among them. It then opens the info home screen for its
 * stored address.
 */
package app.ui;

import app.ble3.ActivityStack;
import app.util.Logger;

import com.lge.puricarewearable.activity.SplashActivity;

import io.reactivex.functions.Consumer;

public final class SplashNavigationListener implements Consumer<Long> {
    public final SplashActivity activity;
    public final String address;
    public final int code;

    @Override
    public final void accept(Long value) {
        ActivityStack activityStack = ActivityStack.getInstance();
        int size = activityStack.activities.size();
        boolean found = false;
        for (int i = 0; i < size; i++) {
            Logger.debug("ActivityController", "activityList.get(i).getLocalClassName() : " + activityStack.activities.get(i).getClass().getName());
            // Compares fully qualified class names, and the loop stops logging at the first match.
            if (activityStack.activities.get(i).getClass().getName().equals("com.lge.puricarewearable.activity.InfoHomeActivity")) {
                found = true;
                break;
            }
        }
        if (!found) {
            this.activity.openInfoHome(this.address);
        } else {
            this.activity.openInfoHome(this.address);
        }
    }

    public SplashNavigationListener(SplashActivity splashActivity, String address, int code) {
        this.activity = splashActivity;
        this.address = address;
        this.code = code;
    }
}
