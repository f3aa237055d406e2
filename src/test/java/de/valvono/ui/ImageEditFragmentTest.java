/*
 * Robolectric tests that drive the capture flow from the documents list into the image editor,
 * through one CaptureFlow helper per test. Each test calls documentsList, then newDocument, then
 * capture, in that order, because capture returns the editor fragment whose buttons are clicked
 * next. The checks cover three things: the image held by a freshly built ScannedImageProvider
 * before and after rotation, the pages stored for the current document, and the dialogs and
 * tutorial state that retake and cancel produce.
 */
package de.valvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.resources.StringResources;
import app.resources.ViewIds;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.scannedImage.ScannedImageProviderBuilder;
import de.valvono.utils.TutorialSettings;

/** The image editor: turn the page and add it to the document, retake it, cancel, and its tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageEditFragmentTest {

    /**
     * Each test sets this before anything else, because leaveTheApp calls close on it without a
     * check.
     */
    private CaptureFlow flow;

    @After
    public void leaveTheApp() {
        flow.close();
    }

    @Test
    public void aTurnedPageIsAddedToTheDocument() throws InterruptedException {
        flow = CaptureFlow.documentsList(true);
        flow.newDocument();
        ImageEditFragment edit = flow.capture();
        // The plain hide link, without hideforever, only dismisses the tutorial for this editor;
        // the permanent variant is covered in theTutorialsCanBeTurnedOffForGood.
        flow.followLink(tutorial(edit), "sc://tutorial-scanned-hide");
        assertEquals(View.GONE, tutorial(edit).getVisibility());
        Mat upright = new ScannedImageProviderBuilder().build().currentImage();
        // A portrait capture has more rows than columns; a 640-row by 480-column frame, for
        // example, passes this check.
        assertTrue(upright.rows() > upright.cols());

        edit.rotateButton.performClick();
        flow.idle(700);
        Mat turned = new ScannedImageProviderBuilder().build().currentImage();
        // A quarter turn swaps the dimensions, so 640 rows by 480 columns must become 480 rows by
        // 640 columns.
        assertEquals(upright.rows(), turned.cols());
        assertEquals(upright.cols(), turned.rows());

        edit.continueButton.performClick();
        // Continuing finishes asynchronously, so this polls up to 100 times with 20 ms of real
        // sleep and 20 ms of idling each, about two seconds at most.
        for (int i = 0; i < 100 && !(flow.screen() instanceof DocumentPagerFragment); i++) {
            Thread.sleep(20);
            flow.idle(20);
        }
        assertTrue(flow.screen() instanceof DocumentPagerFragment);
        // A new provider reads what was stored, so a landscape page here shows that the rotation
        // was saved into the document, not just shown.
        DocumentProvider documents = new DocumentProviderBuilder().build();
        DSDocument document = documents.currentDocument();
        DSPage[] pages = documents.pageListForDocumentWithId(document.getId());
        assertEquals(1, pages.length);
        Mat page = pages[0].getImage();
        assertTrue(page.cols() > page.rows());
    }

    @Test
    public void retakeGoesBackToTheCameraAndCancelToTheDocumentsList() {
        flow = CaptureFlow.documentsList(true);
        flow.newDocument();
        ImageEditFragment edit = flow.capture();

        // Asked first; no keeps the photo
        edit.redoButton.performClick();
        AlertDialog retake = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(flow.app.getString(StringResources.document_creation_redo_title), shadowOf(retake).getTitle());
        // The negative button on the retake question keeps the photo, which is why the editor must
        // still be on screen.
        retake.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        flow.idle(50);
        assertTrue(flow.screen() instanceof ImageEditFragment);
        edit.redoButton.performClick();
        // The same question, answered positively this time, must discard the photo and return to
        // the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.idle(200);
        assertTrue(flow.screen() instanceof LiveScanFragment);

        // The earlier retake left the editor, so a fresh capture is needed before cancelling from
        // the navigation menu.
        flow.capture();
        shadowOf(flow.main).clickMenuItem(ViewIds.navbar_document_creation_cancel);
        AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(flow.app.getString(StringResources.document_creation_cancel_alert_message), shadowOf(cancel).getMessage());
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.idle(200);
        assertTrue(flow.screen() instanceof DocumentsFragment);
    }

    @Test
    public void theTutorialsCanBeTurnedOffForGood() {
        flow = CaptureFlow.documentsList(true);
        flow.newDocument();
        ImageEditFragment edit = flow.capture();
        assertEquals(View.VISIBLE, tutorial(edit).getVisibility());
        // The tutorial page must offer the hideforever link before it is followed.
        assertTrue(flow.tutorialPage(tutorial(edit)).contains("href=\"sc://tutorial-scanned-hide?hideforever=1\""));

        flow.followLink(tutorial(edit), "sc://tutorial-scanned-hide?hideforever=1");
        assertEquals(View.GONE, tutorial(edit).getVisibility());
        // The stored toggle, not just this view's visibility, is what keeps the camera's tutorial
        // hidden after the retake below.
        assertFalse(TutorialSettings.captureTutorialToggle.getValue());

        // The camera comes back without its tutorial
        edit.redoButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flow.idle(200);
        // The cast relies on the positive retake answer having led to LiveScanFragment.
        assertEquals(View.GONE, ((LiveScanFragment) flow.screen()).tutorialView.getVisibility());
    }

    /**
     * The view is looked up anew on each call, so every assertion reads the editor's current
     * tutorial view.
     */
    private static View tutorial(ImageEditFragment edit) {
        return edit.getView().findViewById(ViewIds.image_edit_tutorial);
    }
}
