package de.evmetor.smartcapture.push;

import de.valvono.ServiceLocator;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.utils.DSLogUtils;

/**
 * Any push that reaches this listener triggers a refresh of the document status list; notification
 * payloads are only logged.
 */
public class DocumentPushListener implements PushListener {

    private static org.slf4j.Logger LOG = DSLogUtils.getLogger(DocumentPushListener.class);
    private final DocumentServerProvider documentServerClient;

    public DocumentPushListener() {
        documentServerClient = new DocumentServerProviderBuilder().build();
    }

    @Override
    public void onPushMessage(SmartPushMessage message) {
        // fetch the current document status list from the server
        documentServerClient.doFetchDocumentsStatusList();
        if (message.hasNotification()) {
            LOG.info("The capture push message also contains a notification. Show this is not implemented. Go to SmartMobile for this feature");
        }
    }

    @Override
    public void onPushToken(String token) {
        LOG.info("Received new push token. Set it in the SC-SDK");
        // Hands the token to the valvono manager so the server can push to this device.
        ServiceLocator.getValvonoManager().setRegisteredPushDeviceToken(token);
    }
}
