/*
 * Runs the live document scan screen. It opens the device camera off the main thread, shows its
 * preview, and feeds each accepted preview frame as an OpenCV image to a LiveScanProvider for edge
 * detection, then draws the quad and hints the provider reports back. When the provider requests a
 * capture, it focuses, takes a full photo and hands the decoded, rotated image back to the
 * provider, then moves on to image editing or shows an unsharp alert depending on which provider
 * callback follows. Camera access is serialized on the CameraProvider class monitor, and capture
 * progress is mirrored in DSScanService so that a resume can replay it. The flash menu, a capture
 * tutorial pager and the camera permission request are handled here too.
 */
package de.valvono.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import de.valvono.DSConfigurationUtils;
import de.valvono.appstate.AppState;
import de.valvono.appstate.ScanController;
import de.valvono.base.BaseFragment;
import de.valvono.bitmaploader.BitmapResultListener;
import de.valvono.ui2.ActionCallback;
import de.valvono.permission.PermissionCallback;
import de.valvono.permission.PermissionHelper;
import de.valvono.provider.liveScan.LiveScanListener;
import de.valvono.provider.liveScan.LiveScanProvider;
import de.valvono.provider.liveScan.LiveScanProvider.FlashMode;
import de.valvono.provider.liveScan.LiveScanProviderBuilder;
import de.valvono.provider.tutorial.DSTutorialProvider;
import de.valvono.services.DSScanService;
import de.valvono.services.DSScanService.CapturePhotoState;
import de.valvono.services.DSScanService.CaptureProcessState;
import de.valvono.ui.components.AnimatedRectangle;
import de.valvono.ui.components.CameraPreview;
import de.valvono.ui.components.circularProgressViewDialog.ProgressDialogController;
import de.valvono.ui.components.hint.HintView;
import de.valvono.ui.components.hint.HintViewModel;
import de.valvono.ui.objects.Point;
import de.valvono.ui.webview.UrlListener;
import de.valvono.ui.webview.WebViewPagerAdapter;
import de.valvono.utils.CameraUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.TaskRunner;
import de.valvono.utils.TutorialSettings;
import de.valvono.utils.ToastUtils;
import de.valvono.utils.ToolbarStyler;

import app.resources.AnimationIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Serves as the provider's listener, the preview's frame and auto-focus callback, the tutorial's
 * link handler and a display listener; the provider drives scanning and capture through the
 * LiveScanListener methods further down.
 */
