package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import f.d.c.i_2;
import app.ble2.FirmwareData;
import app.core.AppContext;

public class AppPreferences {

    public SharedPreferences prefs;
    public static AppPreferences instance;

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(AppContext.context);
        }
        return instance;
    }

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("pref_app_data", Context.MODE_PRIVATE);
    }

    public boolean isNeedBleRecover() {
        return prefs.getBoolean("need_ble_recover", false);
    }

    public void setNeedBleRecover(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("need_ble_recover", value);
        editor.apply();
    }

    public void setNotificationDone(boolean isDone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notification_done", isDone);
        editor.apply();
    }

    public boolean isNotificationFilter() {
        return prefs.getBoolean("notification_filter", true);
    }
    public void setFirstStepPermission(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_step_permission", value);
        editor.apply();
    }
    public void clearFirmwareUpdate() {

        SharedPreferences.Editor e = prefs.edit();
        e.putString("firmware_update_item", "");
        e.apply();
    }

    public FirmwareData findFirmwareUpdate(String version) {

        String updateJson = prefs.getString("firmware_update_item", "");

        if (updateJson == null || "".equals(updateJson)) {
            return null;
        }

        i_2 gson = new i_2();

        FirmwareData firmwareItem = gson.b(updateJson, FirmwareData.class);

        try {
            if (firmwareItem.version.equals(version)) {
                return firmwareItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
