// A stand-in for the push server: it issues this installation's token; runs and tests deliver
// messages through the app's own PushMessageService.
package push;

import java.util.UUID;

/**
 * Issues one token per installation and keeps it until reset.
 */
public final class PushServer {

    private static PushServer instance;

    private final String installationId = UUID.randomUUID().toString();
    private final String token = "push-" + UUID.randomUUID();

    private PushServer() {
    }

    public static synchronized PushServer get() {
        if (instance == null) {
            instance = new PushServer();
        }
        return instance;
    }

    public String installationId() {
        return installationId;
    }

    public String tokenForThisInstallation() {
        return token;
    }

    public static synchronized void reset() {
        instance = null;
        ShadowFirebaseInstanceId.reset();
    }
}
