/*
 * Shows the freshly scanned image and lets the user crop it, rotate it by 90 degrees, redo the
 * scan, cancel the document or save the image as a new page, with an optional web-view tutorial
 * laid over it. Both providers are built in onCreate and told about view lifecycle changes in
 * onCreate, onResume and onPause, and onResume fetches the current document before loading its
 * image in the background. Saving shows a progress dialog and calls createPage off the UI thread,
 * and the result comes back through the DocumentListener callbacks, which hide the dialog and move
 * on via ScanController. Rotation animates the view first and then asks the image provider to
 * rotate the stored image, with scaleFactor and rotating shared between the rotate listener and
 * the image loader. tutorialPending is set back to true on save, hardware back and redo, so the
 * tutorial can appear again the next time the view is created.
 */
package de.valvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.viewpagerindicator.CirclePageIndicator;

import de.valvono.AppContextUtils;
import de.valvono.DSConfigurationUtils;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.bitmaploader.AsyncDrawable;
import de.valvono.bitmaploader.BitmapTaskListener;
import de.valvono.bitmaploader.ImageLoaderTask;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DocumentListener;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.scannedImage.ScannedImageProvider;
import de.valvono.provider.scannedImage.ScannedImageProviderBuilder;
import de.valvono.provider.tutorial.DSTutorialProvider;
import de.valvono.services.DSScanService;
import de.valvono.ui.components.Footer;
import de.valvono.ui.components.FooterButton;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.ui.imagegallery.ui.GalleryImageView;
import de.valvono.ui.webview.UrlListener;
import de.valvono.ui.webview.WebViewPagerAdapter;
import de.valvono.ui2.ActionCallback;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.TaskRunner;
import de.valvono.utils.ToolbarStyler;
import de.valvono.utils.TutorialSettings;

import app.resources.AnimationIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.lang.ref.WeakReference;

import org.opencv.core.Mat;

/**
 * Receives page-creation results as the document provider's listener, and handles links from the
 * tutorial pages as their UrlListener.
 */
