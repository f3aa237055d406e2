/*
 * Lets the user adjust a four-point crop outline over the captured image and then crop it through
 * the crop provider. onCreate builds the provider with this fragment as listener; onResume resets
 * the selection, displays the provider's captured image and registers a one-shot layout listener
 * that measures the image view and feeds that size to both the overlay and the provider. The
 * provider calls back onShowCropPoints to redraw the points and onCropCompleted to hand off to
 * ScanController. The measured size is kept in viewWidth and viewHeight and sent again when
 * saving.
 */
package de.valvono.ui;

import androidx.core.view.ViewCompat;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.ImageView;

import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.provider.cropImage.CropImageListener;
import de.valvono.provider.cropImage.CropImageProvider;
import de.valvono.provider.cropImage.CropImageProviderBuilder;
import de.valvono.ui.components.CropRectangleView;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.ui.objects.Point;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import org.opencv.core.Mat;

public class CropImageFragment extends BaseFragment implements CropImageListener {

    public ImageView capturedImageView;
    public CropRectangleView cropRectangleView;
    public Mat capturedImage;
    /**
     * Measured image view size in pixels, written by CropLayoutListener; both stay 0 until the
     * first layout pass after registration.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    public CropImageProvider cropProvider;
    /**
     * One instance serves onResume and onConfigurationChanged; it removes itself after each
     * callback, so every registration measures once.
     */
    public CropLayoutListener layoutListener = new CropLayoutListener();

    // updates points in ui
    private void updateCropPoints() {
        LOG.debug("crop points changed");
        Point[] points = cropProvider.currentPoints();
        // Only a full quadrilateral of exactly 4 points is drawn; any other count, e.g. 0 points,
        // clears the overlay instead.
        if (4 == points.length) {
            cropRectangleView.setPoints(points);
        } else {
            cropRectangleView.clearDrawing();
        }
    }

    // will do crop the image displayed. shows a progress dialog
    private void saveCroppedImage() {
        LOG.debug("will save cropped image");

        // cropping pages can take some time so show progress indicator to user
        ProgressDialogController.showProgressDialog(
                ResourceUtils.getString(StringResources.title_loading_spinner),
                ResourceUtils.getString(StringResources.document_crop_in_progress));

        LOG.debug("starting cropping on background thread");

        // do cropping
        cropProvider.setCropSize(viewWidth, viewHeight);
        // The size is passed again right before cropping, and the result comes back through
        // onCropCompleted.
        cropProvider.doCropCapturedImage();
    }

    // sets the title of the crop screen ui
    private void showCropTitle() {
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(StringResources.title_crop));
    }

    private void notifyCropScreenVisible() {
        AppState.getInstance().getHostActivity().onCropScreenShown();
    }

    // notifies the cropping ui
    private void applyCropFrame() {
        // update size of crop rectangle view
        cropRectangleView.setFrame(viewWidth, viewHeight);
        // Overlay and provider get the same size, so the points from currentPoints line up with
        // the drawn frame.
        cropProvider.setCropSize(viewWidth, viewHeight);

        // set the crop points
        Point[] points = cropProvider.currentPoints();
        cropRectangleView.setPoints(points);

    }

    private void createCropProvider() {
        CropImageProviderBuilder builder = new CropImageProviderBuilder();
        builder.setListener(this);
        cropProvider = builder.build();
    }

    private void finishCropping() {
        ScanController.getInstance().onImageCropped();
        LOG.debug("did complete cropping");
    }

    @Override
    public void onCropCompleted(Mat croppedImage) {
        // Completion is reported to ScanController, which moves the flow on from the crop screen.
        finishCropping();
    }

    @Override
    public boolean isAllowedToGoBack() {
        // Back navigation is always allowed from the crop screen.
        return true;
    }

    @Override
    public void onShowCropPoints() {
        updateCropPoints();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation resizes the image view, so the layout listener
        // is registered again to remeasure and refit the crop frame.
        capturedImageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider must exist before viewLoaded here and before any later lifecycle method
        // touches cropProvider.
        createCropProvider();

        setHasOptionsMenu(true);
        cropProvider.viewLoaded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.ds_crop_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate fragment layout
        View rootView = inflater.inflate(LayoutIds.ds_fragment_crop, container, false);
        // From Android 10 (Q) on, the root is padded left and right by the system gesture insets,
        // keeping its content clear of the edge areas used for gesture navigation.
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    rootView.setPadding(insets.getSystemGestureInsets().left,0,insets.getSystemGestureInsets().right,0);
                }
                return insets;
            }
        });

        // reference image view
        capturedImageView = rootView.findViewById(ViewIds.captured_image_view);
        cropRectangleView = rootView.findViewById(ViewIds.crop_rectangle_view);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save crops with the current points; undo calls viewLoaded and then undoCropSelection to
        // reset the points. Every item returns true, so each selection counts as consumed.
        if (id == ViewIds.navbar_save_image) {
            saveCroppedImage();
        } else if (id == ViewIds.navbar_undo_action) {
            if (cropRectangleView != null) {
                cropProvider.viewLoaded();
                cropProvider.undoCropSelection();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the displayed image while paused; onResume displays it again from the provider.
        ImageUtils.recycleImage(capturedImageView);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Both toolbar icons are tinted each time the menu is prepared.
        MenuItem doneItem = menu.findItem(ViewIds.navbar_save_image);
        ToolbarStyler.getInstance().tintMenuItemIcon(doneItem);

        MenuItem undoItem = menu.findItem(ViewIds.navbar_undo_action);
        ToolbarStyler.getInstance().tintMenuItemIcon(undoItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        cropProvider.viewAppeared();
        
        // set title and notify
        showCropTitle();
        notifyCropScreenVisible();

        // show original captured image
        cropProvider.undoCropSelection();
        // The Mat comes from the provider after the selection is reset and is then shown in the
        // image view.
        capturedImage = cropProvider.capturedImage();
        ImageUtils.displayMat(capturedImage, capturedImageView);
        // setAdjustViewBounds lets the ImageView match the bitmap's aspect ratio, so the size
        // measured next matches the displayed image.
        capturedImageView.setAdjustViewBounds(true);

        // use viewTreeObserver to get width and height of imageView which are used to create the cropBorder afterwards
        capturedImageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests an insets pass so the insets listener set in onCreateView runs once the view is
        // attached.
        ViewCompat.requestApplyInsets(view);
    }

    private class CropLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Read here because getWidth and getHeight return 0 before the view has been laid out.
            viewWidth = capturedImageView.getWidth();
            viewHeight = capturedImageView.getHeight();

            System.out.println("crop image view height is = " + viewHeight + ", width is = " + viewWidth);

            // set size of cropRectangleView view
            cropRectangleView.setFrame(viewWidth, viewHeight);

            // applyCropFrame sets the frame again and also sends the size to the provider and the
            // provider's points to the overlay.
            applyCropFrame();
            // Removing the listener makes each registration a single measurement; otherwise every
            // later layout pass would reset the overlay's points.
            capturedImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
