/*
 * Robolectric tests of the live scan screen, which feed synthetic bitmaps from CaptureFlow as
 * preview frames through show and advance time with idle. Each test calls documentsList, passing
 * true except in the permission test, then newDocument, then usually liveScan before showing any
 * frame. They check the framing rectangle's corners and drawing, the hint text for bad frames,
 * automatic capture after the sheet is held still, the blur dialog after a manual release, the
 * flash mode cycle and the camera permission dialogs. The capture tutorial is also checked as
 * blocking the framing until its link is followed.
 */
package de.valvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.resources.StringResources;
import app.resources.ViewIds;
import de.valvono.ui.objects.Point;

/** The live scan: the document's frame and hints on each preview frame, the captures, the flash, the camera permission and the tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveScanFragmentTest {

    /**
     * Each test assigns this first, because leaveTheApp closes it without a check.
     */
    private CaptureFlow flow;

    @After
    public void leaveTheApp() {
        flow.close();
    }

    @Test
    public void aSheetThatHoldsStillIsFramedAndTakenIntoTheEditor() {
        flow = CaptureFlow.documentsList(true);
        flow.newDocument();
        LiveScanFragment scan = flow.liveScan();

        flow.show(CaptureFlow.sheet());
        assertEquals(View.VISIBLE, scan.animatedRectangle.getVisibility());
        // Top right, bottom left, bottom right, top left
        List<Point> frame = scan.animatedRectangle.getPointList();
        // The frame lists its corners as top right, bottom left, bottom right, top left, while
        // SHEET_CORNERS holds x,y pairs in top-left, top-right, bottom-right, bottom-left order.
        // So for i=0, corner 1 selects SHEET_CORNERS[2] and [3], each within 8 units.
        int[] corner = {1, 3, 2, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(CaptureFlow.SHEET_CORNERS[2 * corner[i]], frame.get(i).getX(), 8);
            assertEquals(CaptureFlow.SHEET_CORNERS[2 * corner[i] + 1], frame.get(i).getY(), 8);
        }
        // The outline runs around the sheet, so its left part is filled too
        Bitmap drawn = Bitmap.createBitmap(scan.animatedRectangle.getWidth(), scan.animatedRectangle.getHeight(), Bitmap.Config.ARGB_8888);
        scan.animatedRectangle.draw(new Canvas(drawn));
        float scale = LiveScanFragment.cameraPreview.getScalingFactor();
        // Frame points are in preview units and are multiplied by the scaling factor to get view
        // pixels. The +60 halved puts the sample 30 units right of the midpoint of the top-left
        // and bottom-left x values. For example, x values of 100 and 100 at scale 1.5 give
        // (int)(1.5*260/2) = 195.
        int left = (int) (scale * (frame.get(3).getX() + frame.get(1).getX() + 60) / 2);
        int middle = (int) (scale * (frame.get(3).getY() + frame.get(1).getY()) / 2);
        assertNotEquals(0, Color.alpha(drawn.getPixel(left, middle)));
        // After a single frame no autofocus has been requested yet; this only happens once the
        // sheet has been held still.
        assertFalse(flow.camera().hasRequestedAutoFocus());

        // Held still for a second: the release pulses and the photo is focused and taken
        flow.idle(1100);
        flow.show(CaptureFlow.sheet());
        assertNotNull(scan.releaseButton.getAnimation());
        assertTrue(flow.camera().hasRequestedAutoFocus());
        // Finishing focus triggers the capture, after which the editor is on screen.
        flow.focus();

        ImageEditFragment edit = (ImageEditFragment) flow.screen();
        // The page is the sheet alone, straightened: as high as its left side, white
        Mat page = edit.currentImage;
        // The expected size is the sheet's height and width times 1.25, that is 535 rows and 355
        // columns, each within 15 pixels.
        assertEquals(428 * 1.25, page.rows(), 15);
        assertEquals(284 * 1.25, page.cols(), 15);
        // A first-channel mean above 200 means the page is mostly white, so the darker table
        // around the sheet was cropped away.
        assertTrue(Core.mean(page).val[0] > 200);
    }

    @Test
    public void framesWithoutAGoodDocumentShowAHintAndTakeNoPhoto() {
        flow = CaptureFlow.documentsList(true);
        flow.newDocument();
        LiveScanFragment scan = flow.liveScan();

        flow.show(CaptureFlow.emptyTable());
        assertEquals(hint(StringResources.live_scan_hint_no_document), hintShown(scan));
        flow.idle(600);
        assertEquals(View.INVISIBLE, scan.animatedRectangle.getVisibility());
        // Gone after its time, the same hint comes back with the next such frame
        View hint = scan.rootView.findViewById(ViewIds.live_scan_hint_view);
        // The loop waits up to 20 times 500 ms, ten seconds in all, for the hint to time out.
        for (int wait = 0; wait < 20 && hint.getVisibility() == View.VISIBLE; wait++) {
            flow.idle(500);
        }
        assertEquals(View.INVISIBLE, hint.getVisibility());
        flow.show(CaptureFlow.emptyTable());
        assertEquals(View.VISIBLE, hint.getVisibility());
        flow.idle(600);

        // The sheet spans only 140 by 190 units (x from 170 to 310, y from 220 to 410), small
        // enough to ask the user to move closer.
        flow.show(CaptureFlow.sheet(new float[] {170, 220, 310, 220, 310, 410, 170, 410}, Color.rgb(60, 50, 45), Color.WHITE));
        flow.idle(800);
        assertEquals(hint(StringResources.live_scan_hint_move_closer), hintShown(scan));

        // Too dark to be taken, however still it is held
        Bitmap dark = CaptureFlow.sheet(CaptureFlow.SHEET_CORNERS, Color.rgb(5, 5, 5), Color.rgb(70, 70, 70));
        flow.show(dark);
        flow.idle(1200);
        flow.show(dark);
        assertEquals(hint(StringResources.live_scan_hint_too_dark_no_flash), hintShown(scan));
        assertEquals(View.VISIBLE, scan.animatedRectangle.getVisibility());
        // Even though the rectangle is shown and the sheet was held still, darkness must stop both
        // the focus request and the capture.
        assertFalse(flow.camera().hasRequestedAutoFocus());
        assertTrue(flow.screen() instanceof LiveScanFragment);
    }

    @Test
    public void theReleaseButtonTakesAPhotoAndABlurredOneCanBeTakenAgain() {
        flow = CaptureFlow.documentsList(true);
        flow.newDocument();
        LiveScanFragment scan = flow.liveScan();
        assertEquals(View.VISIBLE, scan.releaseButton.getVisibility());

        Bitmap sheet = CaptureFlow.sheet();
        // Shrinking the sheet to 24 by 32 and scaling it back to 480 by 640 blurs its edges, which
        // makes the manual capture count as unsharp.
        flow.show(Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(sheet, 24, 32, true), 480, 640, true));
        scan.releaseButton.performClick();
        flow.idle(50);
        flow.focus();
        AlertDialog blurred = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(flow.app.getString(StringResources.live_scan_unsharp_alert_title), shadowOf(blurred).getTitle());
        // The negative button on the blur dialog discards the photo and stays on the camera, so a
        // retry is possible.
        blurred.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        flow.idle(200);

        assertTrue(flow.screen() instanceof LiveScanFragment);
        // The sharp sheet taken through the same release, idle and focus steps reaches the editor
        // instead.
        flow.show(sheet);
        scan.releaseButton.performClick();
        flow.idle(50);
        flow.focus();
        assertTrue(flow.screen() instanceof ImageEditFragment);
    }

    @Test
    public void theFlashMenuGoesFromOffToOnToAutoAndBack() {
        flow = CaptureFlow.documentsList(true);
        // The flash feature is set before newDocument, so it is already present when the scan
        // screen starts.
        shadowOf(flow.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        flow.newDocument();
        LiveScanFragment scan = flow.liveScan();
        assertTrue(scan.flashOffItem.isVisible());

        // Each menu item is the one currently showing and moves to the next mode: off leads to on,
        // on to auto, and auto back to off. items[i] pairs with the resulting modes[i].
        int[] items = {ViewIds.navbar_lightning_off, ViewIds.navbar_lightning_on, ViewIds.navbar_lightning_auto};
        String[] modes = {Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF};
        for (int i = 0; i < 3; i++) {
            shadowOf(flow.main).clickMenuItem(items[i]);
            flow.idle(100);
            assertEquals(modes[i], scan.camera.getParameters().getFlashMode());
        }
        // After the full cycle, only the off item is shown again.
        assertTrue(scan.flashOffItem.isVisible());
        assertFalse(scan.flashOnItem.isVisible());
    }

    @Test
    public void withoutTheCameraTheUserIsAskedAndADenialExplained() {
        // Passing false starts the test without the camera permission, so newDocument leads to the
        // request dialog.
        flow = CaptureFlow.documentsList(false);
        flow.newDocument();
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(flow.app.getString(StringResources.camera_permission_request_message), shadowOf(request).getMessage());
        // The neutral button sends the system request; request code 1 is the one
        // answerCameraRequest answers.
        request.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        flow.idle(50);
        assertEquals(1, shadowOf(flow.main).getLastRequestedPermission().requestCode);

        // A denial is explained by a dialog, and the user stays on the contracts screen.
        answerCameraRequest(PackageManager.PERMISSION_DENIED);
        flow.idle(50);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(flow.app.getString(StringResources.camera_permission_denied_message), shadowOf(denied).getMessage());
        assertTrue(flow.screen() instanceof ContractsFragment);

        // The next try is interrupted, which denies as well
        denied.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // pickContract starts the capture again, so the request dialog reappears.
        flow.pickContract();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        flow.idle(50);
        // With no results the answer intent is null, which the screen must also treat as a denial.
        answerCameraRequest();
        flow.idle(50);
        denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(flow.app.getString(StringResources.camera_permission_denied_message), shadowOf(denied).getMessage());
        assertTrue(flow.screen() instanceof ContractsFragment);

        // The next try, allowed this time
        denied.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        flow.pickContract();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        flow.idle(50);
        // The permission is granted in the shadow before the answer arrives, so any later
        // permission check agrees with the granted result.
        shadowOf(flow.app).grantPermissions(Manifest.permission.CAMERA);
        answerCameraRequest(PackageManager.PERMISSION_GRANTED);
        flow.idle(200);
        assertTrue(flow.screen() instanceof LiveScanFragment);
    }

    @Test
    public void theCaptureTutorialComesFirstAndItsLinkStartsTheScan() {
        flow = CaptureFlow.documentsList(true);
        flow.newDocument();
        LiveScanFragment scan = (LiveScanFragment) flow.screen();
        assertEquals(View.VISIBLE, scan.tutorialView.getVisibility());
        assertTrue(flow.tutorialPage(scan.tutorialView).contains("href=\"sc://tutorial-capture-hide\""));
        // Behind the tutorial nothing is framed
        flow.show(CaptureFlow.sheet());
        // Not VISIBLE allows either INVISIBLE or GONE, as long as no frame is drawn behind the
        // tutorial.
        assertNotEquals(View.VISIBLE, scan.animatedRectangle.getVisibility());

        flow.followLink(scan.tutorialView, "sc://tutorial-capture-hide");
        assertEquals(View.GONE, scan.tutorialView.getVisibility());
        flow.show(CaptureFlow.sheet());
        assertEquals(View.VISIBLE, scan.animatedRectangle.getVisibility());
    }

    /** The system's answer to the camera request, handed over as the platform does; none when interrupted. */
    private void answerCameraRequest(int... results) {
        // The two extras use the platform's keys for permission names and results; an empty
        // results array makes the whole answer null.
        Intent answer = results.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The dispatch key routes this result to the activity's permission handling, with the same
        // request code 1 the request used.
        shadowOf(flow.main).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
    }

    private static String hint(int message) {
        // The resource is resolved through the running application, so it matches the language of
        // the text on screen.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(message);
    }

    private static String hintShown(LiveScanFragment scan) {
        return ((TextView) scan.rootView.findViewById(ViewIds.hint_text)).getText().toString();
    }
}
