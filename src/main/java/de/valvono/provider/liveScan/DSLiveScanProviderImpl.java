/*
 * Bridges a native live document scanner and a Java LiveScanListener. Public static entry points
 * look up the provider held in sInstance and forward to its listener; all but the two query
 * methods post the call to the main thread through TaskRunner, while the queries answer at once
 * with a fallback. Hint codes arrive as int arrays and are turned into HintType values, of which
 * only the first becomes an icon and message. The instance methods, mostly native, carry camera
 * frames, captures, lifecycle events and flash settings into native code. A provider becomes the
 * shared instance and receives callbacks only after initWithBuilder runs on it.
 */
package de.valvono.provider.liveScan;

import android.graphics.drawable.Drawable;

import app.resources.DrawableIds;
import app.resources.StringResources;

import de.valvono.ui2.ActionCallback;
import de.valvono.ui.objects.Point;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

public class DSLiveScanProviderImpl implements LiveScanProvider {

    /**
     * Last provider that ran initWithBuilder; every static callback reads its listener, so only
     * one provider receives callbacks at a time.
     */
    private static DSLiveScanProviderImpl sInstance;

    /**
     * Listener given by the builder, or taken over from the previous shared instance; while null,
     * the static callbacks do nothing and the queries return their defaults.
     */
    private LiveScanListener mListenerInterface;

    static {
        // Runs the native setup once when the class is loaded, before any instance exists.
        initialize();
    }

    private static native void initialize();

    /**
     * Takes no setup; a provider gets its listener and device settings only from initWithBuilder,
     * which LiveScanProviderBuilder.build calls.
     */
    protected DSLiveScanProviderImpl() {
    }

