// A stand-in for OpenCV's Android natives behind org.opencv.android.Utils: the pixel copy between
// a Bitmap and a Mat.
package nativecore;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * As the Android library does it: a bitmap becomes an RGBA Mat of its size (CV_8UC4); an RGBA,
 * RGB or gray Mat (CV_8UC4, CV_8UC3, CV_8UC1) fills a bitmap of its size.
 */
@Implements(value = Utils.class, isInAndroidSdk = false)
public class ShadowUtils {

    /**
     * unPremultiplyAlpha is ignored here, unlike OpenCV, which converts premultiplied colors when
     * it is set.
     */
    @Implementation
    protected static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
        OpenCvLoader.ensureLoaded();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            rgba[i * 4] = (byte) (pixel >> 16);
            rgba[i * 4 + 1] = (byte) (pixel >> 8);
            rgba[i * 4 + 2] = (byte) pixel;
            rgba[i * 4 + 3] = (byte) (pixel >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * premultiplyAlpha is ignored here too.
     */
    @Implementation
    protected static void matToBitmap(Mat mat, Bitmap bitmap, boolean premultiplyAlpha) {
        OpenCvLoader.ensureLoaded();
        int width = mat.cols();
        int height = mat.rows();
        if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
            throw new IllegalArgumentException("Mat " + width + "x" + height + " does not fit the bitmap "
                    + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        int channels = mat.channels();
        byte[] bytes = new byte[width * height * channels];
        mat.get(0, 0, bytes);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int offset = i * channels;
            int red = bytes[offset] & 0xff;
            int green = channels == 1 ? red : bytes[offset + 1] & 0xff;
            int blue = channels == 1 ? red : bytes[offset + 2] & 0xff;
            int alpha = channels == 4 ? bytes[offset + 3] & 0xff : 0xff;
            pixels[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
