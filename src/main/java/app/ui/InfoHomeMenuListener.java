/*
 * Maps info-home menu positions to screens: 0 opens mask info for the device on the visible page,
 * 1 opens settings, 2 the policy and 3 open source; any other position does nothing.
 */
package app.ui;

import android.content.Intent;

import app.database.DeviceDatabase;
import app.dialog.MenuDialog;
import app.mask.MaskFragment;

import com.lge.puricarewearable.activity.InfoHomeActivity;

public final class InfoHomeMenuListener implements MenuDialog.MenuItemListener {
    public final InfoHomeActivity activity;

    @Override // app.dialog.MenuDialog.MenuItemListener
    public final void onItemClick(int position) {
        Intent intent;
        if (position != 0) {
            if (position == 1) {
                Intent settingsIntent = new Intent("com.lge.puricarewearable.action.SETTINGS");
                settingsIntent.setPackage("com.lge.puricarewearable");
                // Started for a result with request code 215 so the activity can react when
                // settings closes. The early return is there because this intent already sets its
                // own package.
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
            // setPackage keeps the implicit action inside this app.
            intent.setPackage("com.lge.puricarewearable");
        } else {
            intent = new Intent("com.lge.puricarewearable.action.MASK_INFO");
            intent.setPackage("com.lge.puricarewearable");
            // The visible ViewPager page must be a MaskFragment. Its address is looked up in the
            // database, and the Device found, or null, travels as "device_bean".
            MaskFragment maskFragment = (MaskFragment) activity.pages.get(activity.viewPager.getCurrentItem());
            intent.putExtra("device_bean", DeviceDatabase.getInstance(activity.getApplicationContext()).getDevice(maskFragment.deviceAddress));
        }
        activity.startActivity(intent);
    }

    public InfoHomeMenuListener(InfoHomeActivity infoHomeActivity) {
        this.activity = infoHomeActivity;
    }
}