public class LiveScanFragment extends BaseFragment implements Camera.PreviewCallback, Camera.AutoFocusCallback,
		LiveScanListener, UrlListener, CameraProvider, DisplayManager.DisplayListener {

	/**
	 * Static, so one preview view outlives fragment instances; attachCameraPreview creates it only
	 * when null, and stopEdgeDetection detaches and clears it.
	 */
	public static CameraPreview cameraPreview;	
	/**
	 * Preview frame size, refreshed from the camera parameters for each accepted frame and read by
	 * convertFrameToJpeg; if the parameters can't be read, the previous frame's size is kept.
	 */
	private static int previewWidth;
	private static int previewHeight;
	
	public FrameLayout cameraContainer;
	public AnimatedRectangle animatedRectangle;
	public ImageButton releaseButton;
	public View rootView;
	public LiveScanProvider liveScanner;
	/**
	 * Open camera or null; read and written under the CameraProvider class monitor.
	 */
	public Camera camera;
	/**
	 * Set once a failed capture shows the unsharp alert and cleared by either alert button; while
	 * it is set, pause keeps the camera and resume doesn't reopen it.
	 */
	public boolean captureCancelled = false;
	public MenuItem flashOnItem;
	public MenuItem flashOffItem;
	public MenuItem flashAutoItem;
	public View tutorialView;
	private HintView hintView;
	private ViewPager viewPager;
	private WebViewPagerAdapter tutorialAdapter;
	private Runnable hideRectangleRunnable;
	private Handler handler;
	private Runnable hintHideRunnable;
	private Handler hintHandler;
	/**
	 * Fair lock that lets only one preview frame through edge detection at a time: onPreviewFrame
	 * drops frames when tryLock fails, and processCapturedBitmap unlocks after the provider
	 * returns. startLiveScan replaces it with a fresh lock.
	 */
	private Lock previewLock = new ReentrantLock(true);
	/**
	 * Last seen configuration orientation; starting at -1 means the first configuration change
	 * always restarts the camera.
	 */
	private int orientation = -1;
	/**
	 * Last stage of a photo capture: it receives the rotated bitmap, converts it to a Mat for the
	 * provider and then releases the camera.
	 */
	BitmapResultListener bitmapCallback = new BitmapResultListener() {

		@Override
		public void onBitmapResult(Bitmap bitmap) {
			LOG.info("converting captured photo bitmap to mat");
			Mat imageMat = ImageUtils.bitmapToMat(bitmap);
			// The bitmap is recycled before the provider runs, so from here on only the Mat
			// carries the image.
			bitmap.recycle();
			System.gc();
			liveScanner.processCapturedImage(imageMat);
			System.gc();
			releaseCamera();
		}
	};
	/**
	 * Receives the JPEG bytes of the full photo. The focal length is read here while the camera is
	 * still open, because bitmapCallback releases the camera later.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			LOG.info("LiveScan#onPictureTaken");
			liveScanner.setCaptureDeviceFocalLength(getFocalLength());
			showCaptureSpinner();
			Bitmap realImage = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Rotation and decoding finish asynchronously in bitmapCallback while the spinner is
			// showing.
			ImageUtils.processBitmapAsync(realImage, ImageUtils.getDisplayOrientation(), bitmapCallback);
		}
	};
	
	/**
	 * Marks the quad green when automatic capture starts; resetRectangleColor restores the
	 * configured color.
	 */
	private void highlightRectangle() {
		animatedRectangle.setRectangleColor(Color.GREEN);
		animatedRectangle.invalidate();
	}

	/**
	 * Used on pause. While a cancelled capture waits for the alert's answer, the camera and
	 * preview are left as they are.
	 */
	private void releaseIfNotCancelled() {
		if (!captureCancelled) {
			stopEdgeDetection();
			releaseCamera();
		}
	}
	
	private void showManualReleaseButton() {
		if (DSConfigurationUtils.isManualCapturingEnabled()) {
			releaseButton.setEnabled(true);
			releaseButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds a preview view to the container only if the static one is null, so repeated camera
	 * opens reuse it. The manual release button is shown in either case when manual capture is
	 * configured.
	 */
	private void attachCameraPreview() {
		if (cameraPreview == null) {
			cameraPreview = new CameraPreview(rootView.getContext(), this, this);
			cameraContainer.addView(cameraPreview);
		}
		showManualReleaseButton();
	}
	
	/**
	 * Resets the button to the light icon with no tint. Then, 20 ms later on the main thread, it
	 * swaps in the dark icon and reapplies the configured tint, so the button flashes briefly
	 * after each shot.
	 */
	private void showReleaseButtonDelayed(){		
		resetReleaseButtonAppearance();
		TaskRunner.runOnMainThreadDelayed(new ActionCallback() {
			@Override
			public void run() {
				releaseButton.setImageResource(DrawableIds.cameradark);
				applyReleaseButtonColor();
			}
		}, 20L);
	}

	/**
	 * Returns 0 when no camera is open or its parameters can't be read.
	 */
	private float getFocalLength() {
		float focalLength = 0;
		synchronized (CameraProvider.class) {
			
			if (camera != null) {
				Parameters cameraParams = getCameraParameters(camera);
				if (cameraParams != null)
					focalLength = getCameraParameters(camera).getFocalLength();
			}
		}

		return focalLength;
	}

	private void dismissHints() {
		cancelHintTimer();
		hideHints();
	}

	private void hideHints() {
		LOG.info("LiveScan#hideHints");
		hintView.hideHint();
	}

	private void hideCaptureSpinner() {
		LOG.info("LiveScan#hideOnCaptureSpinner");
		ProgressDialogController.hideProgressDialog();
	}

	/**
	 * Registers this fragment as the provider's listener and enables flash handling only when the
	 * device reports a flash.
	 */
	private void createLiveScanner() {
		LiveScanProviderBuilder builder = new LiveScanProviderBuilder();
		builder.setListener(this);
		builder.setFlashEnabled(DSScanService.deviceHasFlash());
		liveScanner = builder.build();
	}

	private void invalidateOptionsMenu() {
		LOG.info("LiveScan#invalidateOptionsMenu");
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Records the cancel state in DSScanService on every call. The spinner hide, photo-state reset
	 * and unsharp alert happen only on the first call, and repeat only after an alert button
	 * clears the flag.
	 */
	private void onCaptureCanceled() {
		DSScanService.setCaptureProcessState(CaptureProcessState.CAPTURE_CANCELED);

		if (!captureCancelled) {
			captureCancelled = true;
			LOG.info("LiveScan#onCaptureCanceled");
			
			hideCaptureSpinner();

			DSScanService.resetCapturePhotoState();

			showUnsharpAlert();
		}
	}

	/**
	 * Hides the spinner, stops edge detection and hands control to the image editing screen
	 * through ScanController.
	 */
	private void onCaptureCompleted() {
		LOG.info("LiveScan#onCaptureCompleted");
		DSScanService.setCaptureProcessState(CaptureProcessState.CAPTURE_COMPLETED);

		hideCaptureSpinner();

		onContinueToImageEdit();
	}

	/**
	 * Marks a photo as in progress before focusing, so a resume during capture replays it through
	 * restoreCapturePhotoState. The provider's flash mode is applied before the shot.
	 */
	private void onCapturePhoto() {
		LOG.info("LiveScan#onCapturePhoto");
		DSScanService.setCapturePhotoState(CapturePhotoState.CAPTURE_PHOTO);
		
		setCameraFlash(flashModeToString(liveScanner.flashMode()));
		
		triggerAutoFocus();
	}
	
	private void onContinueToImageEdit() {
		LOG.info("LiveScan#onContinueToImageEdit");
		stopEdgeDetection();
		ScanController.getInstance().showImageScanned();
	}

	private void onHideRectangle() {
		LOG.info("LiveScan#onHideRectangle");
		animatedRectangle.setVisibility(View.INVISIBLE);
		resetRectangleColor();
	}

	/**
	 * Advances to the provider's next flash mode and stores it both in AppState, which
	 * updateFlashMenu reads, and in the provider.
	 */
	private void onSelectedFlashButton() {
		LOG.info("LiveScan#onSelectedFlashButton");
		FlashMode currentFlashMode = liveScanner.nextFlashMode(); 
		AppState.getInstance().setFlashMode(currentFlashMode);
		liveScanner.setFlashMode(currentFlashMode);
	}
	
	private void startReleasePulse(){
		Animation pulsePopAnimation = ResourceUtils.loadAnimation(AnimationIds.animation_capture_pulse);
		releaseButton.startAnimation(pulsePopAnimation);
	}
	
	private void stopReleasePulse(){
		releaseButton.clearAnimation();
	}

	/**
	 * Stops the preview and releases the camera under the camera monitor; does nothing when no
	 * camera is open.
	 */
	private void releaseCamera() {
		LOG.info("LiveScan#releaseCamera");
		synchronized (CameraProvider.class) {
			if (camera != null) {
				stopCameraPreview();
				camera.release();
				camera = null;
			}
		}
	}

	private void resetRectangleColor() {
		animatedRectangle.setRectangleColor(DSConfigurationUtils.liveEdgeDetectionLineColor());
		animatedRectangle.invalidate();
	}

	/**
	 * Removes the pending hide runnable and drops the handler, so a null hintHandler means no hide
	 * is scheduled.
	 */
	private void cancelHintTimer() {
		if (hintHandler != null) {
			hintHandler.removeCallbacks(hintHideRunnable);
			hintHandler = null;
			hintHideRunnable = null;
		}
	}

	/**
	 * Called when the orientation changes: removes the preview, releases the camera and opens a
	 * new one, which adjustCameraOrientation then sets up for the current display rotation.
	 */
	private void restartCamera() {
		LOG.info("LiveScan#restartCamera");
		stopEdgeDetection();
		releaseCamera();
		startEdgeDetection();
	}

	/**
	 * Replays the states stored in DSScanService on resume; the process state (completed or
	 * cancelled) is handled before a pending photo request.
	 */
	private void restoreCaptureStates() {
		restoreCaptureProcessState();
		restoreCapturePhotoState();
	}

	/**
	 * Only a pending CAPTURE_PHOTO triggers any action: it starts a new focus-and-shoot. Any state
	 * other than NOT_INITIALIZED is reset afterwards, so it is replayed only once.
	 */
	private void restoreCapturePhotoState() {
		CapturePhotoState currentState = DSScanService.getCurrentCapturePhotoState();
		if (currentState == CapturePhotoState.NOT_INITIALIZED) {
			return;
		}

		switch (currentState) {
		case CAPTURE_PHOTO:
			LOG.info("restoring capture photo state, should take photo");
			onCapturePhoto();
			break;
		default:
			LOG.info("tried to restore previous capture photo state, but has no valid state");
			break;
		}
		DSScanService.resetCapturePhotoState();
	}

	/**
	 * A completed capture moves on to image editing. A cancelled one goes through
	 * onCaptureCanceled, which shows the alert only if the fragment isn't already flagged. The
	 * stored state is then cleared.
	 */
	private void restoreCaptureProcessState() {
		CaptureProcessState state = DSScanService.getCurrentCaptureProcessState();

		if (state == CaptureProcessState.NOT_INITIALIZED) {
			return;
		}

		switch (state) {
		case CAPTURE_COMPLETED:
			LOG.info("restoring capture process state, capturing was completed");
			onCaptureCompleted();
			break;
		case CAPTURE_CANCELED:
			LOG.info("restoring capture process state, capturing was canceled");
			onCaptureCanceled();
			break;
		default:
			LOG.info("tried to restore previous capture process state, but has no valid state");
			break;
		}
		DSScanService.resetCaptureProcessState();
	}

	/**
	 * Returns null instead of throwing when the camera refuses its parameters, so callers must
	 * check for null.
	 */
	private Parameters getCameraParameters(Camera camera) {
		Parameters cameraParameters = null;
		try {
			cameraParameters = camera.getParameters();
		} catch(Exception e){
			LOG.error("could not get camera parameters!");
		}
		return cameraParameters;
	}

	/**
	 * Runs edge detection on one rotated preview frame. The view size is divided by the preview's
	 * scaling factor to give the frame extent, e.g. a 1080 px wide view at scale 1.5 gives 720.
	 * Unlocking the preview lock once the provider returns lets the next frame in.
	 */
	private void processCapturedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		Mat imageMat = new Mat();
		Utils.bitmapToMat(bitmap, imageMat);
		try {
			Mat bgr = new Mat();
			Imgproc.cvtColor(imageMat, bgr, Imgproc.COLOR_RGB2BGR);

			float scale = cameraPreview.getScalingFactor();
			float realCameraX = cameraPreview.getViewWidth() / scale;
			float realCameraY = cameraPreview.getViewHeight() / scale;

			liveScanner.edgeDetectionForImage(bgr, 0f, 0f, realCameraX, realCameraY);		
			previewLock.unlock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindViews(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(LayoutIds.ds_fragment_live_scan, container, false);
		cameraContainer = rootView.findViewById(ViewIds.camera_preview);
		animatedRectangle = rootView.findViewById(ViewIds.animated_rectangle);
		releaseButton = rootView.findViewById(ViewIds.release_button);
		tutorialView = rootView.findViewById(ViewIds.live_scan_tutorial);
		viewPager = rootView.findViewById(ViewIds.web_view_pager);
		hintView = rootView.findViewById(ViewIds.live_scan_hint_view);
	}

	/**
	 * Ignored while the hint view is still animating; otherwise the hint is shown and its hide
	 * timer restarts.
	 */
	private void showHintWithTextAndImage(String message, Drawable drawable) {
		LOG.debug("LiveScan#showHintWithTextAndImage");
		
		if(hintView.isAnimating()){
			return;
		}
				
		hintView.setHintViewModel(new HintViewModel(message, drawable));
		startHintTimer();
	}

	/**
	 * Each new quad cancels the delayed hide posted by hideEdgeRectangle, so quads that keep
	 * arriving within 500 ms keep the rectangle visible.
	 */
	private void showDetectedRectangle(ArrayList<Point> pointList) {		
		// cancel a pending hide of the rectangle
		handler.removeCallbacks(hideRectangleRunnable);

		animatedRectangle.setVisibility(View.VISIBLE);
		animatedRectangle.setPointList(pointList);
		animatedRectangle.invalidate();
	}

	/**
	 * Sets the torch when lights are enabled and the device has a flash, and sets flash off
	 * otherwise; nothing happens without an open camera or readable parameters.
	 */
	private void setFlashEnabled(boolean enabled) {
		LOG.info("LiveScan#onShouldEnableLights");
		synchronized (CameraProvider.class) {

			if (camera == null) {
				return;
			}

			Parameters parameters = getCameraParameters(camera);
			if (parameters != null) {
				parameters.setFlashMode(enabled && CameraUtils.hasFlash() ? Parameters.FLASH_MODE_TORCH
						: Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * Compresses an NV21 preview frame to JPEG at quality 90, using the size that onPreviewFrame
	 * stored; returns null if the stream can't be read back.
	 */
	private byte[] convertFrameToJpeg(byte[] data) {
		YuvImage image = new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 90, stream);
		byte[] dataImage = null;
		try {
			stream.flush();
			dataImage = stream.toByteArray();
			stream.close();
		} catch (Exception e) {
			LOG.error("could not convert outputstream to bytes: " + e.getMessage());
		}
		return dataImage;
	}

	private void startHintTimer() {
		// always restart timer
		cancelHintTimer();

		// hide the hints after the configured display duration
		hintHandler = new Handler();
		hintHideRunnable = new Runnable() {

			@Override
			public void run() {
				dismissHints();
			}
		};
		// The delay is the configured display time in seconds plus the hint animation length in
		// ms, e.g. 2 s and 300 ms give 2300 ms.
		long delayMS = (long) ((DSConfigurationUtils.getEdgeDetectionDurationHintDisplay() * 1000) + hintView.getAnimationDuration());
		hintHandler.postDelayed(hintHideRunnable, delayMS);
	}

	/**
	 * Maps the provider's flash modes to camera parameter strings; null or any other mode gives
	 * null.
	 */
	private String flashModeToString(FlashMode flashMode) {
		if (flashMode != null) {
			switch (flashMode) {
			case FLASH_ON:
				return Parameters.FLASH_MODE_ON;
			case FLASH_OFF:
				return Parameters.FLASH_MODE_OFF;
			case FLASH_AUTO:
				return Parameters.FLASH_MODE_AUTO;
			default:
				break;
			}
		}		
		return null;
	}

	/**
	 * Applies a flash mode string only when a camera is open and the device has a flash; runtime
	 * failures while setting parameters are logged and swallowed.
	 */
	private void setCameraFlash(String flashMode) {
		synchronized (CameraProvider.class) {
			if (camera != null && CameraUtils.hasFlash()) {
				try {
					Parameters cameraParameters = getCameraParameters(camera);
					if (cameraParameters != null) {						
						cameraParameters.setFlashMode(flashMode);
						camera.setParameters(cameraParameters);
					}
				} catch (RuntimeException e) {
					LOG.error("error while fetching and setting camera parameters = " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Compresses the frame to JPEG, decodes it, rotates it to the display orientation and passes
	 * it to edge detection.
	 */
	private void processPreviewFrame(byte[] data) {
		byte[] result = convertFrameToJpeg(data);
		if (result != null) {
			Bitmap realImage = BitmapFactory.decodeByteArray(result, 0, result.length);
			Bitmap bitmap = ImageUtils.rotateBitmap(realImage, ImageUtils.getDisplayOrientation());
			processCapturedBitmap(bitmap);
		}
	}

	private void setupListeners() {
		// install button click event handler
		releaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liveScanner.doManualCapture();
			}
		});

		// Removes itself on the first layout pass and does nothing else.
		cameraContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				cameraContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// Requests the camera permission only when the host activity doesn't have it yet.
		if (!PermissionHelper.getInstance().isPermissionGranted(AppState.getInstance().getHostActivity(),
				Manifest.permission.CAMERA)) {
			requestCameraPermission();
		}
	}

	/**
	 * Leaves the flash alone while the torch is on, so a mode change doesn't switch off lights set
	 * by enableLights. The menu is refreshed whenever a camera is open.
	 */
	private void onActivateFlashMode(FlashMode flashMode) {
		LOG.info("LiveScan#onActivateFlashMode");
		synchronized (CameraProvider.class) {
			if (camera != null) {
				Parameters param = getCameraParameters(camera);
				if (param != null && !Parameters.FLASH_MODE_TORCH.equals(param.getFlashMode())) {
					setCameraFlash(flashModeToString(flashMode));
				}
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * A configured value of 0 leaves the button untinted.
	 */
	private void applyReleaseButtonColor() {
		if(releaseButton != null){
			int liveScanReleaseButton = DSConfigurationUtils.liveScanReleaseButton();
			if (liveScanReleaseButton != 0) {
				releaseButton.setColorFilter(liveScanReleaseButton);
			}
		}
	}

	/**
	 * Switches to continuous video focus only where the camera supports it; expects an open
	 * camera.
	 */
	private void setContinuousFocus() {
		synchronized (CameraProvider.class) {
			Parameters param = camera.getParameters();
			List<String> modes = param.getSupportedFocusModes();
			if (modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				param.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(param);
			}
		}
	}

	/**
	 * Uses request code 1. A grant only redraws the views; a denial switches to the documents
	 * list, but only when this fragment is the one shown.
	 */
	private void requestCameraPermission() {
		PermissionHelper.getInstance().request(new PermissionCallback() {

			@Override
			public int getRequestCode() {
				return 1;
			}

			@Override
			public String[] getPermissions() {
				return new String[] { Manifest.permission.CAMERA };
			}

			@Override
			public void onPermissionsGranted(String[] permissions, int[] grantResults) {
				rootView.invalidate();
				cameraContainer.invalidate();
				animatedRectangle.invalidate();
				releaseButton.invalidate();
				hintView.invalidate();
				if(getView() != null){
					getView().invalidate();
				}
			}

			@Override
			public void onPermissionsAlreadyGranted() {

			}

			@Override
			public void onPermissionsDenied(String[] permissions, int[] grantResults) {
				showDocumentsIfCurrent();
			}

			private void showDocumentsIfCurrent() {
				// only if this fragment is the current one
				if (AppState.getInstance().getShownFragment().equals(LiveScanFragment.this)) {
					ScanController.getInstance().showDocumentsListedFlagged(false);
				}
			}

			@Override
			public String getRationale() {
				return ResourceUtils.getString(StringResources.camera_permission_request_message);
			}

			@Override
			public Activity getActivity() {
				return AppState.getInstance().getHostActivity();
			}
		});
	}

	/**
	 * Applies the toolbar tint to all three flash icons.
	 */
	private void tintMenuItems() {
		ToolbarStyler.getInstance().tintMenuItemIcon(flashOnItem);
		ToolbarStyler.getInstance().tintMenuItemIcon(flashOffItem);
		ToolbarStyler.getInstance().tintMenuItemIcon(flashAutoItem);
	}

	/**
	 * Must run before any rectangle callback or onDestroy, since both use this handler and
	 * runnable.
	 */
	private void initHandlers() {
		handler = new Handler();
		hideRectangleRunnable = new Runnable() {
			@Override
			public void run() {
				onHideRectangle();
			}
		};
	}

	/**
	 * An offscreen limit of 5 keeps up to five pages on each side alive while swiping. The
	 * indicator uses the configured active and inactive colors and is hidden when the tutorial has
	 * a single page.
	 */
	private void setupTutorial() {
		DSTutorialProvider dsTutorialProvider = new DSTutorialProvider();
		tutorialAdapter = dsTutorialProvider.getCaptureTutorialAdapter(this);

		viewPager.setAdapter(tutorialAdapter);
		viewPager.setOffscreenPageLimit(5);

		final CirclePageIndicator mIndicator = rootView.findViewById(ViewIds.web_view_pager_indicator);

		mIndicator.setViewPager(viewPager);
		mIndicator.setCentered(true);
		mIndicator.setRadius(13f);
		mIndicator.setSnap(true);
		mIndicator.setFillColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
		mIndicator.setStrokeColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
		mIndicator.setPageColor(DSConfigurationUtils.tutorialPageIndicatorInactivePageColor());

		View indicatorView = rootView.findViewById(ViewIds.page_indicator_container);
		indicatorView.setBackgroundColor(Color.TRANSPARENT);

		// hide indicator if only one item in tutorial
		if (tutorialAdapter.getCount() == 1) {
			indicatorView.setVisibility(View.GONE);
		}
	}

	/**
	 * The negative button resumes scanning: it clears the flag and the stored process state and
	 * reopens the camera. The positive button clears the flag and goes on to image editing.
	 */
	private void showUnsharpAlert() {
		String alertTitle = ResourceUtils.getString(StringResources.live_scan_unsharp_alert_title);
		String alertMessage = ResourceUtils.getString(StringResources.live_scan_unsharp_alert_message);
		String alertNegative = ResourceUtils.getString(StringResources.live_scan_unsharp_alert_okay);
		String alertPositive = ResourceUtils.getString(StringResources.live_scan_unsharp_alert_continue);
		
		// resume live scan
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				captureCancelled = false;
				stopEdgeDetection();
				DSScanService.resetCaptureProcessState();
				startEdgeDetection();

				synchronized (CameraProvider.class) {
					if (camera != null) {
						startCameraPreview();
					}
				}
			}
		};

		// continue into image editor
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				captureCancelled = false;
				onContinueToImageEdit();
			}
		};
		
		DialogUtils.showDialog(alertTitle, alertMessage, null, null, alertNegative, negativeListener, alertPositive, positiveListener);
	}

	private void showCaptureSpinner() {
		LOG.info("LiveScan#showOnCaptureSpinner");
		ProgressDialogController.showProgressDialog(
				ResourceUtils.getString(StringResources.title_loading_spinner), 
				ResourceUtils.getString(StringResources.live_scan_on_capture_photo_text));
	}

	private void resetReleaseButtonAppearance() {
		releaseButton.clearColorFilter();
		releaseButton.setImageResource(DrawableIds.cameralight);

	}

	/**
	 * Uses auto-focus when FOCUS_MODE_AUTO is supported and the call succeeds, in which case
	 * onAutoFocus takes the picture. Otherwise, including when autoFocus throws, the picture is
	 * taken at once. Nothing happens without a camera.
	 */
	private void triggerAutoFocus() {
		synchronized (CameraProvider.class) {
			if (camera != null) {
				Parameters params = camera.getParameters();
				if (params != null) {
					List<String> supportedFocusModes = params.getSupportedFocusModes();
					if (supportedFocusModes != null && supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
						try {
							camera.autoFocus(this);
							return;
						} catch (RuntimeException re) {
						}
					}
				}
				takePicture();
			}
		}
	}
	
	/**
	 * Clears the camera reference and opens a new camera on a background thread; CameraOpenTask
	 * finishes the setup on the main thread.
	 */
	private void startEdgeDetection() {
		LOG.info("LiveScan#startEdgeDetection");

		synchronized (CameraProvider.class) {
			camera = null;
		}
		
		// reset color before opening camera
		resetRectangleColor();
		new CameraOpenTask().execute();
	}

	/**
	 * Each start replaces the preview lock with a new, unlocked one, which onPreviewFrame then
	 * uses.
	 */
	private void startLiveScan() {
		liveScanner.startLiveScan();
		previewLock = new ReentrantLock(true);
	}

	private void startCameraPreview() {
		synchronized (CameraProvider.class) {
			camera.startPreview();
			camera.cancelAutoFocus();
			setContinuousFocus();
		}
	}

	/**
	 * Detaches the static preview from the container and from its surface callbacks and clears it;
	 * the camera itself is released separately.
	 */
	private void stopEdgeDetection() {
		LOG.info("LiveScan#stopEdgeDetection");

		if (cameraPreview != null) {
			cameraContainer.removeView(cameraPreview);
			cameraPreview.getHolder().removeCallback(cameraPreview);
			cameraPreview = null;
		}
	}

	/**
	 * Expects an open camera; clearing the preview callback also stops frame delivery to
	 * onPreviewFrame.
	 */
	private void stopCameraPreview() {
		synchronized (CameraProvider.class) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			if (cameraPreview != null) {
			    cameraPreview.getHolder().removeCallback(cameraPreview);
			}
		}
	}

	/**
	 * A takePicture failure is only logged; the release button flash and haptic feedback happen
	 * either way.
	 */
	private void takePicture() {
		try {
			camera.takePicture(null, null, pictureCallback);
		} catch (RuntimeException e) {
			LOG.error("takePicture command failed with error: " + e.getMessage());
		}

		showReleaseButtonDelayed();
		
		if (getView() != null) {
			getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	/**
	 * Shows the tutorial when it is configured and the settings ask for it, stopping live scan and
	 * clearing the preview lock; scanning resumes through handleUrl. If the tutorial is already
	 * visible, nothing changes.
	 */
	private void updateTutorialVisibility() {

		if (DSConfigurationUtils.isCaptureTutorialEnabled() && 
			TutorialSettings.captureTutorialToggle.getValue() && 
			TutorialSettings.shouldShowCaptureTutorial()) {

			if (tutorialView.getVisibility() == View.VISIBLE) {
				return;
			}

			liveScanner.stopLiveScan();
			previewLock = null;

			tutorialView.setVisibility(View.VISIBLE);

		} else {
			tutorialView.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the preview, applies the current display orientation and restarts the preview with
	 * continuous focus.
	 */
	private void adjustCameraOrientation() {
		LOG.info("LiveScan#adjustCameraOrientation");
		synchronized (CameraProvider.class) {
			if (camera != null) {
				int displayOrientation = ImageUtils.getDisplayOrientation();
				camera.stopPreview();
				camera.setDisplayOrientation(displayOrientation);
				startCameraPreview();
			}
		}
	}

	/**
	 * Shows only the item that matches the stored mode. For FLASH_ON, on is shown and off is
	 * hidden, then the break reaches the last line, which hides auto. FLASH_AUTO returns right
	 * after showing auto, and an unknown mode returns with the items unchanged. Without a flash,
	 * all three are hidden.
	 */
	private void updateFlashMenu() {
		if (CameraUtils.hasFlash()) {
			// flash is supported, set menu items
			switch (AppState.getInstance().getFlashMode()) {
			case FLASH_ON:
				flashOnItem.setEnabled(true).setVisible(true);
				flashOffItem.setEnabled(false).setVisible(false);
				break;
			case FLASH_OFF:
				flashOnItem.setEnabled(false).setVisible(false);
				flashOffItem.setEnabled(true).setVisible(true);
				break;
			case FLASH_AUTO:
				flashOnItem.setEnabled(false).setVisible(false);
				flashOffItem.setEnabled(false).setVisible(false);
				flashAutoItem.setEnabled(true).setVisible(true);
				return;
			default:
				return;
			}
		} else {
			// flash is not supported, hide menu items
			flashOnItem.setEnabled(false).setVisible(false);
			flashOffItem.setEnabled(false).setVisible(false);
		}
		flashAutoItem.setEnabled(false).setVisible(false);
	}
	
	/**
	 * Mode change pushed by the provider; applied through onActivateFlashMode.
	 */
	@Override
	public void setFlashMode(FlashMode flashMode) {
		onActivateFlashMode(flashMode);
	}
	
	@Override
	public void showHint(HintInfo hinfo) {
		if (hinfo != null) {
			showHintWithTextAndImage(hinfo.getText(), hinfo.getIcon());
		}
	}

	/**
	 * Copies the corner points into a list for the rectangle view.
	 */
	@Override
	public void drawEdgeRectangle(Point[] points) {
		ArrayList<Point> list = new ArrayList<Point>();
		Collections.addAll(list, points);
		showDetectedRectangle(list);
	}

	/**
	 * A link in the tutorial restarts scanning, hides the tutorial and reports the URL as handled.
	 */
	@Override
	public boolean handleUrl(String url) {
		resumeLiveScan();
		tutorialView.setVisibility(View.GONE);

		return true;
	}

	@Override
	public void onPhotoCaptured() {
		onCaptureCompleted();
	}

	@Override
	public void hideEdgeRectangle() {
		// hide the rectangle after a short delay
		handler.postDelayed(hideRectangleRunnable, 500);
	}

	@Override
	public void resetHints() {
		hideHints();
	}

	@Override
	public void onCaptureFailed() {
		onCaptureCanceled();
	}

	/**
	 * Lights count as available only when there is a flash and the app is active.
	 */
	@Override
	public boolean areLightsEnabled() {
		return CameraUtils.hasFlash() && AppState.getInstance().isActive();
	}

	@Override
	public android.hardware.Camera getCamera() {
		return camera;
	}

	@Override
	public void onCaptureRequested() {
		onCapturePhoto();
	}

	/**
	 * Colors the quad green and pulses the release button while automatic capture runs.
	 */
	@Override
	public void onAutomaticCaptureStarted() {
		highlightRectangle();
		startReleasePulse();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * The picture is taken whether or not focusing succeeded.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		LOG.debug("auto focus set? " + success + ", taking picture now");

		takePicture();
	}
	
	/**
	 * Restarts the camera only on a real orientation change, not on other configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// detect orientation changes
		int newOrientation = newConfig.orientation;
		if (newOrientation != orientation) {
			orientation = newOrientation;
			restartCamera();
		}
	}
	
	/**
	 * Runs before any view exists: builds the provider, clears leftover capture states and seeds
	 * AppState with the provider's flash mode, which the menu reads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LOG.info("LiveScan#onCreate");
		createLiveScanner();

		liveScanner.viewLoaded();

		setHasOptionsMenu(true);
		DSScanService.resetCaptureStates();
		AppState.getInstance().setFlashMode(liveScanner.flashMode());
	}	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		LOG.info("LiveScan#onCreateOptionsMenu");

		inflater.inflate(MenuIds.ds_live_scan_menu, menu);
	}
	
	/**
	 * The tutorial adapter is set up before its visibility is decided, since
	 * updateTutorialVisibility may stop the provider right away.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.info("LiveScan#onCreateView");

		bindViews(inflater, container);

		setupTutorial();
		updateTutorialVisibility();
		applyReleaseButtonColor();
		animatedRectangle.invalidate();
		setupListeners();
		initHandlers();

		return rootView;
	}

	/**
	 * Cancels the pending rectangle and hint callbacks before dropping the preview and the camera.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		handler.removeCallbacks(hideRectangleRunnable);
		cancelHintTimer();
		stopEdgeDetection();
		releaseCamera();
	}
		
	@Override
	public void onDisplayAdded(int displayId) {

	}
	
	@Override
	public void onDisplayChanged(int displayId) {
		LOG.info("LiveScan#onDisplayChanged");
	}

	@Override
	public void onDisplayRemoved(int displayId) {
	}

	/**
	 * Any of the three flash items advances to the next mode. The menu is rebuilt after every
	 * selection and the event is always consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LOG.info("LiveScan#onOptionsItemSelected");

		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == ViewIds.navbar_lightning_on || itemId == ViewIds.navbar_lightning_off
				|| itemId == ViewIds.navbar_lightning_auto) {
			onSelectedFlashButton();
		}
		invalidateOptionsMenu();
		return true;
	}

	/**
	 * Unregisters the display listener added in onResume, then releases the camera unless a
	 * cancelled capture is waiting for the alert.
	 */
	@Override
	public void onPause() {
		DisplayManager displayManager = (DisplayManager) Objects.requireNonNull(getActivity()).getSystemService(Context.DISPLAY_SERVICE);
		Objects.requireNonNull(displayManager).unregisterDisplayListener(this);

		LOG.info("LiveScan#onPause");
		releaseIfNotCancelled();
		liveScanner.viewDisappeared();
		super.onPause();
	}
	
	/**
	 * Looks up the flash items each time the menu is prepared, tints them and shows the one for
	 * the current mode.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		LOG.info("LiveScan#onPrepareOptionsMenu");
		flashOnItem = menu.findItem(ViewIds.navbar_lightning_on);
		flashOffItem = menu.findItem(ViewIds.navbar_lightning_off);
		flashAutoItem = menu.findItem(ViewIds.navbar_lightning_auto);
		tintMenuItems();
		updateFlashMenu();
	}

	/**
	 * Frames are dropped when empty, when the provider isn't ready for one, or while an earlier
	 * frame still holds the preview lock. An accepted frame keeps the lock until
	 * processCapturedBitmap releases it.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		LOG.debug("LiveScan#onPreviewFrame");

        if (data == null) {
            return;
        }
        if (data.length <= 0) {
            return;
        }
        if (!liveScanner.acceptsNewImageForEdgeDetection()) {
            return;
        }
        if (!previewLock.tryLock()) {
            return;
        }

        // get image dimensions
        Parameters params = getCameraParameters(camera);
        if (params != null) {
            Size s = params.getPreviewSize();
            previewWidth = s.width;
            previewHeight = s.height;
        }

        processPreviewFrame(data);
	}

	/**
	 * Registers for display events on the main looper. The camera is reopened unless a cancelled
	 * capture waits for the alert, then the stored capture states are replayed, and the screen
	 * stays on while scanning.
	 */
	@Override
	public void onResume() {
		super.onResume();

		DisplayManager displayManager = (DisplayManager) Objects.requireNonNull(getActivity()).getSystemService(Context.DISPLAY_SERVICE);
		Handler handler = new Handler(Looper.getMainLooper());
		Objects.requireNonNull(displayManager).registerDisplayListener(this, handler);

		liveScanner.viewAppeared();
		LOG.info("LiveScan#onResume");
		ToolbarStyler.getInstance().setTitleText(ResourceUtils.getString(StringResources.title_live_scan));
		AppState.getInstance().getHostActivity().onScreenResumed();
		
		if (!captureCancelled) {
			startEdgeDetection();
		}
		restoreCaptureStates();
		AppState.getInstance().setFlashMode(liveScanner.flashMode());
		
		// don't sleep
		AppState.getInstance().getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Undoes onAutomaticCaptureStarted: restores the configured line color and stops the pulse.
	 */
	@Override
	public void onAutomaticCaptureFinished() {
		resetRectangleColor();
		stopReleasePulse();		
	}

	/**
	 * Rebuilds the provider's enum from the value stored in AppState.
	 */
	@Override
	public FlashMode getFlashMode() {
		return FlashMode.fromValue(AppState.getInstance().getFlashMode().getValue());
	}

	@Override
	public void disableLights() {		
		setFlashEnabled(false);
	}

	@Override
	public void enableLights() {		
		setFlashEnabled(true);
	}

	/**
	 * Opens the camera away from the main thread so the UI doesn't block; onPostExecute attaches
	 * the result only if the fragment is still resumed.
	 */
	private class CameraOpenTask extends AsyncTask<Void, Void, Camera> {

		@Override
		protected Camera doInBackground(Void... params) {
			
			Camera camera = null;
			try {
				// Camera.open() with no argument opens the first back-facing camera; a failure
				// shows a camera-unavailable toast, and null is returned.
				camera = Camera.open();
			} catch (Exception e) {
			    Log.e("Smart", "Camera doesn't exist!");
			    String alertMessage = ResourceUtils.getString(StringResources.live_scan_camera_unavailable);
				ToastUtils.showToast(alertMessage, 3);
			}
			return camera;
		}
		
		@Override
		protected void onPostExecute(Camera result) {
			super.onPostExecute(result);
			
			synchronized (CameraProvider.class) {
				// A screen paused while the camera opened has already released its camera, so
				// this one is released too; the next resume opens another.
				if (result != null && !isResumed()) {
					result.release();
					return;
				}
				camera = result;
			}

			adjustCameraOrientation();
			attachCameraPreview();
			// While the capture tutorial shows, scanning waits for its link to resume it.
			if (tutorialView.getVisibility() != View.VISIBLE) {
				startLiveScan();
			}
		}
	}	

	/**
	 * Starts edge detection with a fresh preview lock and tells the provider the view is visible
	 * again, as needed after the tutorial.
	 */
	public void resumeLiveScan() {
		startLiveScan();
		liveScanner.viewAppeared();
	}
}
