/*
 * Tests the app's push services against the Backend and PushServer helpers. setUp adds a user and
 * logs in. The tests then check three things: a capture push makes the document statuses be
 * fetched again, other messages leave them alone, and a refreshed token and the notification
 * channel reach the backend and the system.
 */
package de.evmetor.smartcapture.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.DocumentServerProviderBuilder;
import de.valvono.services.DSUserService;
import de.valvono.ui.DocumentJobs;
import push.PushServer;

/** Push messages and tokens reach the app through its push services, as the push library delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {

    /**
     * setUp adds a user with these credentials to Backend and then logs in with them.
     */
    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.get().addUser(USER, PASSWORD);
        DSUserService.login(USER, PASSWORD, false, "en", true);
        // Runs the login's queued main-thread work; the token test depends on this, because it
        // expects the token to have been sent already.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCapturePushRefreshesTheDocumentStatuses() {
        DSDocument document = sentDocument();
        // create() runs the service's onCreate, as the system would before it delivers a message.
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();

        // advance moves the document forward in Backend, so only a fresh status fetch can change
        // it from Sent to Uploaded.
        Backend.get().advance(document.getId());
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("sm-tag", "SM-CAPTURE-PUSH").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusUploaded.getValue(), document.getStatus());

        // A message for another channel leaves them
        Backend.get().advance(document.getId());
        // This tag differs from the capture tag, so the message must not start a refresh.
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("sm-tag", "sm-other-push").build());
        // A message with no sm-tag key at all must be ignored without failing.
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("text", "no tag").build());
        shadowOf(Looper.getMainLooper()).idle();
        // The backend advanced again but the status is still Uploaded, which shows that neither
        // message caused a fetch.
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusUploaded.getValue(), document.getStatus());
    }

    @Test
    public void theTokensReachTheServerAndTheChannelIsCreated() {
        // Registered at start, sent at the login
        assertEquals(PushServer.get().tokenForThisInstallation(), Backend.get().pushTokenOf(USER));

        // Calls onNewToken directly, as the push library would when the token changes; the new
        // token must be stored for the logged-in user.
        Robolectric.buildService(PushTokenRefreshService.class).create().get().onNewToken("refreshed-token");
        assertEquals("refreshed-token", Backend.get().pushTokenOf(USER));

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null if no channel with this id was created.
        NotificationChannel channel = notifications.getNotificationChannel("sm-capture-push-channel-id");
        assertNotNull(channel);
        assertEquals("Documents", channel.getName().toString());
        assertEquals("Notifications about your documents and uploads", channel.getDescription());
    }

    private DSDocument sentDocument() {
        DSDocument document = DocumentJobs.newDocument(1);
        new DocumentServerProviderBuilder().build().doUploadDocumentWithUploadType(document,
                DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        // idleFor moves the main looper's clock forward one second, so delayed upload work runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Checking Sent here means that a later Uploaded status can only come from a refresh.
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusSent.getValue(), document.getStatus());
        return document;
    }
}
