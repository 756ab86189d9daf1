package za.co.talderex.priviro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview and masks everything outside an oval, so the user sees where to
 * place their face. Nothing is masked until setCircle gives the oval.
 */
public class ImageOvalOverlay extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mask = new Path();
    private RectF oval;

    public ImageOvalOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The oval is drawn inside rect (in this view's pixels); alpha (0 to 255) is how dark the
     * mask around it is.
     */
    public void setCircle(RectF rect, int alpha) {
        oval = new RectF(rect);
        maskPaint.setColor(Color.argb(alpha, 0, 0, 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (oval == null) {
            return;
        }
        mask.reset();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addOval(oval, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
    }
}
