/*
 * Static image, display and keyboard helpers that turn OpenCV Mats into displayable bitmaps and
 * back. matToBitmap converts the colour order and uses computeScale and resizeMat to shrink the
 * frame until its longer side fits the limit from getMaxTextureSize. It then caps the bitmap at
 * 100 MB with downscaleBitmap, and displayMat puts the result into an ImageView. The orientation
 * helpers combine the back camera's sensor angle with the current display rotation. That rotation
 * is read from the host activity held in AppState, so the activity must be set before they are
 * called.
 */
package de.valvono.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.IBinder;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import de.valvono.appstate.AppState;
import de.valvono.bitmaploader.BitmapResultListener;
import de.valvono.bitmaploader.BitmapTransformTask;
import de.valvono.ui.objects.Point;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageUtils {
    private static org.slf4j.Logger logger = DSLogUtils.getLogger(ImageUtils.class);

    public static double divide(double dividend, double divisor) {
        return dividend / divisor;
    }

    /**
     * Returns the smaller of the two shrink factors when at least one is below 1, otherwise 0. For
     * example, 4000x3000 into 2048x2048 gives 0.512 and 0.683, so the result is 0.512.
     */
    public static double computeScale(int width, int requestedWidth, int height, int requestedHeight) {
        double scaleWidth = divide(requestedWidth, width);
        double scaleHeight = divide(requestedHeight, height);
        double scale = 0.0;
        // Callers treat 0 as "leave unscaled".
        if (scaleWidth < 1 && scaleHeight >= scaleWidth) {
            scale = scaleWidth;
        } else if (scaleHeight < 1 && scaleWidth > scaleHeight) {
            scale = scaleHeight;
        }
        return scale;
    }

    public static int getDisplayOrientation() {
        // With no back camera the id is -1, the info lookup fails and is logged, and the
        // orientation read is the default 0.
        int backCameraId = findBackCameraId();
        Camera.CameraInfo cameraInfo = CameraUtils.getCameraInfo(backCameraId);
        int cameraOrientation = cameraInfo.orientation;
        //value could be 0, 90, 180, 270
        //compute the rotation required to correct view
        int angle = computePreviewRotation(cameraOrientation);
        logger.info("Current Camera (id: " + backCameraId + ") rotation: " + cameraInfo.orientation + " DisplayOrientationAngle: " + angle);
        return angle;
    }

    public static int computePreviewRotation(int cameraOrientationAngle) {
        int currentDeviceRotation = rotationToDegrees(getDisplayRotation());
        // Adding 360 keeps the result non-negative: sensor 90 with the display at ROTATION_270
        // gives (90 - 270 + 360) % 360 = 180.
        int result = (cameraOrientationAngle - currentDeviceRotation + 360) % 360;
        logger.debug("target camera orientation is=" + result);
        return result;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateOrientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateOrientation);
        // Filtering is on, and the new bitmap's size follows the rotated bounds, so 90 or 270
        // degrees swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean preserveRatio) {
        Bitmap scaledBitmap = null;
        if (bitmap != null) {
            // With preserveRatio, newHeight is ignored and the height comes from the source aspect
            // ratio: a 1000x500 bitmap at width 400 becomes 400x200.
            int height = preserveRatio ? (int) (newWidth / ((float) bitmap.getWidth() / bitmap.getHeight())) : newHeight;
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, height, false);
        }
        return scaledBitmap;
    }

    public static Bitmap matToBitmap(Mat frame) {
        Bitmap bmp = null;
        if (!frame.empty()) {
            System.gc();
            Mat tmp = new Mat();
            int channels = frame.channels();
            if (channels >= 3) {
                Imgproc.cvtColor(frame, tmp, Imgproc.COLOR_BGR2RGBA, 4);
            } else {
                // With fewer than three channels, tmp is the caller's frame itself, so the
                // in-place resize below also changes the frame passed in.
                tmp = frame;
            }
            int width = tmp.cols();
            int height = tmp.rows();
            // The limit is at least the longer screen side, so a frame that fits the screen is
            // never shrunk here.
            int maxTextureSize = getMaxTextureSize();

            // scale the image so the texture gets smaller, to prevent error during rendering
            double scale = computeScale(width, maxTextureSize, height, maxTextureSize);
            if (scale > 0) {
                width = (int) (width * scale);
                height = (int) (height * scale);
                resizeMat(tmp, width, height);
            }

            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(tmp, bmp);
            // ARGB_8888 uses 4 bytes per pixel, so this triggers above 26,214,400 pixels.
            if (bmp.getByteCount() > 100 * 1024 * 1024) { // 100mb
                bmp = downscaleBitmap(bmp);
            }
            System.gc();
        }

        return bmp;
    }

    /**
     * Converts the bitmap into a Mat; returns null if the bitmap is null or memory runs out.
     */
    public static Mat bitmapToMat(Bitmap bitmap) {
        Mat mat = null;
        if (bitmap != null) {
            try {
                System.gc();
                mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
                // A mutable ARGB_8888 copy gives Utils.bitmapToMat a bitmap in the same
                // four-channel layout as the CV_8UC4 Mat, whatever the source config.
                Bitmap argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Utils.bitmapToMat(argbBitmap, mat);
                // Swaps red and blue in place while keeping four channels, so the Mat follows
                // OpenCV's BGR order.
                Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2BGR, 4);
                System.gc();
            } catch (OutOfMemoryError e) {
                logger.warn("device is running out of memory, cannot convert bitmap to mat");
            }
        }
        return mat;
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Runs a {@link BitmapTransformTask} for the bitmap with the given rotation, reporting to the listener.
     */
    public static void processBitmapAsync(Bitmap bitmap, int rotation, BitmapResultListener listener) {
        new BitmapTransformTask(listener, bitmap).execute(rotation);
    }

    public static void hideKeyboardFromView(View currentFocus, Activity activity) {
        // Does nothing when no view has focus, since there is then no window token to hide from.
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public static void recycleImage(final ImageView imageView) {
        Drawable d = imageView.getDrawable();
        // Only bitmap drawables are recycled and cleared; any other drawable is left in place.
        if(d instanceof BitmapDrawable) {
            BitmapDrawable bmpD = (BitmapDrawable) d;
            Bitmap bmp = bmpD.getBitmap();
            if(bmp != null){
                bmp.recycle(); // clean up the bitmap
                System.gc();
            }
            // Cleared after recycling so the view never draws a recycled bitmap.
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Mutates the points in place; a ratio of 0.5 halves both coordinates.
     */
    public static void scalePoints(List<Point> points, final float ratio) {
        for (Point point : points) {
            point.setX(point.getX() * ratio);
            point.setY(point.getY() * ratio);
        }
    }

    public static void resizeMat(Mat mat, int width, int height) {
        Size size = new Size(width, height);
        // Source and destination are the same Mat, so the caller's Mat is resized in place.
        Imgproc.resize(mat, mat, size);
    }

    public static void displayMat(Mat inputFrame, ImageView imageView) {
        if(!inputFrame.empty()){
            Bitmap bitmap = ImageUtils.matToBitmap(inputFrame);
            if(bitmap.getByteCount() > 100 * 1024 * 1024){
                bitmap = downscaleBitmap(bitmap);
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    public static boolean isKeyboardVisible(View rootView) {
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        // A gap of more than 300 pixels between the root view and this view is taken as the
        // keyboard using that space. The threshold is in raw pixels, not dp.
        boolean shown = heightDiff > 300;
        return shown;
    }

    public static int findBackCameraId() {
        return CameraUtils.findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int rotationToDegrees(int rotation) {
        int degrees = 0;
        // Values other than the four Surface constants fall through and yield 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    private static Bitmap downscaleBitmap(Bitmap bmp) {
        // Keeps the aspect ratio while aiming at 26,214,400 pixels (100 MB at 4 bytes each). For
        // 8000x6000 the ratio is 0.75, the width sqrt(26214400 / 0.75) truncates to 5912, and the
        // height to 4434.
        double aspectRatio = (double) bmp.getHeight() / (double) bmp.getWidth();
        double newPixels = 100 * 1024 * 1024 / 4;
        double newWidthD = Math.sqrt(newPixels / aspectRatio);
        int newWidth = (int) newWidthD;
        int newHeight = (int) (newWidth * aspectRatio);

        return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
    }

    public static int getDisplayRotation() {
        // A null host activity in AppState makes this throw a NullPointerException.
        Activity activity = AppState.getInstance().getHostActivity();
        // returns values [0, 1, 2, 3]
        // from Surface.class
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static int getMaxTextureSize() {
        int screenHeight = SystemInfo.getScreenHeight();
        int screenWidth = SystemInfo.getScreenWidth();
        // The longer screen side, used as a floor for the result.
        int max = screenHeight > screenWidth ? screenHeight : screenWidth;
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        // This first call, with a null list, only reports how many configs exist, so the array
        // below can be sized.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        for (int i = 0; i < totalConfigurations[0]; i++) {
            // Takes the largest pbuffer width that any config reports as the texture limit.
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
            if (maximumTextureSize < textureSize[0]) {
                maximumTextureSize = textureSize[0];
            }
        }

        // The display is initialised and terminated on every call, so no EGL state is kept between
        // calls.
        egl.eglTerminate(display);

        return Math.max(maximumTextureSize, max);
    }
}
