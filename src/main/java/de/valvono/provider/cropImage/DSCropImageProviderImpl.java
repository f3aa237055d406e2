/*
 * Java side of an image-crop provider whose crop logic lives in native methods, with initialize()
 * called when the class loads. initWithBuilder makes the new instance the static current one,
 * hands the builder's image to native code and picks a listener. The static cropImageProvider*
 * methods then relay crop completion and point display to that listener through
 * TaskRunner.runOnMainThread.
 */
package de.valvono.provider.cropImage;

import de.valvono.ui.objects.Point;
import de.valvono.ui2.ActionCallback;
import de.valvono.utils.TaskRunner;

import org.opencv.core.Mat;

public class DSCropImageProviderImpl implements CropImageProvider {

    /**
     * Latest initialized provider, read by both static relays.
     */
    private static DSCropImageProviderImpl sInstance;

    private CropImageListener mListenerInterface;

    protected DSCropImageProviderImpl() {}

    @Override
    public CropImageProvider initWithBuilder(CropImageProviderBuilder builder) {
        DSCropImageProviderImpl lastProvider = sInstance;
        // Replaced first, so the native image call and later relays target this instance.
        sInstance = this;

        // A null image skips the native call rather than passing null.
        if (builder.getImage() != null) {
            setCurrentImage(builder.getImage());
        }

        // Same precedence as the other providers: the builder's listener, else the previous
        // provider's, else left null so the relays do nothing.
        if (builder.getListener() != null) {
            mListenerInterface = builder.getListener();
        }else if(lastProvider != null){
            mListenerInterface = lastProvider.mListenerInterface;
        }else{
            return this;
        }

        return this;
    }

    public native void doCropCapturedImageWithPoints(Point[] points);

    @Override
    public native void doCropCapturedImage();

    @Override
    public native Point[] currentPoints();

    @Override
    public native Mat capturedImage();

    @Override
    public native void setCropSize(float width, float height);

    public native int getOverlayCornerRadius();

    @Override
    public native void undoCropSelection();

    @Override
    public native boolean doHandleTouchesBegan(float currentPointX, float currentPointY);

    @Override
    public native void doHandleTouchesMoved(float currentPointX, float currentPointY);

    @Override
    public native void doHandleTouchesEnded();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    @Override
    public native void viewLoaded();

    public static void cropImageProviderDidCompleteCrop(final Mat croppedImage) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    // Both the Mat reference and sInstance are read when run() executes, not when
                    // the relay is called.
                    sInstance.mListenerInterface.onCropCompleted(croppedImage);
                }
            });
        }
    }

    public static void cropImageProviderShouldShowCropPoints() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onShowCropPoints();
                }
            });
        }
    }

    private native void setCurrentImage(Mat image);

    private static native void initialize();

    static {
        initialize();
    }
}
