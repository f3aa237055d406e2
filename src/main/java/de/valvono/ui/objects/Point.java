package de.valvono.ui.objects;

/**
 * A mutable point with float coordinates, such as a corner of a detected edge or crop rectangle.
 */
public class Point {
    /**
     * Mutable, so a point shared by several holders changes for all of them when one sets it.
     */
    private float x;
    private float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
