/*
 * Registers one high-importance notification channel, with id ANDROID and a name taken from a
 * string resource, when the helper is constructed on API 26 or later. On older versions the
 * constructor only sets up fields. The channelIds map is created empty and is not filled by this
 * code.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.lge.puricarewearable.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the notification channel.
 */
public class NotificationHelper {
    public static NotificationHelper instance;
    public final String tag = NotificationHelper.class.getSimpleName();

    public Context context;
    public NotificationManager notificationManager;
    public Map<String, Integer> channelIds;
    
    @TargetApi(26)
    public NotificationHelper(Context context) {
        channelIds = new ConcurrentHashMap<>();
        this.context = context;

        // NotificationChannel exists only from Android O, so older versions skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = new NotificationChannel(
                    "ANDROID",
                    context.getString(R.string.noti_connection_channel),
                    NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.GREEN);
            // Private visibility hides the notification's content on a secure lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // A pattern of just {0} is a zero delay with no vibrate segment after it.
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);
            
            // The field is still null at this point in the constructor, so the system service is
            // always fetched here.
            if (notificationManager == null) {
                notificationManager =
                        (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // Creating a channel whose id already exists keeps the user's settings and only
            // updates fields such as the name.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
