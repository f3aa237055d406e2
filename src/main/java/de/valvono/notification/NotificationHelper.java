package de.valvono.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.valvono.AppContextUtils;
import de.valvono.appstate.AppState;

import java.util.Objects;
import java.util.UUID;

/**
 * Builds and posts notifications on the channel described by a NotificationChannelInfo.
 */
public class NotificationHelper {

    public NotificationHelper() {}

    public static NotificationChannelInfo createChannelInfo(Resources resources) {
        return new CapturePushChannelInfo(resources);
    }

    /**
     * Re-creating a channel with an existing id is allowed by the platform, so repeated calls are
     * harmless.
     */
    public static void createNotificationChannel(NotificationChannelInfo info) {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = info.getName();
            String description = info.getDescription();
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(info.getChannelId(), name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) AppContextUtils.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }
    }


    /**
     * Posts a notification that reopens the host activity's class when tapped. Needs AppState to
     * hold a context and host activity.
     */
    public static void showNotification(String title, String subtitle, int iconId, NotificationChannelInfo channelInfo) {

        Context context = AppState.getInstance().getContext();

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(context, AppState.getInstance().getHostActivity().getClass());

        // SINGLE_TOP reuses the activity if it is already on top instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent and the latest extras replace older ones. Android 12 and later require it
        // to say whether it is mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelInfo.getChannelId())
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent);

        // The channel must exist before notify on API 26+, or the notification is not shown.
        NotificationHelper.createNotificationChannel(channelInfo);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);



        // A random id per call so each notification is posted separately rather than replacing the
        // last; hash collisions are possible but rare.
        UUID notificationId = UUID.randomUUID();
        notificationManager.notify(notificationId.hashCode(), builder.build());
    }
}
