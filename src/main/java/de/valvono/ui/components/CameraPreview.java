/*
 * Shows the camera's live preview on a surface and resizes itself so the preview covers its area.
 * With the four-argument constructor it registers for surface events: surfaceCreated attaches the
 * surface and starts the preview, and surfaceChanged runs startPreview, which picks a preview
 * size, enlarges the view when the preview is smaller, sets picture size, focus and preview
 * callback, and restarts the preview. previewStarted limits this setup to one run until a failure
 * or a configuration change clears it.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import de.valvono.ui.CameraProvider;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.SystemInfo;

import org.slf4j.Logger;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static Logger logger = DSLogUtils.getLogger(CameraPreview.class);

    private String tag = "CameraPreview";
    private Context context;
    private Camera.PreviewCallback previewCallback;
    private CameraProvider cameraProvider;
    private SurfaceHolder surfaceHolder;
    private boolean previewStarted = false;
    /**
     * Factor by which the view was enlarged over the preview size; starts at 1 and is only written
     * when scaling was needed.
     */
    private float scalingFactor = 1.0F;
    private int viewWidth;
    private int viewHeight;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor stores the provider and registers the surface callbacks; with the
     * others neither is set.
     */
    public CameraPreview(Context context, CameraProvider cameraProvider, Camera.PreviewCallback previewCallback) {
        super(context);
        logger.info("LiveScan#CameraPreview");
        this.cameraProvider = cameraProvider;
        this.context = context;
        this.previewCallback = previewCallback;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void startPreview() {
        // Keeps repeated surface changes from reconfiguring a running preview; cleared on failure
        // and in onConfigurationChanged.
        if (previewStarted) {
            return;
        }

        previewStarted = true;
        int canvasHeight = getHeight();
        int canvasWidth = getWidth();

        this.viewHeight = canvasHeight;
        this.viewWidth = canvasWidth;

        // Camera access here and in surfaceCreated holds the lock on the CameraProvider class
        // object.
        synchronized (CameraProvider.class) {
            Camera camera = cameraProvider.getCamera();

            if (camera == null) {
                Log.w(tag, "camera doesn't exist maybe orientation change occurred.");
                // The next surface change tries again.
                previewStarted = false;
                return;
            }

            try {
                // The preview is stopped before its size and parameters change; there may be none
                // running, hence the catch.
                camera.stopPreview();
            } catch (Exception e) {
                Log.w(tag, "Tried to stop a preview. Maybe it doesn't exist, " +
                        "so you might ignore this message!");
            }

            try {
                Camera.Parameters params = camera.getParameters();

                Camera.Size previewSize =
                        PreviewSizeChooser.findClosestSize(params.getSupportedPreviewSizes(), viewHeight, viewWidth);

                int optimalHeight, optimalWidth;

                // In portrait the preview size's width and height are swapped so they compare with
                // the view in the same orientation.
                if (SystemInfo.isLandscape()) {
                    optimalWidth = previewSize.width;
                    optimalHeight = previewSize.height;
                } else {
                    optimalWidth = previewSize.height;
                    optimalHeight = previewSize.width;
                }

                // scale the preview up when it is smaller than the view
                boolean scalingNeeded = optimalHeight < canvasHeight || optimalWidth < canvasWidth;

                if (scalingNeeded) {
                    // Taking the larger ratio makes both sides cover the view and crops the other;
                    // a 1080x2000 view and a swapped 720x1280 preview give max(1.5, 1.5625) =
                    // 1.5625 and a 1125x2000 view.
                    float factor = Math.max((float) canvasWidth / optimalWidth, (float) canvasHeight / optimalHeight);
                    scalingFactor = factor;
                    // Compound assignment on ints casts back and drops any fraction.
                    optimalHeight *= factor;
                    optimalWidth *= factor;
                }

                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = optimalHeight;
                layoutParams.width = optimalWidth;
                setLayoutParams(layoutParams);

                // The camera gets the unswapped size; only the view's layout uses the swapped,
                // scaled one.
                params.setPreviewSize(previewSize.width, previewSize.height);

                // Picture size follows the preview's aspect ratio, for 1280x720 about 1.78.
                Camera.Size pictureSize = PreviewSizeChooser.findSizeForAspectRatio(params
                        .getSupportedPictureSizes(), ((double) previewSize.width) / ((double) previewSize.height));

                params.setPictureSize(pictureSize.width, pictureSize.height);

                // The mode is only set when the supported list exists and contains it; otherwise
                // the camera's current focus mode stays.
                if (params.getSupportedFocusModes() != null
                        && params.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                camera.setParameters(params);
                // Without a given callback the context itself is used as the preview callback.
                camera.setPreviewCallback(previewCallback != null ? previewCallback : (Camera.PreviewCallback) context);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();

            } catch (Exception e) {
                Log.e(tag, "Error starting camera preview: " + e.getMessage());
                // Lets the next surface change try the setup again.
                previewStarted = false;
            }
        }
    }

    public float getScalingFactor() {
        return scalingFactor;
    }

    /**
     * Size of the view when startPreview last ran, before its layout was resized to the scaled
     * preview.
     */
    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Makes the next surface change redo sizing for the new orientation.
        previewStarted = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        logger.info("LiveScan#surfaceChanged");
        // With no surface there is nothing to attach, so setup waits for a later change.
        if (surfaceHolder.getSurface() == null) {
            Log.e(tag, "Preview surface does not exist");
            return;
        }

        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        logger.info("LiveScan#surfaceCreated");
        synchronized (CameraProvider.class) {
            try {
                Camera camera = cameraProvider.getCamera();

                // With no camera nothing is attached; startPreview returns early in the same case.
                if (camera != null) {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                }

            } catch (NullPointerException e) {
                Log.e(tag, "Error setting camera preview - nullpointerexception: " + e.getMessage());
            } catch (IOException e) {
                Log.e(tag, "Error setting camera preview: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // required by SurfaceHolder.Callback; nothing to do here
    }
}
