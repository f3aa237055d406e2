/*
 * Robolectric tests of the image gallery, which open from the second page of a three-page
 * document. Setup grants permissions, registers a user, loads OpenCV and stores three 800 by 600
 * solid-colour pages. It then leaves document creation and opens page index 1 from the launcher,
 * keeping the activity and its thumbnail strip in fields. The tests send real touch events through
 * the window's decor view with touch and tap. They then read the pager's position, the thumbnail
 * highlight pattern from selection and the dominant colour of the displayed bitmap from
 * shownColour.
 */
package de.valvono.ui.imagegallery.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.resources.ViewIds;
import de.valvono.domain.DSDocument;
import de.valvono.ui.DocumentJobs;
import de.valvono.ui.gallery.adapter.GalleryPagerAdapter;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.services.DSUserService;
import nativecore.OpenCvLoader;
import nativecore.ScanSession;

/** Job 22: a tapped image page of the document details opens the gallery at that page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryActivityTest {

    /**
     * The same account is registered again before each test, since Robolectric starts every test
     * with a fresh application.
     */
    private static final String USER = "12-34567890-1";
    private static final String PASSWORD = "Secret#123";
    /** Red, green and blue pages (the store keeps BGR). */
    private static final Scalar[] PAGES = {new Scalar(0, 0, 255, 255), new Scalar(0, 255, 0, 255), new Scalar(255, 0, 0, 255)};

    private final Application app = RuntimeEnvironment.getApplication();
    private GalleryActivity gallery;
    private HorizontalImageScrollView strip;

    @Before
    public void openTheSecondPageOfADocumentOfThree() {
        // Storage and camera permissions are granted before registration and page creation.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DSUserService.registerUser(USER, PASSWORD, PASSWORD, USER, "en");
        // Idling lets the work posted by the registration run before OpenCV and the store are
        // used.
        ShadowLooper.idleMainLooper();
        OpenCvLoader.ensureLoaded();
        DocumentProvider documents = DocumentJobs.documentStore();
        DSDocument document = documents.createDocument();
        documents.setCurrentDocumentId(document.getId());
        for (Scalar colour : PAGES) {
            // createPage takes the image set on the scan session. The looper is idled after each
            // page, so each page is stored before the next colour replaces the current image.
            ScanSession.setCurrentImage(new Mat(800, 600, CvType.CV_8UC4, colour));
            documents.createPage();
            ShadowLooper.idleMainLooper();
        }
        // Creation mode is left before the gallery is opened from the launcher.
        documents.cancelCurrentDocumentCreation();

        // Index 1 is the second, green page.
        gallery = (GalleryActivity) DocumentJobs.openPageFromLauncher(1);
        strip = gallery.findViewById(ViewIds.image_gallery_gridview);
    }

    @Test
    public void thePagerShowsTheTappedPageAndFollowsTheThumbnails() throws InterruptedException {
        assertEquals(1, gallery.getViewPager().getCurrentItem());
        assertEquals(3, gallery.getViewPager().getAdapter().getCount());
        assertEquals("green", shownColour());
        assertEquals("-X-", selection());

        // A 50 ms press counts as a tap on the third thumbnail.
        tap(thumbnail(2), 50);
        assertEquals(2, gallery.getViewPager().getCurrentItem());
        assertEquals("--X", selection());
        assertEquals("blue", shownColour());

        // A tap on the page fades the thumbnails out, the next one brings them back
        tap(gallery.getViewPager(), 50);
        assertEquals(View.GONE, gallery.getThumbnailLayout().getVisibility());
        tap(gallery.getViewPager(), 50);
        assertEquals(View.VISIBLE, gallery.getThumbnailLayout().getVisibility());
    }

    @Test
    public void aTapBehindTheLastThumbnailShowsTheLastPageAndAPressIsNoTap() {
        // A press held longer than a tap leaves the page
        tap(thumbnail(0), 300);
        assertEquals(1, gallery.getViewPager().getCurrentItem());

        View last = thumbnail(2);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // The x position of the last thumbnail's left edge plus twice its width lies one thumbnail
        // width past its right edge, in empty strip space at mid height.
        touch(at[0] + last.getWidth() * 2, at[1] + last.getHeight() / 2, 50);
        assertEquals(2, gallery.getViewPager().getCurrentItem());
        assertEquals("--X", selection());
    }

    private View thumbnail(int index) {
        // The strip's single child holds one cell per page, in page order.
        return ((ViewGroup) strip.getChildAt(0)).getChildAt(index).findViewById(ViewIds.image_gallery_horizontalScrollView_cell_imageView);
    }

    /**
     * X for the highlighted thumbnail, - for the others.
     */
    private String selection() {
        StringBuilder marks = new StringBuilder();
        // Cells are read in order, so "-X-" means that only the middle page is highlighted.
        ViewGroup cells = (ViewGroup) strip.getChildAt(0);
        for (int i = 0; i < cells.getChildCount(); i++) {
            marks.append(cells.getChildAt(i).findViewById(ViewIds.image_gallery_horizontalScrollView_cell_background).isSelected() ? "X" : "-");
        }
        return marks.toString();
    }

    /**
     * The strongest colour in the middle of the page the pager shows, once its image has loaded
     * (off the main thread).
     */
    private String shownColour() throws InterruptedException {
        // The adapter's fragment for the current item is the page the pager actually shows.
        GalleryImageFragment page = (GalleryImageFragment) ((GalleryPagerAdapter) gallery.getViewPager().getAdapter()).getFragment(gallery.getViewPager().getCurrentItem());
        GalleryImageView view = page.getView().findViewById(ViewIds.image_gallery_imageview);
        // Polls up to 50 times at 100 ms, five seconds in all, until the image view holds a
        // bitmap.
        for (int i = 0; i < 50 && !(view.getImageView().getDrawable() instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        Bitmap image = ((BitmapDrawable) view.getImageView().getDrawable()).getBitmap();
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        // Red must beat both other channels; otherwise green wins only over blue. A pure green
        // pixel of (0,255,0), for example, gives "green".
        return red > green && red > blue ? "red" : green > blue ? "green" : "blue";
    }

    private void tap(View view, long millis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, millis);
    }

    /**
     * A finger put down at x, y and lifted after the given time; then the screen settles.
     */
    private void touch(float x, float y, long millis) {
        View root = gallery.getWindow().getDecorView();
        // Both events share this down time, and the up event is stamped millis later, so the
        // gesture reads as a press of that length.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        SystemClock.sleep(millis);
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 1500 ms lets delayed tap handling and the fade animations finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
