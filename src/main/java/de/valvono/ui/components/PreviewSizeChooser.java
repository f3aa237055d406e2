package de.valvono.ui.components;

import android.hardware.Camera;

import de.valvono.utils.DSLogUtils;
import de.valvono.utils.SystemInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helper class to choose the camera preview size from the available camera resolutions.
 */
public class PreviewSizeChooser {

    private static org.slf4j.Logger log = DSLogUtils.getLogger(PreviewSizeChooser.class);

    /**
     * Sum of both distances, so a wider size cannot offset a shorter one: desired 1280x720
     * against 1920x480 gives 640 + 240 = 880.
     */
    private static int sizeDifference(int width, int height, Camera.Size availableSize) {
        int delta1 = Math.abs(availableSize.width - width);
        int delta2 = Math.abs(availableSize.height - height);

        return delta1 + delta2;
    }


    /**
     * find the max size with given aspect ratio
     */
    public static Camera.Size findSizeForAspectRatio(List<Camera.Size> supportedPreviewSizes,
                                                     double aspectRatio) {

        // Sorts the caller's list in place, tallest first, so the first match is the tallest size
        // with that ratio.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                final int h1 = lhs.height;
                final int h2 = rhs.height;

                if (h1 > h2) {
                    return -1;
                }else if(h1 < h2) {
                    return 1;
                }else {
                    return 0;
                }
            }
        });

       Camera.Size targetSize = null;
        for(Camera.Size size : supportedPreviewSizes) {
            // search the first preview size that matches the requested aspect ratio
            if (Math.abs((double) size.width / (double) size.height - aspectRatio) < 0.05) {
                targetSize = size;
                break;
            }
        }

        // The fallback is the tallest size; an empty list throws IndexOutOfBoundsException at
        // get(0).
        if (targetSize == null) {
            log.warn("Found no preview size for aspect ratio: " + aspectRatio);
            // we did not find any size with the aspect ratio, just use the first (largest one)
            targetSize = supportedPreviewSizes.get(0);
        } else {
            // there is a size for the current aspect ratio
            log.info("Requested picture size. Actual picture size: "
                + targetSize.width + "/" + targetSize.height + "(" + (float) targetSize.width / (float) targetSize.height + ")");
        }

        return targetSize;
    }


    public static Camera.Size findClosestSize(List<Camera.Size> supportedPreviewSizes, int desiredWidth, int desiredHeight) {
        int width, height;
        if (!SystemInfo.isLandscape()) {
            // swap the dimensions outside of landscape
            width = desiredHeight;
            height = desiredWidth;
        } else {
            width = desiredWidth;
            height = desiredHeight;
        }
        // Ties keep the earlier size. Closest stays null only for an empty list, and then the
        // get(0) fallback throws IndexOutOfBoundsException.
        int smallestDifference = Integer.MAX_VALUE;
        Camera.Size closest = null;
        for (Camera.Size size : supportedPreviewSizes) {
            int difference = sizeDifference(width, height, size);
            if (difference < 0)
                difference *= -1;

            if (difference < smallestDifference) {
                closest = size;
                smallestDifference = difference;
            }
        }

        if (closest == null) {
            // no size found, just return the first one
            return supportedPreviewSizes.get(0);
        }

        return closest;
    }

}
