/*
 * Stores app flags and one pending firmware update in a private SharedPreferences file, reached
 * through a lazily created shared instance. Each setter writes one key with apply, and reset
 * clears the connection, recovery and firmware keys together. The firmware item is saved as Gson
 * JSON and read back only when its version matches the one asked for.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.ble2.FirmwareData;
import app.context.AppContext;

public class AppPreferences {

    public SharedPreferences prefs;
    public static AppPreferences instance;

    public static AppPreferences getInstance() {
        if (instance == null) {
            // AppContext.context must be set before the first call, because the instance keeps the
            // preferences it opens here.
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
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public void setNotificationDone(boolean isDone) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notification_done", isDone);
        editor.apply();
    }

    public boolean isNotificationFilter() {
        // Returns true until a value is stored under this key.
        return prefs.getBoolean("notification_filter", true);
    }
    public void setConnected(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("connected", value);
        editor.apply();
    }

    public void setRegistered(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("registered", value);
        editor.apply();
    }

    /**
     * Leaves registered, first_step_permission and the notification keys untouched.
     */
    public void reset() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("connected");
        editor.remove("need_ble_recover");
        editor.remove("firmware_update_item");
        editor.apply();
    }

    public void setFirstStepPermission(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_step_permission", value);
        editor.apply();
    }
    public void clearFirmwareUpdate() {

        SharedPreferences.Editor e = prefs.edit();
        // findFirmwareUpdate treats an empty string as no pending update.
        e.putString("firmware_update_item", "");
        e.apply();
    }

    public void setFirmwareUpdate(FirmwareData firmwareItem) {

        SharedPreferences.Editor e = prefs.edit();
        e.putString("firmware_update_item", new Gson().toJson(firmwareItem));
        e.apply();
    }

    public FirmwareData findFirmwareUpdate(String version) {

        String updateJson = prefs.getString("firmware_update_item", "");

        if (updateJson == null || "".equals(updateJson)) {
            return null;
        }

        Gson gson = new Gson();

        FirmwareData firmwareItem = gson.fromJson(updateJson, FirmwareData.class);

        try {
            // Matches by exact string, so a stored "1.2.0" answers "1.2.0" but not "1.2". A stored
            // item with no version throws here, and the catch turns that into null.
            if (firmwareItem.version.equals(version)) {
                return firmwareItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
