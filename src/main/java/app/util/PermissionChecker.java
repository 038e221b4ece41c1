/*
 * Adapts Android's permission check to an RxJava Predicate, so that a stream of permission names
 * can be filtered down to those already granted.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import io.reactivex.functions.Predicate;

public final class PermissionChecker implements Predicate {
    public final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    @Override
    public final boolean test(Object permission) {
        // Each item must be a String permission name, and any other type throws
        // ClassCastException.
        int hasPermission = ContextCompat.checkSelfPermission(context, (String) permission);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }
}
