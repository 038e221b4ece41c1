package app.context;

import android.content.Context;

/**
 * Provides application context for BleControl.
 */
public class AppContext {
    public static Context context;
}
