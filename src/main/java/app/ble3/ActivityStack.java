/*
 * Keeps one shared list of activities behind a lazily created singleton, and finishes every listed
 * activity on request.
 */
package app.ble3;

import android.app.Activity;

import app.util.Logger;

import java.util.ArrayList;

public class ActivityStack {

    public static volatile ActivityStack instance;

    /**
     * Double-checked locking: the second null check, made under the lock, stops two racing threads
     * from each creating an instance.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public final ArrayList<Activity> activities = new ArrayList<>();

    public void finishAll() {
        int len = activities.size();
        Logger.log("DebugActivity","activity length : "+len);
        // Walks backwards, so the last added activity finishes first.
        for(int i= len-1; i>=0; i--){
            activities.get(i).finish();
        }
    }
}
