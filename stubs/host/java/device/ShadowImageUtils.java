// A stand-in for the GPU's EGL query in de.valvono.utils.ImageUtils.getMaxTextureSize: EGL's classes
// (javax.microedition.khronos.egl) load outside Robolectric's sandbox, where their natives are
// missing. The GPU here has 4096 pixel wide pbuffers, as many phones' have.
package device;

import de.valvono.utils.ImageUtils;
import de.valvono.utils.SystemInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only the EGL query is replaced; every other member of ImageUtils runs as written.
 */
@Implements(value = ImageUtils.class, isInAndroidSdk = false)
public class ShadowImageUtils {

    private static final int MAX_PBUFFER_WIDTH = 4096;

    /**
     * As the app computes it: the larger of the screen's longer side and the largest pbuffer
     * width.
     */
    @Implementation
    protected static int getMaxTextureSize() {
        return Math.max(MAX_PBUFFER_WIDTH, Math.max(SystemInfo.getScreenHeight(), SystemInfo.getScreenWidth()));
    }
}
