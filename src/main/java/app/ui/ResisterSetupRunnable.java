/*
 * Runnable that, when run, shows the registration screen's step at index 0.
 */
package app.ui;

import com.lge.puricarewearable.activity.ResisterActivity;

public class ResisterSetupRunnable implements Runnable {
    public final ResisterActivity activity;

    public ResisterSetupRunnable(ResisterActivity resisterActivity) {
        this.activity = resisterActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.showStep(0);
    }
}
