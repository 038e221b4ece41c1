/*
 * Shows long, bottom-centered toasts. When a language is saved, it first wraps the context in that
 * language.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import common.util.AppUtils;

public class ToastUtil {
    public static void showToast(Context ctx, String msg) {
        String language = AppUtils.getLanguage(ctx);
        if (language != null) {
            ctx = AppUtils.wrapContext(ctx, language);
        }
        Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        // The toast is raised 100 pixels from the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }
    public static void showToastResource(Context ctx, int resId) {
        // The text is resolved with the context passed in, before showToast wraps it.
        showToast(ctx, ctx.getString(resId));
    }
}
