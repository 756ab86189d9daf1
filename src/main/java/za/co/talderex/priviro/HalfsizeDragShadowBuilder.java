/*
 * Produces a drag shadow drawn at the view's size divided by 1.9, and the touch point is placed at
 * the centre of the shadow.
 */
package za.co.talderex.priviro;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class HalfsizeDragShadowBuilder extends View.DragShadowBuilder {

    private Point mScaleFactor;

    public HalfsizeDragShadowBuilder(View v) {
        super(v);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point
            outShadowTouchPoint) {

        int width; int height;
        // For a 100x50 view this gives 52 and 26 after flooring, with the touch point at 26,13.
        double dbW = Math.floor(getView().getWidth() / 1.9f);
        double dbH = Math.floor(getView().getHeight() / 1.9f);
        width = (int)dbW;
        height = (int)dbH ;
        outShadowSize.set(width, height);
        mScaleFactor = outShadowSize;
        outShadowTouchPoint.set(width / 2, height / 2);
    }
    @Override
    public void onDrawShadow(Canvas canvas) {
        // Uses the size from onProvideShadowMetrics, so that method must run first; a 100x50 view
        // is scaled by 0.52.
        canvas.scale(((float) mScaleFactor.x) / getView().getWidth(),
                ((float) mScaleFactor.y) / getView().getHeight());
        getView().draw(canvas);
    }
}
