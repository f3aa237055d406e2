// A stand-in for loading OpenCV's Android natives: the desktop build of the same OpenCV version
// (org.openpnp:opencv) supplies them on this machine.
package nativecore;

/**
 * Loads OpenCV's natives once per process; the aar's org.opencv classes then run on them.
 */
public final class OpenCvLoader {

    private static boolean loaded;

    private OpenCvLoader() {
    }

    public static synchronized void ensureLoaded() {
        if (!loaded) {
            nu.pattern.OpenCV.loadLocally();
            loaded = true;
        }
    }
}
