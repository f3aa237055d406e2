package de.valvono.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import app.navigation.AppNavigator;
import app.navigation.FlowNavigator;
import app.resources.ViewIds;
import backend.Backend;
import de.evmetor.smartcapture.ui.MainActivity;
import de.evmetor.smartcapture.ui.StartActivity;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DocumentListener;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.utils.ResourceUtils;
import nativecore.OpenCvLoader;
import nativecore.ScanSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What the document tests share: a user logged in as the login screen does it, the main activity
 * with its documents list, documents with pages and a page opened from the launcher, the main
 * looper and the alert dialogs.
 */
public final class DocumentJobs {

    /**
     * The password is passed both to the server registration and to the login, so the two always
     * match.
     */
    public static final String USER = "12-34567890-1";
    public static final String PASSWORD = "Secret#123";

    private static ActivityController<MainActivity> controller;

    private DocumentJobs() {
    }

    /**
     * Registers the user at the server, logs in through the navigator and opens the main activity.
     * Frames come only as the clock moves on, so that the spinners, which turn for ever, let the
     * looper become idle.
     */
    public static MainActivity logIn() {
        // Pause frames before any view exists; the spinners posted later would otherwise keep the
        // looper from ever becoming idle.
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The user must exist at the server before the login that follows.
        Backend.get().addUser(USER, PASSWORD);
        FlowNavigator.getInstance().login(USER, PASSWORD, false);
        // Lets the login's posted work finish before the main activity is built on top of its
        // state.
        idle();
        // As starting the main activity does, the screens of an earlier test are dropped
        AppNavigator.getInstance().clearStates();
        // setup() runs the whole start (create, start, resume, visible), so the lists are laid out
        // once this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Waits, at most a minute, until the HTML pages that the app copies in the background at start
     * (tutorials, app update page, stylesheet) all stand under the SDK's html path as they are in
     * the assets; the copy skips them from then on.
     */
    public static void awaitHtmlCopy() {
        // A relative path, resolved against the working directory, so the tests must run from the
        // module directory.
        Path assets = Paths.get("src/main/assets/valvono/html");
        // One deadline for all pages together, not one per page.
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
        // The walk holds open directories until its stream is closed.
        try (Stream<Path> walk = Files.walk(assets)) {
            List<Path> pages = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            for (Path page : pages) {
                Path copy = Paths.get(ResourceUtils.getHtmlPath(), assets.relativize(page).toString());
                // The existence check must come first: Files.mismatch throws on a missing file. A
                // copy still being written differs, so -1 (equal) ends the wait only once it is
                // complete.
                while (!Files.isRegularFile(copy) || Files.mismatch(page, copy) != -1) {
                    if (System.nanoTime() > end) {
                        throw new AssertionError("Not copied at start: " + copy);
                    }
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Destroys the main activity, so its screens stop listening.
     */
    public static void close() {
        // Safe to call twice or before any logIn: a test may close itself and @After closes again.
        if (controller != null) {
            // The lifecycle must go back in this order; destroy straight from resumed is not
            // allowed.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Leaves the main activity and comes back to it.
     */
    public static void reshow() {
        // Tests call this after changing documents outside the screens, so the list picks them up
        // when resumed.
        controller.pause().resume();
        idle();
    }

    /**
     * Goes to the background: the main activity stops.
     */
    public static void leave() {
        controller.pause().stop();
    }

    /**
     * The document store as the screens build it, with a listener that ignores the page results.
     */
    public static DocumentProvider documentStore() {
        // All callbacks are empty; tests read results from the store or the screens instead.
        return new DocumentProviderBuilder().setListener(new DocumentListener() {
            @Override
            public void onAddImageToPageSuccess(DSPage page) {
            }

            @Override
            public void onAddImageToPageError(DSPage page) {
            }

            @Override
            public void onAddAllImagesSuccess() {
            }

            @Override
            public void onAddAllImagesError() {
            }
        }).build();
    }

    /**
     * A saved document whose pages are made as the image editor makes them: the scan session's
     * image becomes a page.
     */
    public static DSDocument newDocument(int pages) {
        // The native library must be loaded before the first Mat is made.
        OpenCvLoader.ensureLoaded();
        DocumentProvider documents = documentStore();
        // The image below has 600 rows and 450 columns, the same 3:4 shape as 300 by 400.
        documents.setThumbnailSize(300f, 400f);
        DSDocument document = documents.createDocument();
        // createPage adds to the current document, so this must be set first.
        documents.setCurrentDocumentId(document.getId());
        for (int page = 0; page < pages; page++) {
            // Pages differ in the first channel: 40, 100, 160, 220 for pages 0 to 3; from page 4
            // on (280 and up) the 8-bit type clamps it to 255, so those pages look alike.
            ScanSession.setCurrentImage(new Mat(600, 450, CvType.CV_8UC4, new Scalar(40 + 60 * page, 80, 160, 255)));
            // The session holds one image at a time; idle lets this page take it before the next
            // loop replaces it.
            documents.createPage();
            idle();
        }
        documents.saveDocument(document);
        idle();
        return document;
    }

    /**
     * Runs the main looper for a second, long enough for the delayed upload alerts, a frame at a
     * time (a layout pass holds back the posted work until its frame).
     */
    public static void idle() {
        // 50 steps of 20 ms make the one second; with frames paused, each step moves the clock far
        // enough for a frame to run.
        for (int frame = 0; frame < 50; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.content_frame);
    }

    /**
     * The card of a document in the documents list (newest first, after the add tile).
     */
    public static View card(MainActivity activity, DSDocument document) {
        // The store's order, newest first; the document must be saved, or the search runs past the
        // end of the array.
        DSDocument[] documents = new DocumentProviderBuilder().build().documentList();
        int position = 0;
        while (documents[position].getId() != document.getId()) {
            position++;
        }
        RecyclerView list = activity.findViewById(ViewIds.documents_recycler_view);
        // Adapter position 0 is the add tile, so store index 0 is card 1.
        list.scrollToPosition(position + 1);
        // Without a layout pass after the scroll, the holder is not bound and the lookup returns
        // null.
        idle();
        return list.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    /**
     * As the user opens a page: the launcher shows the logged-in user's documents list, a tap on
     * the first card opens its details, and a tap on the page cell at the position opens the
     * activity that shows the page.
     */
    public static Activity openPageFromLauncher(int position) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Runs only work that is already due; the clock does not move.
        ShadowLooper.idleMainLooper();
        Activity main = next();
        // findViewById returns the first match, so this is always the first card.
        main.findViewById(ViewIds.card_view).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView pages = main.findViewById(ViewIds.document_infos_recycler);
        pages.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return next();
    }

    /**
     * Builds the activity the app started last, as the system would.
     */
    private static Activity next() {
        // Takes the intent out of the queue, so each call gets the next one; with none started it
        // is null and the build fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            // The class comes from the intent, so whatever activity the app chose is built, with
            // the intent's extras.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static View addTile(MainActivity activity) {
        RecyclerView list = activity.findViewById(ViewIds.documents_recycler_view);
        list.scrollToPosition(0);
        idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    public static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog stays recorded after it is dismissed; only one that still shows
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String alertTitle() {
        AlertDialog dialog = alert();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    /**
     * Presses a button of the alert that shows.
     */
    public static void press(int button) {
        // Takes a DialogInterface button constant; with no alert showing this throws.
        alert().getButton(button).performClick();
        idle();
    }
}
