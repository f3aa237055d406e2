/*
 * Thin wrapper over a received Firebase message that exposes the routing tag from its data payload
 * and whether a notification payload is present.
 */
package de.evmetor.smartcapture.push;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;

import de.valvono.utils.DSLogUtils;

import java.util.Locale;

class SmartPushMessage {

    private static final org.slf4j.Logger LOG = DSLogUtils.getLogger(SmartPushMessage.class);

    private final RemoteMessage remoteMessage;

    SmartPushMessage(@NonNull RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    public String getTag() {
        String tag = remoteMessage.getData().get("sm-tag");
        if (tag == null) {
            LOG.warn("The received push message is no valid sm-push-message as it does not contain the data-field 'sm-tag' (case sensitive). No listener will be informed");
            tag = "";
        }
        // Lowercased so it compares equal to the lowercased channel tag in PushManager; a missing
        // sm-tag becomes an empty string.
        return tag.toLowerCase(Locale.getDefault());
    }

    public boolean hasNotification() {
        return remoteMessage.getNotification() != null;
    }
}
