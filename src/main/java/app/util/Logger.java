package app.util;

import android.util.Log;

/**
 * Logs activity events using the utility method in the Android Log class.
 *
 */
public class Logger {
    public static boolean enabled = true;

    public static void logInfo(String tag, String message) {
        if (enabled) {
            StackTraceElement e[] = new Exception().getStackTrace();
            Log.i("PuriCareMask",
                    tag + ": " + e[1].getMethodName() + "(" +
                            e[1].getLineNumber() + "): " + message);
        }
    }

    public static void logDebug(String tag, String message) {
        if (enabled) {
            StackTraceElement e[] = new Exception().getStackTrace();
            Log.d("PuriCareMask",
                    tag + ": " + e[1].getMethodName() + "(" +
                            e[1].getLineNumber() + "): " + message);
        }
    }

    public static void logWarning(String tag, String message) {
        if (enabled) {
            StackTraceElement e[] = new Exception().getStackTrace();
            Log.w("PuriCareMask",
                    tag + ": " + e[1].getMethodName() + "(" +
                            e[1].getLineNumber() + "): " + message);
        }
    }

    public static void logError(String tag, String message) {
        if (enabled) {
            StackTraceElement e[] = new Exception().getStackTrace();
            Log.e("PuriCareMask",
                    tag + ": " + e[1].getMethodName() + "(" +
                            e[1].getLineNumber() + "): " + message);
        }
    }
}
