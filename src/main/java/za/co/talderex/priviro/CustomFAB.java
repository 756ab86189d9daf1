/*
 * Round image button that inflates its layout into itself and takes its starting image from the
 * first attribute of its CustomFAB styleable. The image is first scaled with CENTER_INSIDE.
 * Replacing it later through setImageDrawable switches the scaling to FIT_CENTER.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomFAB extends LinearLayout{
    private ImageButton button;
    private AttributeSet attrs;
    private int displayImg;

    public CustomFAB(Context context){
        this(context,null);
    }
    public CustomFAB(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }
    public CustomFAB(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // The attributes are saved in a field because initializeViews reads them from there, not
        // from a parameter.
        this.attrs = attrs;
        initializeViews(context);
    }

    private void initializeViews(Context context){

        LayoutInflater.from(context).inflate(R.layout.custom_round_actionbutton, this, true);
        button = (ImageButton) findViewById(R.id.imgButton);
        TypedArray typedArray;

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFAB);
        // Index 0 is the first attribute declared in the styleable; if the XML does not set it,
        // the default resource id 0 is used.
        displayImg = typedArray.getResourceId(0,0);
        button.setImageResource(displayImg);
        button.setAdjustViewBounds(true);
        // CENTER_INSIDE only shrinks an image that is too large and never enlarges a small one.
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Clipping to the outline keeps the image inside the shape of the button's outline.
        button.setClipToOutline(true);

        // Recycling the TypedArray returns it to the pool, so it must not be read after this line.
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    }

    public void setImageDrawable(Drawable dr) {
        button.setImageDrawable(dr);
        // FIT_CENTER scales the new drawable up or down to fill the button while keeping its
        // aspect ratio, unlike the CENTER_INSIDE set at construction.
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }
}
