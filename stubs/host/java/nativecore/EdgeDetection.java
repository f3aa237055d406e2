// A stand-in for the native core's image processing: the document in a frame or a photo, its
// light and sharpness, the perspective crop and the quarter turns, done with OpenCV.
package nativecore;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Images are BGR, BGRA or gray Mats; corners are in the image's pixels, in the order top left, top
 * right, bottom right, bottom left.
 */
final class EdgeDetection {

    /** Images are searched at most this many pixels on their longer side. */
    private static final double WORK_SIZE = 640;
    /** The document covers at least this share of the image. */
    private static final double MIN_DOCUMENT_SHARE = 0.05;

    private EdgeDetection() {
    }

    /**
     * The largest four-cornered convex outline among the image's edges; null when there is none
     * of a twentieth of the image or more.
     */
    static Point[] findDocument(Mat image) {
        OpenCvLoader.ensureLoaded();
        Mat gray = gray(image);
        double scale = workScale(gray);
        Mat small = atWorkSize(gray);
        Imgproc.GaussianBlur(small, small, new Size(5, 5), 0);
        Mat edges = new Mat();
        Imgproc.Canny(small, edges, 50, 150);
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        Point[] best = null;
        double bestArea = small.cols() * small.rows() * MIN_DOCUMENT_SHARE;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f outline = new MatOfPoint2f();
            Imgproc.approxPolyDP(curve, outline, 0.02 * Imgproc.arcLength(curve, true), true);
            Point[] corners = outline.toArray();
            if (corners.length == 4 && Imgproc.isContourConvex(new MatOfPoint(corners))) {
                double area = Imgproc.contourArea(outline);
                if (area >= bestArea) {
                    best = corners;
                    bestArea = area;
                }
            }
        }
        if (best == null) {
            return null;
        }
        for (Point corner : best) {
            corner.x /= scale;
            corner.y /= scale;
        }
        return inOrder(best);
    }

    /** The mean brightness, 0 (black) to 255 (white). */
    static double brightness(Mat image) {
        OpenCvLoader.ensureLoaded();
        return Core.mean(gray(image)).val[0];
    }

    /** The variance of the Laplacian of the image at WORK_SIZE: low for a blurred photo. */
    static double sharpness(Mat image) {
        OpenCvLoader.ensureLoaded();
        Mat small = atWorkSize(gray(image));
        Mat laplacian = new Mat();
        Imgproc.Laplacian(small, laplacian, CvType.CV_64F);
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble deviation = new MatOfDouble();
        Core.meanStdDev(laplacian, mean, deviation);
        double value = deviation.toArray()[0];
        return value * value;
    }

    static double area(Point[] corners) {
        return Imgproc.contourArea(new MatOfPoint2f(corners));
    }

    /**
     * The quadrilateral straightened to a rectangle as wide as its longer top or bottom side and
     * as high as its longer left or right side.
     */
    static Mat warp(Mat image, Point[] corners) {
        OpenCvLoader.ensureLoaded();
        double width = Math.max(distance(corners[0], corners[1]), distance(corners[3], corners[2]));
        double height = Math.max(distance(corners[0], corners[3]), distance(corners[1], corners[2]));
        width = Math.max(1, Math.round(width));
        height = Math.max(1, Math.round(height));
        MatOfPoint2f from = new MatOfPoint2f(corners);
        MatOfPoint2f to = new MatOfPoint2f(new Point(0, 0), new Point(width - 1, 0),
                new Point(width - 1, height - 1), new Point(0, height - 1));
        Mat transform = Imgproc.getPerspectiveTransform(from, to);
        Mat result = new Mat();
        Imgproc.warpPerspective(image, result, transform, new Size(width, height));
        return result;
    }

    /** The image turned clockwise by the given number of quarter turns. */
    static Mat turn(Mat image, int quarterTurns) {
        OpenCvLoader.ensureLoaded();
        int turns = ((quarterTurns % 4) + 4) % 4;
        if (turns == 0) {
            return image;
        }
        Mat result = new Mat();
        Core.rotate(image, result, turns == 1 ? Core.ROTATE_90_CLOCKWISE
                : turns == 2 ? Core.ROTATE_180 : Core.ROTATE_90_COUNTERCLOCKWISE);
        return result;
    }

    static double distance(Point from, Point to) {
        return Math.hypot(to.x - from.x, to.y - from.y);
    }

    private static double workScale(Mat image) {
        return Math.min(1, WORK_SIZE / Math.max(image.cols(), image.rows()));
    }

    /** The image scaled down to WORK_SIZE on its longer side; a smaller one as it is. */
    private static Mat atWorkSize(Mat image) {
        double scale = workScale(image);
        Mat small = new Mat();
        Imgproc.resize(image, small, new Size(Math.max(1, Math.round(image.cols() * scale)),
                Math.max(1, Math.round(image.rows() * scale))), 0, 0, Imgproc.INTER_AREA);
        return small;
    }

    private static Mat gray(Mat image) {
        if (image.channels() == 1) {
            return image;
        }
        Mat gray = new Mat();
        Imgproc.cvtColor(image, gray, image.channels() == 4 ? Imgproc.COLOR_BGRA2GRAY : Imgproc.COLOR_BGR2GRAY);
        return gray;
    }

    /** Top left has the smallest x + y, bottom right the largest; top right the largest x - y. */
    private static Point[] inOrder(Point[] corners) {
        Point[] ordered = new Point[4];
        for (Point corner : corners) {
            if (ordered[0] == null || corner.x + corner.y < ordered[0].x + ordered[0].y) {
                ordered[0] = corner;
            }
            if (ordered[2] == null || corner.x + corner.y > ordered[2].x + ordered[2].y) {
                ordered[2] = corner;
            }
            if (ordered[1] == null || corner.x - corner.y > ordered[1].x - ordered[1].y) {
                ordered[1] = corner;
            }
            if (ordered[3] == null || corner.x - corner.y < ordered[3].x - ordered[3].y) {
                ordered[3] = corner;
            }
        }
        return ordered;
    }
}
