// A stand-in for the platform's native JPEG encoder behind android.graphics.YuvImage, which
// Robolectric lacks: camera preview frames (NV21) become JPEG through a Bitmap.
package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Only NV21, the camera preview's format, is encoded; the rectangle is taken as given.
 */
@Implements(YuvImage.class)
public class ShadowNv21YuvImage {

    @RealObject
    private YuvImage image;

    /**
     * Android throws IllegalArgumentException for a rectangle outside the image or a quality
     * outside 0 to 100; this stub checks neither and decodes any format as NV21, with rows width
     * bytes apart.
     */
    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] data = image.getYuvData();
        int width = image.getWidth();
        int chroma = width * image.getHeight();
        int[] pixels = new int[rectangle.width() * rectangle.height()];
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int column = rectangle.left + x;
                int row = rectangle.top + y;
                int luma = (data[row * width + column] & 0xff) - 16;
                int offset = chroma + (row / 2) * width + (column & ~1);
                int v = (data[offset] & 0xff) - 128;
                int u = (data[offset + 1] & 0xff) - 128;
                int r = (298 * luma + 409 * v + 128) >> 8;
                int g = (298 * luma - 100 * u - 208 * v + 128) >> 8;
                int b = (298 * luma + 516 * u + 128) >> 8;
                pixels[y * rectangle.width() + x] = Color.rgb(clamp(r), clamp(g), clamp(b));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
