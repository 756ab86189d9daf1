/*
 * Floating-button view that inflates its layout into itself and shows a count in the docCount text
 * view. A count of zero is shown as "+", and any other value n is shown as n followed by "+".
 * onDraw re-applies the stored count on each draw.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomCounterFab extends LinearLayout {
    private AttributeSet attrs;
    private TextView counter;
    private int count;

    public CustomCounterFab(Context context){
        this(context,null);
    }
    public CustomCounterFab(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    public CustomCounterFab(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;

        count = 0;
        // Inflation has to run before findViewById, because the text view only exists once the
        // layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.custom_fab_actionbutton, this, true);
        counter  = (TextView) findViewById(R.id.docCount);

        TypedArray typedArray;

        // The styled attributes are obtained and then recycled without any value being read from
        // them.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCounterFab);
        setCounter(count);
        typedArray.recycle();
    }

    /**
     * For example, setCounter(3) shows "3+" and setCounter(0) shows "+".
     */
    public void setCounter(int count){
        this.count = count;
        if(count == 0)
            counter.setText("+");
        else
            counter.setText(String.valueOf(count) + '+');
        // Invalidating both the text view and this view schedules a redraw so the new text
        // appears.
        counter.invalidate();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        setCounter(this.count);
        Log.e("FAB", "Changing counter to "+ count);
    }
}
