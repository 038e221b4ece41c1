package app.ui;

import app.ble3.ActivityStack;
import app.util.Logger;

import com.lge.puricarewearable.activity.SplashActivity;

import g.a.i.b_2;

public final class SplashNavigationListener implements b_2 {
    public final SplashActivity activity;
    public final String address;
    public final int code;

    @Override
    public final void a(Object value) {
        ActivityStack activityStack = ActivityStack.getInstance();
        int size = activityStack.activities.size();
        int found = 0;
        for (int i = 0; i < size; i++) {
            Logger.debug("ActivityController", "activityList.get(i).getLocalClassName() : " + activityStack.activities.get(i).getClass().getName());
            if (activityStack.activities.get(i).getClass().getName().equals("com.lge.puricarewearable.activity.InfoHomeActivity")) {
                found = 1;
                break;
            }
        }
        if (found == 0) {
            this.activity.launchHome(this.address);
        } else {
            this.activity.resumeHome(this.code, this.address);
        }
    }

    public SplashNavigationListener(SplashActivity splashActivity, String address, int code) {
        this.activity = splashActivity;
        this.address = address;
        this.code = code;
    }
}
