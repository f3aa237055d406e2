// A stand-in for the push server's side of the instance id: the real firebase classes stay, but
// this host has no push server, so the token comes from PushServer instead of the network.
package push;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The app asks the instance id for its push token; the answer is the token that the push server
 * stand-in issued to this installation.
 */
@Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
public class ShadowFirebaseInstanceId {

    private static FirebaseInstanceId instance;

    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = Shadow.newInstanceOf(FirebaseInstanceId.class);
        }
        return instance;
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        final String token = PushServer.get().tokenForThisInstallation();
        // Completed at once and never failing, unlike Firebase, which fetches the token online.
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return PushServer.get().installationId();
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    static synchronized void reset() {
        instance = null;
    }
}
