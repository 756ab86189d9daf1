package za.co.talderex.priviro;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * The default {@link View.DragShadowBuilder} matches the size of the view being dragged. This
 * version changes the size of the shadow.
 */
public class FullsizeShadowBuilder extends View.DragShadowBuilder {

    /** Store a reference to the scale factors for use in onDrawShadow() */
    private Point mScaleFactor;

    public FullsizeShadowBuilder(View view) {
        super(view);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        // Dividing by 1.2 gives about 83% of the view. A 240x120 view gives a 200x100 shadow.
        final View view = getView();
        // Shrink the shadow relative to the view
        final int width = (int) Math.floor(view.getWidth() / 1.2f);
        final int height = (int) Math.floor(view.getHeight() / 1.2f);
        // Set the size parameter's width and height values. These get back to
        // the system
        // which then uses them to set up the drag shadow surface.
        outShadowSize.set(width, height);
        // Keeps the Point passed in, so onDrawShadow depends on this having run first.
        mScaleFactor = outShadowSize;
        // Now center the shadow under the point where the user touched.
        outShadowTouchPoint.set(width / 2, height / 2);
    }

    /**
     * A view with zero width or height makes the scale 0/0, which is NaN.
     */
    @Override
    public void onDrawShadow(Canvas canvas) {
        // Scale the Canvas object to match the shadow dimensions
        canvas.scale(((float) mScaleFactor.x / (float) getView().getWidth()),
                (float) mScaleFactor.y / (float) getView().getHeight());
        // Draw the view onto the scaled canvas.
        getView().draw(canvas);
    }
}
