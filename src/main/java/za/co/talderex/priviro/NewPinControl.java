/*
 * Implements a five-box PIN entry widget whose visible boxes never keep focus: any box that gains
 * focus hands it to a hidden EditText, which receives the real keystrokes. A TextWatcher on that
 * hidden field copies its text into the boxes one character each and moves the focused highlight
 * to the next empty box. A key listener handles delete by trimming the hidden text, which re-runs
 * that copy. getPin reads the boxes back, and the error and check methods switch box backgrounds,
 * label colour and a shared status icon. Child views are inflated in the constructor, but the
 * listeners are attached only in onFinishInflate.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.Objects;

public class NewPinControl extends LinearLayout
        implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    final int normalInput = R.drawable.edittext_rounded;
    final int errorInput = R.drawable.edittxt_rounded_red;
    final int errorColor = R.color.appWarnings;
    /**
     * These hold resource ids, not colour values; initializeViews replaces both according to the
     * stored theme before they are resolved.
     */
    private int normalColor = R.color.colorPrimary;
    private int titleColor = R.color.colorPrimaryOrange;
    final int imgGreenChk = R.drawable.ic_green_tick;
    final int imgRedX = R.drawable.ic_red_x;
    final int pinId0 = R.id.pin_0;
    final int pinId1 = R.id.pin_1;
    final int pinId2 = R.id.pin_2;
    final int pinId3 = R.id.pin_3;
    final int pinId4 = R.id.pin_4;
    final int pinTV = R.id.pin_hidden_edittext;

    private Context context;
    private AttributeSet attrs;

    private TextView errorMsg;
    private TextView label;
    private ImageView checked;
    private EditText pin0;
    private EditText pin1;
    private EditText pin2;
    private EditText pin3;
    private EditText pin4;
    private EditText hiddenPIN;
    private SharedPreferences sharedPreferences;
    private Activity parentActivity;

    /**
     * Resource id read from styled attribute index 3, or 0 when that attribute is not set.
     */
    private int nextFocusItem;

    public NewPinControl(Context context)
    {
        this(context, null);
    }

    public NewPinControl(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NewPinControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.context = context;
        this.attrs = attrs;

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences( context );

        // The cast is skipped in the layout editor preview, where the context need not be an
        // Activity.
        if( !isInEditMode() )
            parentActivity = (Activity) context;

        initializeViews(context);

        // Make focusable
        this.setFocusable( true );
        // Making the container focusable lets it receive focus, which onFocusChanged and
        // requestFocus then pass on to the first box.
        this.setFocusableInTouchMode( true );
        this.setClickable( true );
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Focus is forwarded to pin0, whose focus listener then moves it on to the hidden field.
        if( gainFocus )
            pin0.requestFocus();

        Log.w("PIN_CTRL", "Changed focus " + gainFocus);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Every focus request is sent to pin0 and reported as granted, whether or not pin0
        // accepted it.
        pin0.requestFocus();
        return true;
    }

    private void initializeViews(Context context)
    {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true adds the inflated children directly under this LinearLayout,
        // so the findViewById calls below can find them.
        inflater.inflate(R.layout.new_pin_edittext, this, true);

        pin0 = (EditText) findViewById( R.id.pin_0 );
        pin1 = (EditText) findViewById( R.id.pin_1 );
        pin2 = (EditText) findViewById( R.id.pin_2 );
        pin3 = (EditText) findViewById( R.id.pin_3 );
        pin4 = (EditText) findViewById( R.id.pin_4 );
        hiddenPIN = (EditText) findViewById( R.id.pin_hidden_edittext );
        label = (TextView) findViewById( R.id.label );
        checked = (ImageView) findViewById( R.id.appPinCheck );
        errorMsg = (TextView) findViewById( R.id.pinError );

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.PinView);

        styledAttrs.getString( 6 );

        // Theme defaults are chosen first; an explicit colour in styled attribute index 7
        // overrides the theme title colour, and the resolved value tints the text in all five
        // boxes.
        if( sharedPreferences.getString( "theme", "DARK").equals("LIGHT") ) {
            normalColor = R.color.colorEditTextBorderLight;
            titleColor = R.color.colorPrimaryOrange;
        } else {
            normalColor = R.color.colorEditTextBorderDark;
            titleColor = R.color.colorPrimaryOrangeSemi;
        }

        // This local colour value shadows the titleColor field, which holds a resource id used
        // only as the default.
        int titleColor = styledAttrs.getColor( 7,  ContextCompat.getColor(context, this.titleColor ) );
        nextFocusItem = styledAttrs.getResourceId(3, 0);

        pin0.setTextColor(titleColor);
        pin1.setTextColor(titleColor);
        pin2.setTextColor(titleColor);
        pin3.setTextColor(titleColor);
        pin4.setTextColor(titleColor);

        // The TypedArray must be recycled only after every value has been read from it.
        styledAttrs.recycle();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // onFinishInflate runs after this view is inflated from XML, so a control built in code
        // never reaches this method and gets no text, focus or key listeners.
        hiddenPIN.addTextChangedListener(this);

        pin0.setOnFocusChangeListener(this);
        pin1.setOnFocusChangeListener(this);
        pin2.setOnFocusChangeListener(this);
        pin3.setOnFocusChangeListener(this);
        pin4.setOnFocusChangeListener(this);

        pin0.setOnKeyListener(this);
        pin1.setOnKeyListener(this);
        pin2.setOnKeyListener(this);
        pin3.setOnKeyListener(this);
        pin4.setOnKeyListener(this);
        // hiddenPIN also gets the key listener, because it is the field that actually receives the
        // delete key.
        hiddenPIN.setOnKeyListener(this);

    }

    public void setPin( String pin ) {

        // Only a five-character string is shown; any other length leaves the boxes unchanged. The
        // lookahead "(?!^)" splits between characters, so "12345" gives "1" through "5". The
        // hidden field is not written here.
        if( pin.length() == 5 ) {
            pin0.setText( pin.split("(?!^)")[0]);
            pin1.setText( pin.split("(?!^)")[1]);
            pin2.setText( pin.split("(?!^)")[2]);
            pin3.setText( pin.split("(?!^)")[3]);
            pin4.setText( pin.split("(?!^)")[4]);
        }
    }

    public String getPin() {
        // Joins the box texts in order, so boxes holding "1" and "2" followed by three empty boxes
        // give "12".
        return (pin0.getText().toString() +
                pin1.getText().toString() +
                pin2.getText().toString() +
                pin3.getText().toString() +
                pin4.getText().toString());
    }

    public void setError(String message) {
        errorMsg.setText( message );
    }

    public void setErrorEnabled(boolean error) {

        if( error ) {
            pin0.setBackgroundResource( R.drawable.edittxt_rounded_red );
            pin1.setBackgroundResource( R.drawable.edittxt_rounded_red );
            pin2.setBackgroundResource( R.drawable.edittxt_rounded_red );
            pin3.setBackgroundResource( R.drawable.edittxt_rounded_red );
            pin4.setBackgroundResource( R.drawable.edittxt_rounded_red );
            label.setTextColor(ContextCompat.getColor(context, R.color.appWarnings) );
            // Focusing pin0 runs onFocusChange, which moves focus to the hidden field and asks for
            // the keyboard; the hide request comes after that, so the keyboard is dismissed while
            // the error shows.
            pin0.requestFocus();
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pin0.getWindowToken(), 0);
            errorMsg.setVisibility( View.VISIBLE );
        } else {
            pin0.setBackgroundResource( R.drawable.edittext_rounded );
            pin1.setBackgroundResource( R.drawable.edittext_rounded );
            pin2.setBackgroundResource( R.drawable.edittext_rounded );
            pin3.setBackgroundResource( R.drawable.edittext_rounded );
            pin4.setBackgroundResource( R.drawable.edittext_rounded );
            label.setTextColor(ContextCompat.getColor(context, normalColor ) );
            errorMsg.setVisibility( View.GONE );
        }

        // setChecked and setWrongNoError share one icon view, so calling this with false also
        // removes a green tick set earlier.
        setWrongNoError( error );
    }

    public void setChecked(boolean check) {
        if( check ) {
            checked.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_green_tick ) );
            checked.setVisibility( View.VISIBLE );
        }
        else {
            checked.setImageDrawable( null );
            checked.setVisibility( View.INVISIBLE );
        }

    }

    public void setWrongNoError(boolean show) {
        if( show ) {
            checked.setImageDrawable( ContextCompat.getDrawable( context, R.drawable.ic_red_x ) );
            checked.setVisibility( View.VISIBLE );
        }
        else {
            checked.setImageDrawable( null );
            checked.setVisibility( View.INVISIBLE );
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each length writes every character up to its position and clears the boxes after it. For
     * example, "12" puts "1" in pin0 and "2" in pin1 and clears pin2 to pin4. A multi-character
     * paste therefore fills every box up to its final position. Lengths above 5 match no branch and leave every box with the
     * default background.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every box is reset first so that only the box chosen below shows the focused background.
        // Setting box texts here does not re-enter this method, because only hiddenPIN has this
        // watcher.
        setDefaultPinBackground( pin0 );
        setDefaultPinBackground( pin1 );
        setDefaultPinBackground( pin2 );
        setDefaultPinBackground( pin3 );
        setDefaultPinBackground( pin4 );

        // For empty text only pin0 is written; the other boxes keep whatever they held.
        if ( s.length() == 0 ) {
            setFocusedPinBackground( pin0 );
            pin0.setText( "" );
        }
        else  if (s.length() == 1) {
            setFocusedPinBackground( pin1 );
            pin0.setText( String.valueOf(s.charAt( 0 ) ) );
            pin1.setText( "" );
            pin2.setText( "" );
            pin3.setText( "" );
            pin4.setText( "" );
        }
        else  if (s.length() == 2) {
            setFocusedPinBackground( pin2 );
            pin0.setText( String.valueOf( s.charAt(0)) );
            pin1.setText( String.valueOf( s.charAt(1)) );
            pin2.setText( "" );
            pin3.setText( "" );
            pin4.setText( "" );
        }
        else  if (s.length() == 3) {
            setFocusedPinBackground( pin3 );
            pin0.setText( String.valueOf(s.charAt(0) ) );
            pin1.setText( String.valueOf(s.charAt(1) ) );
            pin2.setText( String.valueOf(s.charAt(2) ) );
            pin3.setText( "" );
            pin4.setText( "" );
        }
        else  if (s.length() == 4) {
            setFocusedPinBackground( pin4 );
            pin0.setText( String.valueOf(s.charAt(0) ) );
            pin1.setText( String.valueOf(s.charAt(1) ) );
            pin2.setText( String.valueOf(s.charAt(2) ) );
            pin3.setText( String.valueOf(s.charAt(3) ) );
            pin4.setText( "" );
        }
        else  if (s.length() == 5) {
            // With all five characters entered no box is highlighted, and the keyboard is hidden.
            setDefaultPinBackground( pin4 );
            pin0.setText( String.valueOf( s.charAt(0)) );
            pin1.setText( String.valueOf( s.charAt(1)) );
            pin2.setText( String.valueOf( s.charAt(2)) );
            pin3.setText( String.valueOf( s.charAt(3)) );
            pin4.setText( String.valueOf( s.charAt(4)) );

            // We're done. Hide the keyboard
            hideSoftKeyboard( pin4 );
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Any box that gains focus passes it straight to the hidden field, so typing always goes
        // to hiddenPIN; the tapped box keeps the focused background until the next text change
        // resets it.
        switch (v.getId()){
            case R.id.pin_0:
            case R.id.pin_1:
            case R.id.pin_2:
            case R.id.pin_3:
            case R.id.pin_4:
                if( hasFocus ) {
                    setFocus(hiddenPIN);
                    showSoftKeyboard( hiddenPIN );
                    setViewBackground( v, getResources().getDrawable( R.drawable.logintxt_rounded_square_new ) );
                }
                break;

        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only a key-down DEL on the hidden field is handled here; every other key, and every key
        // on the boxes, returns false so the field processes it normally.
        if ( (event.getAction() == KeyEvent.ACTION_DOWN) ) {
            switch( v.getId() ) {
                case R.id.pin_hidden_edittext:

                    if (keyCode == KeyEvent.KEYCODE_DEL) {

                        // Clears the box at the last filled position and every box after it, then
                        // drops the last hidden character; that setText re-runs onTextChanged,
                        // which redraws the boxes. For example, hidden text "123" clears pin2 to
                        // pin4, becomes "12", and the watcher then highlights pin2.
                        if ((hiddenPIN).getText().length() == 5) {
                            pin4.setText("");
                        } else if ((hiddenPIN).getText().length() == 4) {
                            pin4.setText("");
                            pin3.setText("");
                        } else if ((hiddenPIN).getText().length() == 3) {
                            pin4.setText("");
                            pin3.setText("");
                            pin2.setText("");
                        } else if ((hiddenPIN).getText().length() == 2) {
                            pin4.setText("");
                            pin3.setText("");
                            pin2.setText("");
                            pin1.setText("");
                        } else if ((hiddenPIN).getText().length() == 1) {
                            pin4.setText("");
                            pin3.setText("");
                            pin2.setText("");
                            pin1.setText("");
                            pin0.setText("");
                        }

                        if( hiddenPIN.length() > 0)
                            ((hiddenPIN)).setText(hiddenPIN.getText().subSequence(0, hiddenPIN.length() - 1));
                        // Consuming the key stops the EditText from deleting a character of its
                        // own, which would remove two characters per press.
                        return true;
                    }

            }
        }
        return false;
    }

    public static void setFocus(EditText editText)
    {
        if (editText == null)
            return;

        // The field is made focusable first because requestFocus has no effect on a view that
        // cannot take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public void hideSoftKeyboard(EditText editText)
    {
        if(editText == null)
            return;

        // requireNonNull throws at once if the input method service is unavailable, instead of
        // failing later on a null manager.
        InputMethodManager imm = (InputMethodManager)Objects.requireNonNull(context.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showSoftKeyboard(EditText editText)
    {
        if(editText == null)
            return;

        InputMethodManager imm = (InputMethodManager)Objects.requireNonNull(context.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput( editText, 0);
    }

    private void setDefaultPinBackground(EditText editText) {
        setViewBackground( editText, getResources().getDrawable( R.drawable.logintxt_rounded_square_normal ) );
    }

    private void setFocusedPinBackground(EditText editText) {
        setViewBackground( editText, getResources().getDrawable( R.drawable.logintxt_rounded_square_new ) );
    }

    public void setViewBackground(View view, Drawable backgroundDrawable) {
        // A null view or drawable is ignored, and the view keeps its current background.
        if ( view != null && backgroundDrawable != null ){
            view.setBackground(backgroundDrawable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compares the offered height with the current laid-out height. getHeight() is 0 before
        // the first layout, so the branch runs only for an offered height of 0 or once the view is
        // at least as tall as offered, for example 120 px laid out against 120 offered. Inside it,
        // pin0 is highlighted while the PIN is empty and reset to normal once input exists.
        int proposed = MeasureSpec.getSize( heightMeasureSpec );
        int largest = getHeight();

        Log.e( "PINVIEW" , "proposed: " + proposed + ", actual: " + largest );
        if( largest >= proposed ) {
            if (hiddenPIN.length() == 0) {
                setFocusedPinBackground(pin0);
            } else {
                setDefaultPinBackground(pin0);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
