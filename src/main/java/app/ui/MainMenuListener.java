/*
 * Maps main-screen menu positions to screens: 0 opens the mask list, 1 opens settings for a
 * result, 2 the policy and 3 open source; any other position returns without starting anything.
 */
package app.ui;

import android.content.Intent;

import app.dialog.MenuDialog;

import com.lge.puricarewearable.activity.MainActivity;

public final class MainMenuListener implements MenuDialog.MenuItemListener {
    public final MainActivity activity;

    @Override // app.dialog.MenuDialog.MenuItemListener
    public final void onItemClick(int position) {
        Intent intent;
        if (position != 0) {
            if (position == 1) {
                Intent settingsIntent = new Intent("com.lge.puricarewearable.action.SETTINGS");
                settingsIntent.setPackage("com.lge.puricarewearable");
                // Request code 215 lets the main activity tell this result apart. The early return
                // skips the shared setPackage below, since this intent already sets its package.
                activity.startActivityForResult(settingsIntent, 215);
                return;
            }
            if (position != 2) {
                if (position != 3) {
                    return;
                }
                intent = new Intent("com.lge.puricarewearable.action.OPEN_SOURCE");
            } else {
                intent = new Intent("com.lge.puricarewearable.action.POLICY");
            }
        } else {
            intent = new Intent("com.lge.puricarewearable.action.MASK_LIST");
        }
        // Shared by positions 0, 2 and 3; it restricts the implicit action to this app's package.
        intent.setPackage("com.lge.puricarewearable");
        activity.startActivity(intent);
    }

    public MainMenuListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