    /**
     * Answers on the calling thread, not the main thread, since a value must be returned; with no
     * shared instance or listener it reports false.
     */
    public static boolean liveScanProviderDeviceHasLightsEnabled() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            return sInstance.mListenerInterface.areLightsEnabled();
        } else {
            return false;
        }
    }

    public static void liveScanProviderShouldDisableLights() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            // The runnable rereads sInstance when it runs on the main thread, so if another
            // provider is initialized in between, that provider's listener gets the call; the same
            // holds for each posted callback below.
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.disableLights();
                }
            });
        }
    }

    public static void liveScanProviderShouldEnableLights() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.enableLights();
                }
            });
        }
    }

    /**
     * The points array is handed over by reference, not copied, so the caller should not change it
     * before the main thread draws it.
     */
    public static void liveScanProviderShouldDrawEdgeRectangle(final Point[] points) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.drawEdgeRectangle(points);
                }
            });
        }
    }

    public static void liveScanProviderShouldCapturePhoto() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onCaptureRequested();
                }
            });
        }
    }

    public static void liveScanProviderDidCapturePhoto() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onPhotoCaptured();
                }
            });
        }
    }

    public static void liveScanProviderDidCapturePhotoWithError() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onCaptureFailed();
                }
            });
        }
    }

    public static void liveScanProviderDidStartAutomaticCapture() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onAutomaticCaptureStarted();
                }
            });
        }
    }

    public static void liveScanProviderDidFinishAutomaticCapture() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.onAutomaticCaptureFinished();
                }
            });
        }
    }

    /**
     * Returns the listener's mode as its int code, on the calling thread; with no instance or
     * listener it falls back to FLASH_OFF, code 1.
     */
    public static int liveScanProviderDeviceGetCurrentFlashMode() {
        LiveScanProvider.FlashMode flashMode = FlashMode.FLASH_OFF;
        if(sInstance != null && sInstance.mListenerInterface != null) {
            flashMode = sInstance.mListenerInterface.getFlashMode();
        }
        return flashMode.getValue();
    }

    /**
     * The int is mapped with FlashMode.fromValue inside the runnable; a code other than 0, 1 or 2
     * reaches the listener as null.
     */
    public static void liveScanProviderShouldSetFlashMode(final int mode) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.setFlashMode(FlashMode.fromValue(mode));
                }
            });
        }
    }

    public static void liveScanProviderShouldResetHints() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.resetHints();
                }
            });
        }
    }

    /**
     * The hint's icon and message are resolved on the calling thread before posting; if the codes
     * yield no hint, nothing is posted.
     */
    public static void liveScanProviderShouldShowHintWithInfo(final int[] hintCodes) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            final LiveScanListener.HintInfo hintInfo = createDSLiveScanProviderHintInfo(hintCodes);
            if (hintInfo != null) {
                TaskRunner.runOnMainThread(new ActionCallback() {
                    @Override
                    public void run() {
                        sInstance.mListenerInterface.showHint(hintInfo);
                    }
                });
            }
        }
    }

    public static void liveScanProviderShouldHideEdgeRectangle() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            TaskRunner.runOnMainThread(new ActionCallback() {
                @Override
                public void run() {
                    sInstance.mListenerInterface.hideEdgeRectangle();
                }
            });
        }
    }

    /**
     * Maps each code in order with HintType.fromCode, keeping null for unknown codes; for {2, 6}
     * it returns [MOVE_CLOSER, DONT_MOVE].
     */
    private static List<HintType> convertHints(int[] values) {
        List<HintType> hintList = new ArrayList<>();

        for(int value : values) {
            hintList.add(HintType.fromCode(value));
        }

        return hintList;
    }

    /**
     * Only the first hint is shown: for codes {2, 6} the result carries the closer icon and the
     * move-closer message, and DONT_MOVE is dropped. An empty array gives null.
     */
    private static LiveScanListener.HintInfo createDSLiveScanProviderHintInfo(int[] value) {

        LiveScanListener.HintInfo hintInfo = null;

        List<HintType> hintTypeList = convertHints(value);

        if(!hintTypeList.isEmpty()) {
            HintType currentHint = hintTypeList.get(0);
            int iconResId = currentHint.getIconRes();
            String message = ResourceUtils.getString(currentHint.getMessageRes());
            Drawable d = ResourceUtils.getDrawable(iconResId);
            hintInfo = new LiveScanListener.HintInfo(d,message);
        }
        return hintInfo;
    }

    @Override
    public native void startLiveScan();

    @Override
    public native void stopLiveScan();

    private native void setCaptureDeviceHasFlash(boolean hasFlash);

    private native void setFlashMode(int flashMode);

    private native int getNextFlashMode();

    private native int getFlashMode();

    @Override
    public native void viewLoaded();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    @Override
    public native void edgeDetectionForImage(Mat imageMat, float rotationAngle, float orientation, float orientationAngle, float zoomFactor);

    @Override
    public native boolean acceptsNewImageForEdgeDetection();

    @Override
    public native void doManualCapture();

    @Override
    public native void processCapturedImage(Mat imageMat);

    @Override
    public native void setCaptureDeviceFocalLength(double inFocalLength);

    @Override
    public LiveScanProvider initWithBuilder(LiveScanProviderBuilder builder) {
        // The old instance is kept only to take over its listener when the builder supplies none.
        DSLiveScanProviderImpl old = sInstance;
        // Set first, so the static callbacks route to this provider from here on.
        sInstance = this;

        if (builder.getListener() != null) {
            mListenerInterface = builder.getListener();
        } else if (old != null) {
            mListenerInterface = old.mListenerInterface;
        }

        // A focal length of zero, the builder's default, or below is not passed to native code.
        if (builder.getFocalLength() > 0) {
            setCaptureDeviceFocalLength(builder.getFocalLength());
        }

        // Always passed, so a builder without setFlashEnabled reports no flash.
        setCaptureDeviceHasFlash(builder.isFlashEnabled());
        return this;
    }

    @Override
    public void setFlashMode(FlashMode flashMode) {
        // Sends the enum's int code (0 on, 1 off, 2 auto) to the native overload; a null mode
        // throws NullPointerException.
        setFlashMode(flashMode.getValue());
    }

    @Override
    public FlashMode nextFlashMode() {
        // Native codes outside 0 to 2 come back as null.
        return FlashMode.fromValue(getNextFlashMode());
    }

    @Override
    public FlashMode flashMode() {
        return FlashMode.fromValue(getFlashMode());
    }

    /**
     * Hint codes 0 to 7 each pick an icon and a message resource; IMAGE_TOO_DARK shares its icon
     * with IMAGE_TOO_DARK_DEVICE_HAS_NO_FLASH but has its own message.
     */
    enum HintType {

        WRONG_ORIENTATION(0) {
            @Override
            public int getIconRes() {
                return DrawableIds.rotate;
            }

            @Override
            public int getMessageRes() {
                return StringResources.live_scan_hint_wrong_orientation;
            }
        },
        PERSPECTIVE_DETECTED(1) {
            @Override
            public int getIconRes() {
                return DrawableIds.perspective;
            }

            @Override
            public int getMessageRes() {
                return StringResources.live_scan_hint_perspective_detected;
            }
        },
        MOVE_CLOSER(2) {
            @Override
            public int getIconRes() {
                return DrawableIds.closer;
            }

            @Override
            public int getMessageRes() {
                return StringResources.live_scan_hint_move_closer;
            }
        },
        NO_DOCUMENT(3) {
            @Override
            public int getIconRes() {
                return DrawableIds.founddocument;
            }

            @Override
            public int getMessageRes() {
                return StringResources.live_scan_hint_no_document;
            }
        },
        IMAGE_TOO_DARK_ENABLE_FLASH(4) {
            @Override
            public int getIconRes() {
                return DrawableIds.flash;
            }

            @Override
            public int getMessageRes() {
                return StringResources.live_scan_hint_too_dark;
            }
        },
        IMAGE_TOO_DARK_DEVICE_HAS_NO_FLASH(5) {
            @Override
            public int getIconRes() {
                return DrawableIds.noflashanddark;
            }

            @Override
            public int getMessageRes() {
                return StringResources.live_scan_hint_too_dark_no_flash;
            }
        },
        DONT_MOVE(6) {
            @Override
            public int getIconRes() {
                return DrawableIds.hold;
            }

            @Override
            public int getMessageRes() {
                return StringResources.live_scan_hint_do_not_move;
            }
        },
        IMAGE_TOO_DARK(7) {
            @Override
            public int getIconRes() {
                return DrawableIds.noflashanddark;
            }

            @Override
            public int getMessageRes() {
                return StringResources.live_scan_hint_too_dark_flash_is_on;
            }
        };

        private final int code;

        HintType(int i) {
            this.code = i;
        }

        public abstract int getIconRes();

        public abstract int getMessageRes();

        /**
         * Linear search over the eight values; any other code returns null.
         */
        public static HintType fromCode(int code) {
            for(HintType hintType : HintType.values()) {
                if(code == hintType.code) {
                    return hintType;
                }
            }
            return null;
        }
    }
}