public class ImageEditFragment extends BaseFragment implements DocumentListener, UrlListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ImageEditFragment.class);
    private View rootView;
    public DSDocument document;
    public GalleryImageView imageView;
    public Footer footer;
    public FooterButton rotateButton;
    public FooterButton cropButton;
    /**
     * Set inside the loader's loadBitmap, so it holds the Mat most recently fetched from the
     * scanned image provider.
     */
    public Mat currentImage;
    public FloatingActionButton continueButton;
    public FloatingActionButton redoButton;
    /**
     * While true, further taps on rotate are ignored; it is cleared only in the animation's end
     * callback.
     */
    public boolean rotating = false;
    public DocumentProvider documentProvider;
    public ScannedImageProvider scannedImageProvider;
    /**
     * Zoom reached at the end of a rotation animation, where 0 means not yet computed. It is reset
     * to 0 whenever a new bitmap is shown and inverted after each rotation, so with a fit scale of
     * 0.75 the first turn zooms to 0.75 and the next to 1/0.75 ≈ 1.333, back to the starting size.
     */
    private float scaleFactor;
    private View tutorialView;
    private ViewPager tutorialPager;
    private WebViewPagerAdapter tutorialAdapter;
    /**
     * True means the tutorial may be shown the next time the view is built;
     * updateTutorialVisibility clears it once the tutorial is shown.
     */
    private boolean tutorialPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.debug("Create ImageEditFragment");
        super.onCreate(savedInstanceState);
        // The providers must exist before the viewLoaded calls below; the document provider
        // reports back to this fragment and takes its document id from the session.
        initProviders();
        setHasOptionsMenu(true);
        documentProvider.viewLoaded();
        scannedImageProvider.viewLoaded();
    }

    private void initProviders() {
        scannedImageProvider = new ScannedImageProviderBuilder().build();
        DocumentProviderBuilder documentProviderBuilder = new DocumentProviderBuilder();
        documentProviderBuilder.setListener(this);
        documentProviderBuilder.setUseDocumentIdFromSession(true);
        documentProvider = documentProviderBuilder.build();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.ds_image_edit_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.ds_fragment_image_edit, container, false);
        footer = rootView.findViewById(ViewIds.footer_layout);

        imageView = rootView.findViewById(ViewIds.captured_gallery_image_view);

        tutorialView = rootView.findViewById(ViewIds.image_edit_tutorial);
        tutorialPager = rootView.findViewById(ViewIds.web_view_pager);
        setupTutorialPager();

        // An empty label string selects the icon-only button constructor; otherwise the button
        // gets both the label and the icon.
        if (ResourceUtils.getString(StringResources.action_crop).equals("")) {
            cropButton = new FooterButton(AppContextUtils.getAppContext(), DrawableIds.ic_crop_white_36dp);
        } else {
            cropButton = new FooterButton(AppContextUtils.getAppContext(), StringResources.action_crop, DrawableIds.ic_crop_white_36dp);
        }
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanController.getInstance().showImagePreparedForCrop();
            }
        });
        footer.addButton(cropButton);

        if (ResourceUtils.getString(StringResources.action_rotate).equals("")) {
            rotateButton = new FooterButton(AppContextUtils.getAppContext(), DrawableIds.ic_settings_rotate_right_white);
        } else {
            rotateButton = new FooterButton(AppContextUtils.getAppContext(), StringResources.action_rotate, DrawableIds.ic_settings_rotate_right_white);
        }
        cropButton.setContentDescription(getString(StringResources.accessibility_image_edit_fragment_crop_button));
        rotateButton.setContentDescription(getString(StringResources.accessibility_image_edit_fragment_rotate_button));
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!rotating) {

                    rotating = true;

                    LOG.info("Should rotate image");
                    // The view's position is reset before the animation, and the fit scale is read
                    // only when no factor is cached from an earlier load or rotation.
                    imageView.setDefaultImagePosition();

                    if (0 == scaleFactor) {
                        scaleFactor = imageView.getFitScale();
                    }

                    // Both properties run together for 500 ms: the angle goes from 0 to 90 and the
                    // zoom from 1 to scaleFactor.
                    ValueAnimator valueAnimator = new ValueAnimator();
                    valueAnimator.setValues(
                            PropertyValuesHolder.ofFloat("angle", 0, 90),
                            PropertyValuesHolder.ofFloat("scaleFactor", 1, scaleFactor)
                    );
                    valueAnimator.setDuration(500);
                    valueAnimator.setInterpolator(new AccelerateInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        // rotate and zoom act relative to the current state, so each frame applies
                        // only the change since the last frame. For example, going from 20 to 30
                        // degrees rotates by 10, and going from a scale of 0.95 to 0.9 zooms by
                        // 1/0.95 and then by 0.9.
                        private float previousAngle = 0f;
                        private float previousScale = 0f;


                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float angle = (float) animator.getAnimatedValue("angle");
                            float animScale = (float) animator.getAnimatedValue("scaleFactor");

                            imageView.rotate(angle - previousAngle);
                            // undo previous zoom
                            if (0f != previousScale) {
                                imageView.zoom(1f / previousScale);
                            }
                            imageView.zoom(animScale);

                            previousAngle = angle;
                            previousScale = animScale;
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            LOG.info("Did rotate by 90 degree.");

                            // The stored image is rotated in a posted task, which runs on this
                            // thread's message queue after the end callback has returned.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    scannedImageProvider.doRotateCurrentImageAboutAngle(90);
                                }
                            });
                            // Inverting the factor lets the next rotation reverse this one's zoom,
                            // since each quarter turn swaps the image's width and height.
                            scaleFactor = 1 / scaleFactor;
                            rotating = false;
                            // Touch handling comes back here after being removed before start(),
                            // so gestures cannot move the view during the animation.
                            imageView.setOnTouchListener(imageView);
                            super.onAnimationEnd(animation);
                        }
                    });
                    imageView.setOnTouchListener(null);
                    valueAnimator.start();
                }
            }
        });
        footer.addButton(rotateButton);

        continueButton = rootView.findViewById(ViewIds.continue_button);
        continueButton.setAnimation(AnimationUtils.loadAnimation(AppContextUtils.getAppContext(), AnimationIds.floating_button_grow));
        continueButton.setContentDescription(getString(StringResources.accessibility_image_edit_fragment_save_page));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is hidden later by onSaveSucceeded or onAddImageToPageError,
                // depending on how createPage turns out.
                showSaveSpinner();

                TaskRunner.runInBackground(new ActionCallback() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; the outcome arrives through
                        // onAddImageToPageSuccess or onAddImageToPageError.
                        documentProvider.createPage();
                    }
                });
            }
        });

        redoButton = rootView.findViewById(ViewIds.redo_button);
        setupRedoButton();
        redoButton.setContentDescription(getString(StringResources.accessibility_image_edit_fragment_redo_button));

        // Called after setupTutorialPager, because that method has already configured the tutorial
        // views this one shows or hides.
        updateTutorialVisibility();
        return rootView;
    }

    private void hideProgress(){
        ProgressDialogController.hideProgressDialog();
    }

    /**
     * Starts a load only when ImageLoaderTask.shouldLoadInto allows it for this document id and
     * image view. In that case it shows a black AsyncDrawable tied to the task as a placeholder
     * and runs the task with the document id.
     */
    private void loadImage() {
        if (ImageLoaderTask.shouldLoadInto(document.getId(), imageView.getImageView())) {
            // The task reaches the ImageView only through a weak reference, so it does not keep
            // the view alive.
            final WeakReference<ImageView> imageViewWR = new WeakReference<>(imageView.getImageView());
            ImageLoaderTask task = new ImageLoaderTask(new BitmapTaskListener() {

                @Override
                public Bitmap loadBitmap(Integer... params) {
                    currentImage = scannedImageProvider.currentImage();
                    return ImageUtils.matToBitmap(currentImage);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {

                    // Nothing changes if the conversion gave no bitmap or the ImageView has
                    // already been collected.
                    if (null != bitmap && null != imageViewWR.get()) {
                        // A new image needs a new fit scale, so clearing the factor makes the next
                        // rotation measure it again.
                        scaleFactor = 0f;
                        imageView.reset();
                        // The bitmap is set under CENTER_INSIDE and the view is then switched to
                        // MATRIX, which leaves later positioning to the image matrix that the
                        // gallery view's zoom and rotate act on.
                        imageViewWR.get().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageViewWR.get().setImageBitmap(bitmap);
                        imageViewWR.get().setScaleType(ImageView.ScaleType.MATRIX);
                    }
                }
            }, imageViewWR);
            AsyncDrawable asyncDrawable = new AsyncDrawable(Color.BLACK, task);
            imageView.getImageView().setImageDrawable(asyncDrawable);
            task.execute(document.getId());
        }
    }

    @Override
    public void onAddAllImagesSuccess() {
    }

    @Override
    public void onAddImageToPageSuccess(DSPage page) {
        LOG.debug("Successfully added a page: " + page.getId());
        onSaveSucceeded();
    }

    @Override
    public void onAddAllImagesError() {
    }

    @Override
    public void onAddImageToPageError(DSPage page) {
        LOG.warn("Error while adding a page: " + page.getId());
        // On failure only the spinner is hidden, so the user stays on this screen and can tap save
        // again.
        hideSpinner();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the image is loaded again into the same view.
        loadImage();
    }

    private void onSaveSucceeded() {
        // A saved page re-arms the tutorial, and the capture state is reset once navigation to the
        // saved-image screen has been requested.
        tutorialPending = true;
        hideProgress();
        ScanController.getInstance().showImageSaved();
        DSScanService.resetCaptureStates();
    }

    @Override
    public void onPause() {
        super.onPause();
        documentProvider.viewDisappeared();
        scannedImageProvider.viewDisappeared();
        // The bitmap is recycled after the providers are told the view is gone, and onResume loads
        // it again.
        ImageUtils.recycleImage(imageView.getImageView());
    }

    private void hideSpinner() {
        hideProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the cancel item has an action, but the method returns true for every item, so every
        // selection counts as handled.
        if (item.getItemId() == ViewIds.navbar_document_creation_cancel) {
            showCancelDialog();
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(ViewIds.navbar_document_creation_cancel);
        ToolbarStyler.getInstance().tintMenuItemIcon(item);
    }

    @Override
    public void onHardwareBackPressed() {
        // Going back re-arms the tutorial and clears the capture state, the same way a successful
        // save does.
        tutorialPending = true;
        DSScanService.resetCaptureStates();
    }

    private void showCancelDialog() {
        String alertMessage = ResourceUtils.getString(StringResources.document_creation_cancel_alert_message);
        // The alert text depends on whether the document already has pages.
        if (document.getPagesCount() > 0) {
            alertMessage = ResourceUtils.getString(StringResources.document_creation_cancel_alert_message_multiple_pages);
        }
        DialogUtils.showDialog(ResourceUtils.getString(StringResources.document_creation_cancel_alert_title), alertMessage, null, null,
                ResourceUtils.getString(StringResources.action_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                },
                ResourceUtils.getString(StringResources.action_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the yes choice leaves the screen: it opens the document and clears
                        // the capture state, while no just closes the dialog.
                        ScanController.getInstance().showDocument(document);
                        DSScanService.resetCaptureStates();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The document has to be refreshed before loadImage, because the loader is keyed by its
        // id.
        document = documentProvider.currentDocument();
        documentProvider.viewAppeared();
        scannedImageProvider.viewAppeared();
        ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(StringResources.title_image_edit));
        AppState.getInstance().getHostActivity().refreshToolbar();

        loadImage();
        // Clears the keep-screen-on flag from the host window while this screen is showing.
        AppState.getInstance().getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Asks for confirmation before a retry, which re-arms the tutorial and restarts the scan
     * through ScanController.
     */
    private class RedoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DialogUtils.showDialog(ResourceUtils.getString(StringResources.document_creation_redo_title),
                    ResourceUtils.getString(StringResources.document_creation_redo_message), null, null,
                    ResourceUtils.getString(StringResources.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    },
                    ResourceUtils.getString(StringResources.common_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tutorialPending = true;
                            ScanController.getInstance().resetScan();
                        }
                    });
        }
    }

    private void showSaveSpinner() {
        LOG.debug("Show save page spinner");
        ProgressDialogController.showProgressDialog(
                ResourceUtils.getString(StringResources.title_loading_spinner),
                ResourceUtils.getString(StringResources.image_edit_on_save_page_text)
        );
    }

    private void setupRedoButton() {
        redoButton.setAnimation(AnimationUtils.loadAnimation(AppContextUtils.getAppContext(), AnimationIds.floating_button_grow));
        RedoClickListener redoClickListener = new RedoClickListener();
        redoButton.setOnClickListener(redoClickListener);
    }

    /**
     * The tutorial appears only when it is pending, enabled in the configuration, switched on in
     * the settings and due by TutorialSettings; showing it clears the pending flag, so recreating
     * the view hides it until the flag is set again.
     */
    protected void updateTutorialVisibility() {
        if (tutorialPending &&
                DSConfigurationUtils.isCaptureTutorialEnabled() &&
                TutorialSettings.captureTutorialToggle.getValue() &&
                TutorialSettings.shouldShowCaptureTutorial()) {
            tutorialView.setVisibility(View.VISIBLE);
            tutorialPending = false;
        } else {
            tutorialView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tutorial for any URL and always reports it as handled. Only a link starting with
     * the hide scheme and carrying hideforever=1 also resets the tutorial timestamp and turns the
     * tutorial off in the settings.
     */
    @Override
    public boolean handleUrl(String url) {
        if (url.startsWith("sc://tutorial-scanned-hide")
                && url.contains("?hideforever=1")) {
            TutorialSettings.captureTutorialTimestamp.reset();
            TutorialSettings.captureTutorialToggle.setValue(false);
        }
        tutorialView.setVisibility(View.GONE);
        return true;
    }

    private void setupTutorialPager() {
        DSTutorialProvider dsTutorialProvider = new DSTutorialProvider();
        tutorialAdapter = dsTutorialProvider.getScannedImageTutorialAdapter(this);
        tutorialPager.setAdapter(tutorialAdapter);
        // Keeps up to five tutorial pages on each side of the current one loaded.
        tutorialPager.setOffscreenPageLimit(5);

        CirclePageIndicator indicator = rootView.findViewById(ViewIds.web_view_pager_indicator);
        indicator.setViewPager(tutorialPager);
        indicator.setCentered(true);
        indicator.setRadius(13f);
        indicator.setSnap(true);
        indicator.setFillColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
        indicator.setStrokeColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
        indicator.setPageColor(DSConfigurationUtils.tutorialPageIndicatorInactivePageColor());

        View container = rootView.findViewById(ViewIds.page_indicator_container);
        container.setBackgroundColor(Color.TRANSPARENT);
        // A tutorial with a single page hides the whole indicator container.
        if (tutorialAdapter.getCount() == 1) {
            container.setVisibility(View.GONE);
        }
    }
}
