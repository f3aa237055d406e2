/*
 * Firebase messaging service entry point: each received message is logged and handed to the shared
 * PushManager, which routes it to listeners by tag.
 */
package de.evmetor.smartcapture.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.valvono.utils.DSLogUtils;

public class PushMessageService extends FirebaseMessagingService {

    private static org.slf4j.Logger LOG = DSLogUtils.getLogger(PushMessageService.class);


    public PushMessageService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        LOG.info("Received new push message from server: '" + remoteMessage + "'");
        PushManager.getInstance().dispatchMessage(remoteMessage);
    }
}
