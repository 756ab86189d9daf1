/*
 * Implements a five-box numeric PIN entry widget: it inflates its own layout, reads its title,
 * text colour, initial PIN, checked state and two linked view ids from XML attributes, and exposes
 * the digits through setPin, getPin and clearPin. A text watcher on each box briefly shows a typed
 * digit before masking it, clears error state on this view and on linked PinViews, and moves focus
 * to the next box or on to the next linked view. A key listener handles backspace by emptying the
 * current box and stepping focus back, and touch listeners keep focus on the first empty box.
 * setErrorEnabled, setChecked and setWrongNoError share one status icon, so whichever runs last
 * decides what it shows.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class PinView extends FrameLayout {

    final int normalInput = R.drawable.edittext_rounded;
    final int errorInput = R.drawable.edittxt_rounded_red;
    final int errorColor = R.color.appWarnings;

    /**
     * Placeholder only: initializeViews always replaces it with a theme-dependent border colour,
     * which setErrorEnabled(false) applies to the label.
     */
    private int normalColor = R.color.colorPrimary;

    /**
     * Also replaced per theme in initializeViews; it colours the label, and the digit text unless
     * attribute 7 is set.
     */
    private int titleColor = R.color.colorPrimaryOrange;

    final int imgGreenChk = R.drawable.ic_green_tick;
    final int imgRedX = R.drawable.ic_red_x;

    final int pin0Id = R.id.pin_0;
    final int pin1Id = R.id.pin_1;
    final int pin2Id = R.id.pin_2;
    final int pin3Id = R.id.pin_3;
    final int pin4Id = R.id.pin_4;

    /**
     * Resource ids of the views chained before and after this one, read from attributes 4 and 3; 0
     * means no link, and every use checks whether the id resolves to a PinView.
     */
    private int nextFocusItem, previousFocusItem;

    private EditText pin0, pin1, pin2, pin3, pin4;
    private TextView label, errorMsg;
    private ImageView checked;
    private Context context;
    private AttributeSet attrs;
    private MyTextWatcher p0Watcher, p1Watcher, p2Watcher, p3Watcher, p4Watcher;
    private SharedPreferences sharedPreferences;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the preferences must be loaded before initializeViews because
     * that method picks colours from the stored theme.
     */
    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        initializeViews(context);
        // Making the container focusable lets it receive focus, which onFocusChanged and
        // requestFocus then pass on to the first box.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Forwarding to pin0 means focus moved to the widget as a whole always lands on the first
        // digit box.
        if (gainFocus)  {
            pin0.requestFocus();
        }
        Log.w("PIN_CTRL", "Changed focus " + gainFocus);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Focus is always sent on to pin0 after the container's own request, whatever super
        // returned; callers that want another box must request it afterwards, as the backspace
        // handler does with pin4.
        boolean f = super.requestFocus(direction, previouslyFocusedRect);
        pin0.requestFocus();
        Log.w("PIN_CTRL", "Changed focus " + direction);
        return f;
    }


    /**
     * Initialize views.
     *
     * @param context context
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initializeViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.pin_layout, this, true);

        pin0 = findViewById(R.id.pin_0);
        pin1 = findViewById(R.id.pin_1);
        pin2 = findViewById(R.id.pin_2);
        pin3 = findViewById(R.id.pin_3);
        pin4 = findViewById(R.id.pin_4);

        // Each watcher's constructor also sets its box's input type and its unmasked
        // transformation, so these must be built before any text is set.
        p0Watcher  = new MyTextWatcher(pin0);
        p1Watcher  = new MyTextWatcher(pin1);
        p2Watcher  = new MyTextWatcher(pin2);
        p3Watcher  = new MyTextWatcher(pin3);
        p4Watcher  = new MyTextWatcher(pin4);

        label = findViewById(R.id.label);
        checked = findViewById(R.id.appPinCheck);
        errorMsg = findViewById(R.id.pinError);

        TypedArray typedArray = context.obtainStyledAttributes(this.attrs, R.styleable.PinView);
        // Attribute indexes are used directly: 6 is read as the title, 7 as the text colour, 3 and
        // 4 as the linked ids, 5 as an initial PIN and 0 as the initial checked flag.
        String title = typedArray.getString(6);

        // Only the stored value "LIGHT" selects the light colours; a missing preference defaults
        // to "DARK", and any other value also takes the dark branch.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            normalColor = R.color.colorEditTextBorderLight;
            titleColor = R.color.colorPrimaryOrange;
        } else {
            normalColor = R.color.colorEditTextBorderDark;
            titleColor = R.color.colorPrimaryOrangeSemi;
        }

        int editTextTitleColor = typedArray.getColor
                (7, ContextCompat.getColor(context, titleColor));

        nextFocusItem = typedArray.getResourceId(3, 0);
        previousFocusItem = typedArray.getResourceId(4, 0);

        pin0.setTextColor(editTextTitleColor);
        pin1.setTextColor(editTextTitleColor);
        pin2.setTextColor(editTextTitleColor);
        pin3.setTextColor(editTextTitleColor);
        pin4.setTextColor(editTextTitleColor);

        if (title != null && title.length() > 0) {
            label.setText(title);
            label.setTextColor(ContextCompat.getColor(context, titleColor));
            label.setVisibility(VISIBLE);
        } else {
            label.setVisibility(GONE);
        }

        // Watchers are attached only in onFinishInflate, so a PIN given here fills the boxes
        // without masking them or moving focus.
        String pin = typedArray.getString(5);
        if (pin != null) {
            setPin(pin.toString());
        }

        boolean pinChecked = typedArray.getBoolean(0, false);

        if (pinChecked) {

            checked.setVisibility(VISIBLE);
        } else {
            checked.setVisibility(INVISIBLE);
        }

        // The TypedArray is recycled only after every attribute read above, as any later read
        // would be on a recycled array.
        typedArray.recycle();

        // pin0 gets no listener because it is always reachable; the other boxes redirect a tap to
        // the earliest empty box before them.
        pin1.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            // Returning false on ACTION_UP leaves the event to the EditText's own handling, while
            // returning true consumes every other action, such as the initial press.
            if (action == MotionEvent.ACTION_UP) {
                if(pin0.getText().length() == 0) {
                    pin0.requestFocus();
                    return false;
                } else {
                    pin1.requestFocus();
                    return false;
                }
            }
            return true;
        });

        // Example: tapping pin2 with pin0 filled but pin1 empty puts focus on pin1.
        pin2.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if(pin0.getText().length() == 0) {
                    pin0.requestFocus();
                    return false;
                }
                if(pin1.getText().length() == 0) {
                    pin1.requestFocus();
                    return false;
                }
                pin2.requestFocus();
                return false;
            }
            return true;
        });

        pin3.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if(pin0.getText().length() == 0) {
                    pin0.requestFocus();
                    return false;
                }
                if(pin1.getText().length() == 0) {
                    pin1.requestFocus();
                    return false;
                }
                if(pin2.getText().length() == 0) {
                    pin2.requestFocus();
                    return false;
                }
                pin3.requestFocus();
                return false;
            }
            return true;
        });

        // Checks run left to right, so with all four earlier boxes filled the tap focuses pin4
        // itself.
        pin4.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                if(pin0.getText().length() == 0) {
                    pin0.requestFocus();
                    return false;
                }
                if(pin1.getText().length() == 0) {
                    pin1.requestFocus();
                    return false;
                }
                if(pin2.getText().length() == 0) {
                    pin2.requestFocus();
                    return false;
                }
                if(pin3.getText().length() == 0) {
                    pin3.requestFocus();
                    return false;
                }
                pin4.requestFocus();
                return false;
            }
            return true;
        });
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        pin0.addTextChangedListener(p0Watcher);
        pin1.addTextChangedListener(p1Watcher);
        pin2.addTextChangedListener(p2Watcher);
        pin3.addTextChangedListener(p3Watcher);
        pin4.addTextChangedListener(p4Watcher);

        pin0.setOnKeyListener(new MyOnKeyListener());
        pin1.setOnKeyListener(new MyOnKeyListener());
        pin2.setOnKeyListener(new MyOnKeyListener());
        pin3.setOnKeyListener(new MyOnKeyListener());
        pin4.setOnKeyListener(new MyOnKeyListener());

        setErrorEnabled(false);
    }

    /**
     * Input of any other length is ignored and leaves the boxes unchanged; the regex splits before
     * every character except the first, so "12345" becomes the five strings "1" to "5".
     */
    public void setPin(String pin) {
        if (pin.length() == 5) {
            pin0.setText(pin.split("(?!^)")[0]);
            pin1.setText(pin.split("(?!^)")[1]);
            pin2.setText(pin.split("(?!^)")[2]);
            pin3.setText(pin.split("(?!^)")[3]);
            pin4.setText(pin.split("(?!^)")[4]);
        }
    }

    /**
     * Empty boxes add nothing, so a partly filled widget returns fewer than five characters; for
     * example pin0 = "4" and pin2 = "7" give "47".
     */
    public String getPin() {
        return pin0.getText().toString()
                .concat(pin1.getText().toString())
                .concat(pin2.getText().toString())
                .concat(pin3.getText().toString())
                .concat(pin4.getText().toString());
    }

    /**
     * Only sets the text; whether it is shown depends on setErrorEnabled.
     */
    public void setError(String errorText) {
        errorMsg.setText(errorText);
    }

    /**
     * Enabling turns every box and the label to the error style, moves focus to pin0, hides the
     * soft keyboard and shows the message; disabling restores the normal style and hides the
     * message.
     */
    public void setErrorEnabled(boolean val) {
        if (val) {
            this.pin0.setBackgroundResource(errorInput);
            this.pin1.setBackgroundResource(errorInput);
            this.pin2.setBackgroundResource(errorInput);
            this.pin3.setBackgroundResource(errorInput);
            this.pin4.setBackgroundResource(errorInput);
            label.setTextColor(ContextCompat.getColor(context, errorColor));

            pin0.requestFocus();
            // The keyboard is hidden using pin0's window token, which is the same window the whole
            // widget is in.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(pin0.getWindowToken(), 0);

            errorMsg.setVisibility(VISIBLE);

            postInvalidate();
        } else {
            this.pin0.setBackgroundResource(normalInput);
            this.pin1.setBackgroundResource(normalInput);
            this.pin2.setBackgroundResource(normalInput);
            this.pin3.setBackgroundResource(normalInput);
            this.pin4.setBackgroundResource(normalInput);
            label.setTextColor(ContextCompat.getColor(context, normalColor));
            errorMsg.setVisibility(GONE);

            postInvalidate();
        }

        // This always runs, so disabling the error also clears any green check set by setChecked,
        // and enabling shows the red cross.
        setWrongNoError(val);
    }

    /**
     * Shares the status icon with setWrongNoError; false hides the icon whatever it was showing.
     */
    public void setChecked(boolean val) {
        if (val) {
            checked.setImageDrawable(ContextCompat.getDrawable(context, imgGreenChk));
            checked.setVisibility(VISIBLE);
        } else {
            checked.setImageDrawable(null);
            checked.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the red cross without touching the box backgrounds or message; setErrorEnabled drives
     * this with the same flag.
     */
    public void setWrongNoError(boolean val) {
        if (val) {
            checked.setImageDrawable(ContextCompat.getDrawable(context, imgRedX));
            checked.setVisibility(VISIBLE);
        } else {
            checked.setImageDrawable(null);
            checked.setVisibility(INVISIBLE);
        }
    }

    /**
     * One instance per box; each holds its own EditText so the shared focus and masking logic
     * knows which box changed.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText inputView;

        public MyTextWatcher(View view) {
            inputView = (EditText) view;
            // The single-line transformation replaces the password masking the input type would
            // give, so a digit is visible until TransformText runs.
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            inputView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a box holding exactly one character is masked after 100 ms, letting the user
            // briefly see the digit typed.
            if (s.toString().length() == 1) {
                inputView.postDelayed(new TransformText(inputView), 100);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit, including clearing a box, resets the error state of this widget and of
            // both linked PinViews.
            setError("");
            setErrorEnabled(false);

            if (previousFocusItem == 0) {
            }
            else if (getRootView().findViewById(previousFocusItem) instanceof PinView){
                ((PinView) getRootView().findViewById(previousFocusItem)).setError("");
                ((PinView) getRootView().findViewById(previousFocusItem)).setErrorEnabled(false);
            }

            if (nextFocusItem == 0) {
            }
            else if (getRootView().findViewById(nextFocusItem) instanceof PinView){
                ((PinView) getRootView().findViewById(nextFocusItem)).setError("");
                ((PinView) getRootView().findViewById(nextFocusItem)).setErrorEnabled(false);
            }

            // A box filled with one digit passes focus to the view found to its right, except the
            // last box, which is handled below.
            if (inputView.focusSearch(View.FOCUS_RIGHT) != null && s.length() == 1 && inputView.getId() != pin4Id) {
                inputView.focusSearch(View.FOCUS_RIGHT).requestFocus();
            } else if (s.length() == 1 && inputView.getId() == pin4Id) {
                // From the last box, focus goes to the first box of a linked PinView; requestFocus
                // on that widget already sends it to pin0, and the explicit call on pin0Id repeats
                // that.
                if (nextFocusItem != 0 && getRootView().findViewById(nextFocusItem) instanceof PinView) {
                    PinView nPin = ((PinView) getRootView().findViewById(nextFocusItem));
                    nPin.requestFocus();
                    nPin.findViewById(pin0Id).requestFocus();
                } else if (s.length() == 1 && inputView.getId() == pin4Id && nextFocusItem != 0) {
                    getRootView().findViewById(nextFocusItem).requestFocus();
                }
            }
        }

    }

    /**
     * Runs after a delay so the digit is shown unmasked first; it switches the box to password
     * masking.
     */
    private class TransformText implements Runnable {

        private TextView view;

        TransformText(TextView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Backspace presses on each box are handled here so deleting can step back across boxes; with
     * the watchers removed, clearing a box neither runs the focus logic in afterTextChanged nor
     * clears this widget's own error.
     */
    private class MyOnKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View currentView, int keyCode, KeyEvent event) {
            // Only the key-down of the delete key is handled; any other key or action returns
            // false and keeps its default behaviour.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (currentView instanceof EditText) {
                    int cid = currentView.getId();
                    switch (cid) {
                        case R.id.pin_0:
                            pin0.removeCallbacks(null);
                            // The first box has no box before it, so it is only emptied and left
                            // unmasked.
                            pin0.removeTextChangedListener(p0Watcher);

                            ((EditText) currentView).setText("");
                            ((EditText) currentView).setTransformationMethod(null);
                            ((EditText) currentView).postInvalidate();
                            pin0.addTextChangedListener(p0Watcher);
                            break;
                        case R.id.pin_1:
                            pin0.removeCallbacks(null);
                            pin1.removeCallbacks(null);

                            pin0.removeTextChangedListener(p0Watcher);
                            pin1.removeTextChangedListener(p1Watcher);

                            ((EditText) currentView).setText("");
                            // Backspace in a later box empties only that box; the box before it
                            // keeps its digit, is shown unmasked and receives focus. Example: with
                            // "1" and "2" typed and focus on pin1, the key leaves pin1 empty and
                            // focus on pin0 showing "1".
                            pin0.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            ((EditText) currentView).setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            ((EditText) currentView).postInvalidate();

                            pin0.setTransformationMethod(null);
                            pin0.requestFocus();
                            pin0.postInvalidate();
                            // Watchers are re-added only after the text and transformation
                            // changes, so those changes trigger no masking or focus move.
                            pin0.addTextChangedListener(p0Watcher);
                            pin1.addTextChangedListener(p1Watcher);
                            break;
                        case R.id.pin_2:
                            pin0.removeCallbacks(null);
                            pin1.removeCallbacks(null);
                            pin2.removeCallbacks(null);

                            pin1.removeTextChangedListener(p1Watcher);
                            pin2.removeTextChangedListener(p2Watcher);

                            ((EditText) currentView).setText("");
                            pin1.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            ((EditText) currentView).setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            ((EditText) currentView).postInvalidate();

                            pin1.setTransformationMethod(null);
                            pin1.requestFocus();
                            pin1.postInvalidate();
                            pin1.addTextChangedListener(p1Watcher);
                            pin2.addTextChangedListener(p2Watcher);
                            break;
                        case R.id.pin_3:
                            pin0.removeCallbacks(null);
                            pin1.removeCallbacks(null);
                            pin2.removeCallbacks(null);
                            pin3.removeCallbacks(null);

                            pin2.removeTextChangedListener(p2Watcher);
                            pin3.removeTextChangedListener(p3Watcher);

                            ((EditText) currentView).setText("");
                            pin2.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            ((EditText) currentView).setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            ((EditText) currentView).postInvalidate();

                            pin2.setTransformationMethod(null);
                            pin2.postInvalidate();

                            pin2.requestFocus();

                            pin2.addTextChangedListener(p2Watcher);
                            pin3.addTextChangedListener(p3Watcher);
                            break;
                        case R.id.pin_4:
                            pin0.removeCallbacks(null);
                            pin1.removeCallbacks(null);
                            pin2.removeCallbacks(null);
                            pin3.removeCallbacks(null);
                            pin4.removeCallbacks(null);

                            pin3.removeTextChangedListener(p3Watcher);
                            pin4.removeTextChangedListener(p4Watcher);

                            ((EditText) currentView).setText("");
                            pin3.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            ((EditText) currentView).setTransformationMethod(SingleLineTransformationMethod.getInstance());
                            ((EditText) currentView).postInvalidate();
                            pin3.postInvalidate();
                            // The previous box keeps the single-line method here, which still
                            // shows its digit unmasked.
                            pin3.requestFocus();

                            pin3.addTextChangedListener(p3Watcher);
                            pin4.addTextChangedListener(p4Watcher);
                            break;
                    }
                    // Backspace on the first box continues into a linked previous PinView, landing
                    // on its last box.
                    if (cid == R.id.pin_0) {
                        if (previousFocusItem == 0) {
                        }
                        else if (getRootView().findViewById(previousFocusItem) instanceof PinView){
                            PinView nPin = ((PinView) getRootView().findViewById(previousFocusItem));
                            // The widget-level request moves focus to that widget's pin0, so pin4
                            // must be requested afterwards for focus to end on the last box.
                            nPin.requestFocus();
                            nPin.findViewById(pin4Id).requestFocus();
                        }
                    }

                    // Only one linked widget's error is cleared: the previous one if it resolves
                    // to a PinView, otherwise the next.
                    if (getRootView().findViewById(previousFocusItem) instanceof PinView){
                        ((PinView) getRootView().findViewById(previousFocusItem)).setError("");
                        ((PinView) getRootView().findViewById(previousFocusItem)).setErrorEnabled(false);
                    }
                    else if (getRootView().findViewById(nextFocusItem) instanceof PinView) {
                        ((PinView) getRootView().findViewById(nextFocusItem)).setError("");
                        ((PinView) getRootView().findViewById(nextFocusItem)).setErrorEnabled(false);
                    }
                }
                // Consuming the event keeps the EditText from running its own delete, since the
                // box was already emptied above.
                return true;
            }
            return false;
        }
    }

    /**
     * Watchers stay attached, so each cleared box runs afterTextChanged, resetting error state on
     * this and linked views; empty boxes never advance focus, which finally returns to pin0. The
     * result is always true.
     */
    public boolean clearPin() {
        pin0.setText("");
        pin1.setText("");
        pin2.setText("");
        pin3.setText("");
        pin4.setText("");
        pin0.requestFocus();

        return true;
    }

}
