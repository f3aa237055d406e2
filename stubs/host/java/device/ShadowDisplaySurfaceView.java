// A stand-in for the display surface behind a SurfaceView: Robolectric's SurfaceView shadow, whose
// holder has a surface that the window creates, as a device's does, once the view is laid out.
package device;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The holder's callbacks hear surfaceCreated and surfaceChanged after the first layout with a
 * size, and surfaceChanged again when the size changes; a camera preview can start on it.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final Holder holder = new Holder();
    private int surfaceWidth;
    private int surfaceHeight;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Android calls surfaceDestroyed when the surface goes away; this stub never does, so
        // callbacks hear only created and changed.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = view.getWidth();
                int height = view.getHeight();
                if (width == 0 || height == 0 || (width == surfaceWidth && height == surfaceHeight)) {
                    return;
                }
                if (surfaceWidth == 0) {
                    for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                        callback.surfaceCreated(holder);
                    }
                }
                surfaceWidth = width;
                surfaceHeight = height;
                holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
            }
        });
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** A holder with a surface. */
    public static class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
