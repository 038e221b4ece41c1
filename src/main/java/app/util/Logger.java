/*
 * Writes Android log entries under a single fixed tag, moving the caller's tag into the message
 * text together with the calling method's name and source line, which are read from a fresh stack
 * trace. The logInfo-style methods build the entry directly, while the short-name methods all
 * funnel into print with a priority. The public enabled flag switches off every method at once.
 */
package app.util;

import android.util.Log;

/**
 * Logs activity events using the utility method in the Android Log class.
 *
 */
public class Logger {
    /**
     * Public and mutable, read on every call; setting it false skips the stack-trace capture as
     * well as the output.
     */
    public static boolean enabled = true;

    public static void logInfo(String tag, String message) {
        if (enabled) {
            // Index 0 is this method's own frame, so index 1 is the method that called logInfo.
            StackTraceElement e[] = new Exception().getStackTrace();
            // The caller's tag goes into the message, not the Android tag, so all entries can be
            // filtered under one tag.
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

    /**
     * These wrappers differ only in the priority they pass; the name pairs (debug/d, info/i,
     * warn/w, error/e) behave identically.
     */
    public static void log(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void debug(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        print(Log.INFO, tag, message);
    }

    public static void i(String tag, String message) {
        print(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        print(Log.WARN, tag, message);
    }

    public static void w(String tag, String message) {
        print(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message) {
        print(Log.ERROR, tag, message);
    }

    private static void print(int priority, String tag, String message) {
        if (enabled) {
            // Index 2 is needed because of the extra frame: index 0 is print, index 1 the wrapper
            // such as warn, index 2 warn's caller.
            StackTraceElement e[] = new Exception().getStackTrace();
            Log.println(priority, "PuriCareMask",
                    tag + ": " + e[2].getMethodName() + "(" +
                            e[2].getLineNumber() + "): " + message);
        }
    }
}
