// A stand-in for what the device camera sees and takes: Robolectric's camera shadow, whose preview
// frames and photos show a picture that a run or a test puts in front of the camera.
package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The scene is given upright, as the user sees it; frames and photos come in the sensor's
 * orientation (the camera info's), at the preview size (NV21) and the picture size (JPEG). The lens
 * has a focal length, as a phone's has.
 */
@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {

    private static Bitmap scene;

    @RealObject
    private Camera camera;

    /** Puts the picture in front of the camera; null takes it away. */
    public static void setScene(Bitmap picture) {
        scene = picture;
    }

    /** Hands the preview callback one frame of the scene; nothing without a scene. */
    public void sendPreviewFrame() {
        if (scene == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        invokePreviewCallback(nv21(sensorImage(size.width, size.height)));
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("focal-length") == null) {
            parameters.set("focal-length", "4.0");
        }
        return parameters;
    }

    /**
     * The JPEG callback gets a photo of the scene (an empty one without a scene).
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Android runs these callbacks later on the camera's event thread and stops the preview;
        // this stub runs them before takePicture returns and does not stop the preview.
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            byte[] photo = new byte[0];
            if (scene != null) {
                Camera.Size size = camera.getParameters().getPictureSize();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                sensorImage(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 95, out);
                photo = out.toByteArray();
            }
            jpeg.onPictureTaken(photo, camera);
        }
    }

    @Resetter
    public static void reset() {
        scene = null;
    }

    /** The scene turned back by the sensor's orientation and scaled to the size. */
    private static Bitmap sensorImage(int width, int height) {
        int orientation = 0;
        int id = getLastOpenedCameraId();
        if (id < Camera.getNumberOfCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            orientation = info.orientation;
        }
        Matrix turn = new Matrix();
        turn.postRotate(-orientation);
        Bitmap turned = Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), turn, true);
        return Bitmap.createScaledBitmap(turned, width, height, true);
    }

    /** YUV 4:2:0 with interleaved V and U, as camera previews deliver it. */
    private static byte[] nv21(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        int chroma = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                frame[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int offset = chroma + (y / 2) * width + x;
                    frame[offset] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    frame[offset + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return frame;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
