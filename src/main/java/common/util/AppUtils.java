/*
 * Static helpers the app shares. Locale handling reads the saved "language_key" and "country_key"
 * from the default preferences and falls back to the system locale. getLanguage feeds two users:
 * wrapContext, which builds a separate localized context, and loadLocale, which changes the given
 * context's resources and the JVM default locale that formatDate then uses. The two notification
 * helpers post with fixed ids on named channels and take their text from a context wrapped in the
 * saved language. The rest are stateless conversions for day bounds, rounding, distance and hex,
 * plus checks on permissions, foreground state and network.
 */
package common.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lge.puricarewearable.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: locale, permissions, dates and day bounds, numbers, hex, system state, notifications.
 */
public class AppUtils {

    /** The saved "language_key" of the default preferences, else the device language. */
    @SuppressWarnings("deprecation")
    public static String getLanguage(Context context) {
        // A missing key and an empty saved value both end in the system fallback below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String language = prefs.getString("language_key", "");
        if (language == null || language.length() == 0) {
            // Resources.getSystem() gives the device configuration, so a locale applied to app
            // resources by loadLocale does not leak into this fallback.
            Configuration system = Resources.getSystem().getConfiguration();
            // From Android N the first entry of the locale list is used; older versions only have
            // the single deprecated locale field.
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? system.getLocales().get(0) : system.locale;
            language = locale.getLanguage();
        }
        return language;
    }

    /** A context whose configuration uses that language (and the saved "country_key"). */
    public static Context wrapContext(Context context, String language) {
        // Null or empty falls back to getLanguage, so callers may pass "" to mean the saved or
        // system language.
        if (language == null || language.length() == 0) {
            language = getLanguage(context);
        }
        // With no saved country the empty string gives a language-only locale, for example "de"
        // with no region.
        Locale locale = new Locale(language, PreferenceManager.getDefaultSharedPreferences(context).getString("country_key", ""));
        // The configuration is copied, so the original context keeps its locale; only the returned
        // context uses the new one.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Applies the saved locale to that context's resources and to Locale.setDefault. */
    @SuppressWarnings("deprecation")
    public static void loadLocale(Context context) {
        Locale locale = new Locale(getLanguage(context), PreferenceManager.getDefaultSharedPreferences(context).getString("country_key", ""));
        // Changing the JVM default also changes later formatDate output and anything else that
        // uses Locale.getDefault().
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The configuration is changed in place and pushed back through the deprecated
        // updateConfiguration, so it affects this context's resources rather than creating a new
        // context.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Country code of the system locale. */
    @SuppressWarnings("deprecation")
    public static String getCountry(Context context) {
        // Reads the system configuration only; the saved "country_key" is not consulted here.
        Configuration system = Resources.getSystem().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? system.getLocales().get(0) : system.locale;
        return locale.getCountry();
    }

    public static String[] getRequiredPermissions() {
        // From Android 12 (S) the Bluetooth scan and connect permissions plus fine location are
        // needed; below that, fine location and external storage writes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /** true when every permission is granted (empty → true). */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted, so the order of the array only affects
            // how soon it returns.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static DateFormat getDateFormat() {
        // A new instance per call, because SimpleDateFormat keeps internal state and cannot be
        // shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }

    /** 00:00:00.000 of the day of the given time. */
    public static long startOfDay(long time) {
        // The default time zone decides which day the time falls in; for example, 14:30 local
        // becomes 00:00:00.000 of that same local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** 23:59:59.999 of the day of the given time. */
    public static long endOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(time));
        // Adding one calendar day instead of 24 hours keeps the bound right on 23- and 25-hour
        // days around daylight-saving changes; 1 ms less gives 23:59:59.999.
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static String formatDate(String pattern, long time) {
        // Uses the default locale, so month and day names follow whatever loadLocale last set.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** Rounded to one decimal. */
    public static float roundToOneDecimal(float value) {
        // For 2.345f, 23.45 rounds to 23, giving 2.3; Math.round rounds halves up, so -2.25f gives
        // -22.5, then -22, then -2.2.
        return Math.round(value * 10f) / 10f;
    }

    /** Distance in km between two points. */
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in meters into results[0]; for example,
        // 1500 m becomes 1.5 km.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0] / 1000.0;
    }

    /** "0a1b..." or "0a 1b ..." → bytes (white space is skipped). */
    public static byte[] hexToBytes(String hex) {
        String s = hex.replaceAll("\\s", "");
        // An odd count of hex digits drops the last one: "abc" gives one byte, 0xab; a non-hex
        // pair throws NumberFormatException.
        int len = s.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // Pairs parse to 0..255 and the cast keeps the low 8 bits, so "ff" becomes the byte
            // -1.
            bytes[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** bytes → "0a1b..." */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into 0..255, so -1 prints as "ff" and every
            // byte gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** bytes → "0a 1b ..." */
    public static String toSpacedHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The separator goes before every byte but the first, so an empty array gives "" with
            // no stray space.
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /** 4 bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        // Unsigned shifts and byte casts keep each 8-bit slice; 0x01020304 gives {1, 2, 3, 4} and
        // -1 gives four 0xff bytes.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** true when the app's process is in the foreground. */
    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly after the package counts, so other processes of the app
            // are ignored.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    /** Posts the "connected" notification (channel connected_device_channel) and returns the context. */
    public static Context notifyConnection(Context context) {
        // The localized context is used only for strings; the builder and notification manager use
        // the context passed in, which is also what is returned.
        Context localized = wrapContext(context, getLanguage(context));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "connected_device_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(localized.getString(R.string.app_name))
                .setContentText(localized.getString(R.string.str_bt_connected))
                .setAutoCancel(true);
        // A fixed id means each call replaces the previous connection notification instead of
        // adding another.
        NotificationManagerCompat.from(context).notify(1001 /* connected */, builder.build());
        return context;
    }

    /** Posts the weak-signal warning (channel proximity_warnings_channel). */
    public static void notifyWeakSignal(Context context) {
        // Built the same way as the connection notice; reusing id 1002 replaces an earlier
        // warning.
        Context localized = wrapContext(context, getLanguage(context));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "proximity_warnings_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(localized.getString(R.string.channel_proximity_warnings_title))
                .setContentText(localized.getString(R.string.channel_proximity_warnings_description))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(1002 /* weak signal */, builder.build());
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, which counts as unavailable,
        // as does a network that is present but not connected.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
