/*
 * Fans incoming push messages and token updates out to registered listeners. Each listener is
 * stored with its notification channel info. A message goes to every listener whose channel tag
 * matches the message's sm-tag; both sides are lowercased with the default locale, so the match
 * ignores case. A listener gets a token once when it registers, through an asynchronous
 * instance-id lookup, and again on every later token refresh through notifyToken.
 */
package de.evmetor.smartcapture.push;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import de.valvono.notification.NotificationChannelInfo;
import de.valvono.notification.NotificationHelper;
import de.valvono.utils.DSLogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PushManager {

    private static PushManager instance;
    private static org.slf4j.Logger LOG = DSLogUtils.getLogger(PushManager.class);
    /**
     * Keyed by listener, so registering the same listener again replaces its channel info instead
     * of adding a second entry.
     */
    private final Map<PushListener, NotificationChannelInfo> listeners = new HashMap<PushListener, NotificationChannelInfo>();

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void dispatchMessage(RemoteMessage remoteMessage) {

        LOG.debug("Received new push message from '" + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LOG.debug("Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LOG.debug("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        SmartPushMessage message = new SmartPushMessage(remoteMessage);
        // A message without an sm-tag yields an empty tag, so it reaches only listeners whose
        // channel tag is empty. Each matching listener gets its own SmartPushMessage wrapper.
        for (Map.Entry<PushListener, NotificationChannelInfo> listenerEntry : listeners.entrySet()) {
            String tag = listenerEntry.getValue().getTag();
            tag = tag.toLowerCase(Locale.getDefault());
            if (message.getTag().equals(tag)) {
                listenerEntry.getKey().onPushMessage(new SmartPushMessage(remoteMessage));
            }
        }
    }

    public void register(final PushListener listener, NotificationChannelInfo channelInfo) {

        listeners.put(listener, channelInfo);
        // make sure to create the notification channel when registering that listener
        NotificationHelper.createNotificationChannel(channelInfo);

        // The token arrives later, and only on success. Just this newly registered listener
        // receives it, and an empty token is dropped.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                if (!newToken.isEmpty()) {
                    listener.onPushToken(newToken);
                }
            }
        });
    }

    public void notifyToken(String token) {
        for (final PushListener listener : listeners.keySet()) {
            listener.onPushToken(token);
        }
    }
}
