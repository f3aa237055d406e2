/*
 * Image view that sizes itself to the portrait A4 ratio from its laid-out height and zooms its
 * image slightly. On each layout whose computed size differs from the last one, it scales the
 * image matrix by 1.1 about the view centre. It then sets new ConstraintLayout params of width
 * height/1.4142857.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

public class DinA4ImageView extends AppCompatImageView {

    /**
     * Both start at 0, so a layout at height 0 changes nothing.
     */
    private int lastHeight = 0;
    private int lastWidth = 0;

    public DinA4ImageView(Context context) {
        super(context);
        initView();
    }

    public DinA4ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DinA4ImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int height = getHeight();
        // For example, height 1414 gives 1414 / 1.4142857 ≈ 999.8, which truncates to 999.
        int width = (int) ((float) height / 1.4142857f);

        if(lastHeight != height || lastWidth != width) {
            Matrix imageMatrix = getImageMatrix();
            // Builds on the current image matrix, so each size change enlarges the image a further
            // 10 percent.
            imageMatrix.postScale(1.1f, 1.1f, getWidth() / 2f ,getHeight() / 2);
            setImageMatrix(imageMatrix);

            lastHeight = height;
            lastWidth = width;

            // New params carry only the size, with no constraints or margins from the previous
            // params.
            setLayoutParams(new ConstraintLayout.LayoutParams(lastWidth, lastHeight));

            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



}
