/*
 * Firebase service that receives refreshed device push tokens and forwards each one to the shared
 * PushManager, which passes it to every currently registered listener.
 */
package de.evmetor.smartcapture.push;

import com.google.firebase.messaging.FirebaseMessagingService;

import de.valvono.utils.DSLogUtils;

public class PushTokenRefreshService extends FirebaseMessagingService {

    private static org.slf4j.Logger LOG = DSLogUtils.getLogger(PushTokenRefreshService.class);

    public PushTokenRefreshService() {
        super();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        LOG.info("Got new push token");
        PushManager.getInstance().notifyToken(token);
    }

}
