package de.valvono.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.resources.ViewIds;
import de.evmetor.smartcapture.ui.MainActivity;
import device.ShadowSceneCamera;

/**
 * Takes the app to its capture screens as a user does: logged in, the documents list, a new
 * document with its contract, the live scan with a picture in front of a phone's back camera.
 * Background tasks run at once; the clock moves in frames, so animations run and spinners end.
 */
final class CaptureFlow {

    final Application app = RuntimeEnvironment.getApplication();
    final MainActivity main;
    private Bitmap display;

    private CaptureFlow(boolean cameraAllowed) {
        // Background tasks run on the calling thread at once, so their results exist after the
        // next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees, as in a phone held upright.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The camera's and the editor's tutorials are read from the pages copied at start
        DocumentJobs.awaitHtmlCopy();
        main = DocumentJobs.logIn();
        if (!cameraAllowed) {
            // Denied before the first screen asks, so newDocument ends at the permission's request
            // instead of the live scan.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        idle(100);
    }

    /** The user leaves the app: the screen shown pauses and goes, and the camera with it. */
    void close() {
        DocumentJobs.close();
    }

    /** The documents list of a logged-in user. */
    static CaptureFlow documentsList(boolean cameraAllowed) {
        return new CaptureFlow(cameraAllowed);
    }

    /** The add tile, then the first contract: the live scan, or the camera permission's request. */
    void newDocument() {
        RecyclerView documents = main.findViewById(ViewIds.documents_recycler_view);
        // The add tile is the list's last child.
        documents.getChildAt(documents.getChildCount() - 1).performClick();
        idle(100);
        pickContract();
    }

    /** A tap on the first contract of the contracts screen. */
    void pickContract() {
        ListView contracts = main.findViewById(ViewIds.contracts_list_view);
        // The row view is built fresh for position 0, as performItemClick needs a view.
        contracts.performItemClick(contracts.getAdapter().getView(0, null, contracts), 0, 0);
        idle(200);
    }

    /** The live scan, past its tutorial. */
    LiveScanFragment liveScan() {
        LiveScanFragment scan = (LiveScanFragment) screen();
        if (scan.tutorialView.getVisibility() == View.VISIBLE) {
            // Hidden as the tutorial page's own link would do.
            followLink(scan.tutorialView, "sc://tutorial-capture-hide");
        }
        return scan;
    }

    ShadowSceneCamera camera() {
        return Shadow.extract(((LiveScanFragment) screen()).camera);
    }

    /** The picture in front of the camera for one preview frame. */
    void show(Bitmap picture) {
        ShadowSceneCamera.setScene(picture);
        camera().sendPreviewFrame();
        idle(50);
    }

    /** The lens has focused: the photo is taken. */
    void focus() {
        LiveScanFragment scan = (LiveScanFragment) screen();
        camera().invokeAutoFocusCallback(true, scan.camera);
        idle(200);
    }

    /** A sheet held still in front of the camera until it is taken: the image editor. */
    ImageEditFragment capture() {
        liveScan();
        show(sheet());
        // Two frames of the same sheet 1200 ms apart, as a sheet held still in front of the
        // camera.
        idle(1200);
        show(sheet());
        focus();
        return (ImageEditFragment) screen();
    }

    Fragment screen() {
        return DocumentJobs.shown(main);
    }

    /** A tap on a link of the tutorial's page. */
    void followLink(View tutorial, String url) {
        WebView page = find(tutorial, WebView.class);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle(50);
    }

    String tutorialPage(View tutorial) {
        return shadowOf(find(tutorial, WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    /** The clock moves on frame by frame, and the screen is drawn as a display would. */
    void idle(int millis) {
        // Steps of 16 ms, about 60 frames a second, rounded up: idle(50) runs steps at 0, 16, 32
        // and 48, so 64 ms pass.
        for (int time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Every sixth frame (at 0, 96, 192 ms) the screen is drawn, so the views' drawing code
            // runs as on a device.
            if (main != null && time % 96 == 0) {
                View screen = main.getWindow().getDecorView();
                if (display == null) {
                    // Sized once from the first drawn screen, at least 1 by 1 since a view not
                    // laid out yet has size 0.
                    display = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                            Bitmap.Config.ARGB_8888);
                }
                screen.draw(new Canvas(display));
            }
        }
    }

    /** The corners of the sheet in sheet(), in its pixels. */
    static final float[] SHEET_CORNERS = {70, 100, 350, 112, 342, 540, 58, 528};

    /** A white, slightly turned sheet with lines of text on a dark table, as the user sees it. */
    static Bitmap sheet() {
        return sheet(SHEET_CORNERS, Color.rgb(60, 50, 45), Color.rgb(245, 245, 240));
    }

    static Bitmap sheet(float[] corners, int table, int paper) {
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(table);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(paper);
        Path outline = new Path();
        outline.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            outline.lineTo(corners[i], corners[i + 1]);
        }
        outline.close();
        canvas.drawPath(outline, paint);
        paint.setColor(Color.rgb(60, 60, 60));
        paint.setStrokeWidth(4);
        // The text lines keep inside the sheet: left 70 or 58 plus 25 is 95, right 350 or 342
        // minus 40 is 302.
        float left = Math.max(corners[0], corners[6]) + 25;
        float right = Math.min(corners[2], corners[4]) - 40;
        // Lines every 30 px from 112 + 40 = 152 to below 528 - 40 = 488.
        for (float y = Math.max(corners[1], corners[3]) + 40; y < Math.min(corners[5], corners[7]) - 40; y += 30) {
            canvas.drawLine(left, y, right, y + 2, paint);
        }
        return picture;
    }

    /** A table with stripes and nothing on it. */
    static Bitmap emptyTable() {
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(90, 70, 60));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(110, 90, 75));
        // Stripes 12 px high every 40 px give the table a texture with no sheet outline in it.
        for (int y = 0; y < 640; y += 40) {
            canvas.drawRect(0, y, 480, y + 12, paint);
        }
        return picture;
    }

    /**
     * Depth first in child order; the first match wins, and null comes back when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
