/*
 * Drives a five-slot PIN entry screen where a hidden EditText holds the characters and five
 * ImageViews only mirror its state. Each text change cancels every blinker and resets all slots.
 * It then puts dots in the slots before the caret, shows a freshly typed character briefly as a
 * drawn bitmap, and starts a blinking cursor in the next free slot. Blinkers are FlashCursor
 * runnables that repost themselves on one static handler every flashTime milliseconds, toggling
 * their slot through its Boolean view tag. Tapping a slot cuts the text back to that position, and
 * the static fields tie every helper to the most recently created instance.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

public class ActivityTestPIN extends AppCompatActivity {

    /**
     * Static so the static flash and setError helpers can reach resources; each onCreate reassigns
     * it, so it points at the most recently created instance, which onDestroy compares against.
     */
    private static Context context;
    /**
     * One handler is shared by all five blinkers, and removing a FlashCursor from it is how that
     * blinker is stopped.
     */
    private static Handler handler = new Handler();
    private SharedPreferences sharedPreferences;
    /**
     * Each slot's tag is a Boolean meaning the cursor drawable is currently shown; flash unboxes
     * it, so every slot needs a Boolean tag before its blinker first runs.
     */
    private static ImageView pin1, pin2, pin3, pin4,pin5;
    private static FlashCursor pinCursor1, pinCursor2, pinCursor3, pinCursor4,pinCursor5;
    private EditText pin;
    /**
     * Both values are milliseconds: flashTime is how long the cursor stays on or off, and
     * displayChar is how long a typed character stays visible before it turns into a dot.
     */
    private int flashTime = 500, displayChar = 200;
    final static int errorInput = R.drawable.edittxt_rounded_red;
    final static int errorColor = R.color.appWarnings;
    final int imgGreenChk = R.drawable.ic_green_tick, imgRedX = R.drawable.ic_red_x, imgPasswDot = R.drawable.ic_pin_dot;
    final int normalInput = R.drawable.pin_edittext_border;
    private int normalColor = R.color.colorPrimary, titleColor = R.color.colorPrimaryOrange;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int toolbarIconColor = 0, toolbarTitleColor = 0, overflowIconColor = 0;

        // Anything other than the exact string "LIGHT", including a missing preference, selects
        // the dark theme; setTheme runs before setContentView so the inflated layout picks the
        // theme up.
        if(sharedPreferences.getString("theme","DARK").equals("LIGHT")) {

            setTheme(R.style.AppTheme_Light);

            toolbarIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            toolbarTitleColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            overflowIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);

        } else {
            setTheme(R.style.AppTheme_Dark);

            toolbarIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            toolbarTitleColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            overflowIconColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);

        }

        setContentView(R.layout.layout_pinview);

        pin = (EditText)findViewById(R.id.pin);
        pin1 = (ImageView)findViewById(R.id.pin_0);
        pin2 = (ImageView)findViewById(R.id.pin_1);
        pin3 = (ImageView)findViewById(R.id.pin_2);
        pin4 = (ImageView)findViewById(R.id.pin_3);
        pin5 = (ImageView)findViewById(R.id.pin_4);

        // pin1 starts tagged true while holding no image, so its first flash only clears an
        // already empty slot and the cursor first appears on the second tick, after one second.
        pin1.setTag(true);
        pin2.setTag(false);
        pin3.setTag(false);
        pin4.setTag(false);
        pin5.setTag(false);

        pin1.setBackground(ContextCompat.getDrawable(context,normalInput));
        pin2.setBackground(ContextCompat.getDrawable(context,normalInput));
        pin3.setBackground(ContextCompat.getDrawable(context,normalInput));
        pin4.setBackground(ContextCompat.getDrawable(context,normalInput));
        pin5.setBackground(ContextCompat.getDrawable(context,normalInput));

        pinCursor1 = new FlashCursor(pin1);
        pinCursor2 = new FlashCursor(pin2);
        pinCursor3 = new FlashCursor(pin3);
        pinCursor4 = new FlashCursor(pin4);
        pinCursor5 = new FlashCursor(pin5);

        pin5.setImageDrawable(null);
        pin4.setImageDrawable(null);
        pin3.setImageDrawable(null);
        pin2.setImageDrawable(null);
        pin1.setImageDrawable(null);

        pin1.setOnClickListener(onPinClick);
        pin2.setOnClickListener(onPinClick);
        pin3.setOnClickListener(onPinClick);
        pin4.setOnClickListener(onPinClick);
        pin5.setOnClickListener(onPinClick);

        // Starts the only blinker that runs before any input; from here on the text watcher
        // schedules the blinkers.
        handler.postDelayed(pinCursor1, flashTime);

        pin.requestFocus();

        pin.addTextChangedListener(new TextWatcher() {
            // Text length just before the change, captured in beforeTextChanged so onTextChanged
            // can tell typing from deleting.
            private int previousLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                previousLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                System.out.println("PIN: "+pin.getText().length()+": "+s.length()+": "+before);

                // Every blinker is cancelled first so that, whatever the new length, at most one
                // slot keeps blinking afterwards.
                try {
                    handler.removeCallbacks(pinCursor1);
                } catch(Exception e) {}
                try {
                    handler.removeCallbacks(pinCursor2);
                } catch(Exception e) {}
                try {
                    handler.removeCallbacks(pinCursor3);
                } catch(Exception e) {}
                try {
                    handler.removeCallbacks(pinCursor4);
                } catch(Exception e) {}
                try {
                    handler.removeCallbacks(pinCursor5);
                } catch(Exception e) {}

                // All five slots are fully reset here; each branch below redraws only what its
                // length needs, and a length above five matches no branch, so every slot is left
                // blank with no blinker.
                pin5.setImageDrawable(null);
                pin4.setImageDrawable(null);
                pin3.setImageDrawable(null);
                pin2.setImageDrawable(null);
                pin1.setImageDrawable(null);

                pin1.setTag(false);
                pin2.setTag(false);
                pin3.setTag(false);
                pin4.setTag(false);
                pin5.setTag(false);

                pin1.setBackground(ContextCompat.getDrawable(context,normalInput));
                pin2.setBackground(ContextCompat.getDrawable(context,normalInput));
                pin3.setBackground(ContextCompat.getDrawable(context,normalInput));
                pin4.setBackground(ContextCompat.getDrawable(context,normalInput));
                pin5.setBackground(ContextCompat.getDrawable(context,normalInput));

                pin1.setPadding(10,80,10,80);
                pin2.setPadding(10,80,10,80);
                pin3.setPadding(10,80,10,80);
                pin4.setPadding(10,80,10,80);
                pin5.setPadding(10,80,10,80);

                // The length picks the slots: with n characters, slots 1 to n end up as dots and
                // slot n+1 gets the cursor, e.g. "123" puts dots in slots 1 to 3 and blinks slot
                // 4.
                if(s.length() == 0) {
                    handler.postDelayed(pinCursor1, flashTime);
                    pin1.setTag(true);
                } else if(s.length() == 1) {
                    // Growth is judged against the EditText's current length, so typing into an
                    // empty field (0 < 1) reveals the character, while deleting back to one
                    // character shows only a dot.
                    if(previousLength < pin.getText().length()) {
                        pin1.setImageBitmap(createImage(s.toString()));
                        // The swap back to a dot is queued on the view itself, not on the shared
                        // handler, so cancelling the blinkers does not cancel it.
                        pin1.postDelayed(() -> pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot)),displayChar);
                    } else {
                        pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    }
                    pin1.setPadding(10,80,10,80);
                    pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cursor));
                    // The tag is set to true to match the cursor image just set, so the first
                    // flash hides it and the blink starts from visible.
                    pin2.setTag(true);
                    handler.postDelayed(pinCursor2, flashTime);
                } else if(s.length() == 2) {
                    pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    if(previousLength < pin.getText().length()) {
                        // Only the last character is drawn; e.g. going from "12" to "123" shows
                        // "3" in slot 3 for displayChar milliseconds before it becomes a dot.
                        pin2.setImageBitmap(createImage(s.subSequence(s.length() - 1, s.length()).toString()));
                        pin2.postDelayed(() -> pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot)),displayChar);
                    } else {
                        pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    }
                    pin1.setPadding(10,80,10,80);
                    pin2.setPadding(10,80,10,80);
                    pin3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cursor));
                    pin3.setTag(true);
                    handler.postDelayed(pinCursor3, flashTime);
                } else if(s.length() == 3) {
                    pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    if(previousLength < pin.getText().length()) {
                        pin3.setImageBitmap(createImage(s.subSequence(s.length() - 1, s.length()).toString()));
                        pin3.postDelayed(() -> pin3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot)),displayChar);
                    } else {
                        pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    }
                    pin1.setPadding(10,80,10,80);
                    pin2.setPadding(10,80,10,80);
                    pin3.setPadding(10,80,10,80);
                    pin4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cursor));
                    pin4.setTag(true);
                    handler.postDelayed(pinCursor4, flashTime);
                } else if(s.length() == 4) {
                    pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    pin3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    if(previousLength < pin.getText().length()) {
                        pin4.setImageBitmap(createImage(s.subSequence(s.length() - 1, s.length()).toString()));
                        pin4.postDelayed(() -> pin4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot)),displayChar);
                    } else {
                        pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    }
                    pin1.setPadding(10,80,10,80);
                    pin2.setPadding(10,80,10,80);
                    pin3.setPadding(10,80,10,80);
                    pin4.setPadding(10,80,10,80);

                    pin5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cursor));
                    pin5.setTag(true);
                    handler.postDelayed(pinCursor5, flashTime);
                } else if(s.length() == 5) {
                    pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    pin3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    pin4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    if(previousLength < pin.getText().length()) {
                        pin5.setImageBitmap(createImage(s.subSequence(s.length() - 1, s.length()).toString()));
                        pin5.postDelayed(() -> pin5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot)),displayChar);
                    } else {
                        pin1.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin2.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin3.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin4.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                        pin5.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_pin_dot));
                    }
                    pin1.setPadding(10,80,10,80);
                    pin2.setPadding(10,80,10,80);
                    pin3.setPadding(10,80,10,80);
                    pin4.setPadding(10,80,10,80);
                    pin5.setPadding(10,80,10,80);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting blinkers, unless a newer instance already owns the handler.
        if(context == this) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Tapping slot k (pin_0 to pin_4) keeps only the first k characters when the text is longer,
     * e.g. "1234" with a tap on pin_2 becomes "12"; shorter text is left as it is. setText fires
     * the watcher, which redraws the slots and moves the cursor.
     */
    View.OnClickListener onPinClick = v -> {

        // Focus and the soft keyboard are requested first so that the hidden EditText receives the
        // next key press after a tap.
        pin.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(pin, InputMethodManager.SHOW_IMPLICIT);

        switch(v.getId()) {
            case R.id.pin_0:
                pin.setText("");
                break;
            case R.id.pin_1:
                if(pin.length() > 1) {
                    pin.setText(pin.getText().toString().substring(0,1));
                }
                break;
            case R.id.pin_2:
                if(pin.length() > 2) {
                    pin.setText(pin.getText().toString().substring(0,2));
                }
                break;
            case R.id.pin_3:
                if(pin.length() > 3) {
                    pin.setText(pin.getText().toString().substring(0,3));
                }
                break;
            case R.id.pin_4:
                if(pin.length() > 4) {
                    pin.setText(pin.getText().toString().substring(0,4));
                }
                break;
        }
        // The caret is moved to the end so that new input is appended after the kept characters
        // rather than inserted before them.
        pin.setSelection(pin.length());
    };

    /**
     * Toggles one slot between the cursor drawable and empty and keeps the tag in step, so
     * repeated calls make the slot blink.
     */
    private static void flash(ImageView image) {
        if((boolean)image.getTag()) {
             image.setImageDrawable(null);
             image.setTag(false);
        } else {
            image.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_cursor));
            image.setTag(true);
        }
    }

    /**
     * Blinker for one slot: each run toggles its slot, removes the pending runs of the
     * neighbouring slots from the handler, then reposts itself, so it keeps blinking every
     * flashTime milliseconds until something removes it.
     */
    private class FlashCursor implements Runnable {

        ImageView imageView;

        FlashCursor(View image) {
            this.imageView = (ImageView)image;
        }

        @Override
        public void run() {
            flash(imageView);
            // The slot is found by comparing view ids with the static slot fields, and only the
            // blinkers of the slots on either side are removed.
            if(imageView.getId() == pin1.getId()) {
                try {
                    handler.removeCallbacks(pinCursor2);
                } catch(Exception e) {}
                handler.postDelayed(pinCursor1, flashTime);
            } else if(imageView.getId() == pin2.getId()) {
                try {
                    handler.removeCallbacks(pinCursor3);
                } catch(Exception e) {}
                try {
                    handler.removeCallbacks(pinCursor1);
                } catch(Exception e) {}
                handler.postDelayed(pinCursor2, flashTime);
            } else if(imageView.getId() == pin3.getId()) {
                try {
                    handler.removeCallbacks(pinCursor4);
                } catch(Exception e) {}
                try {
                    handler.removeCallbacks(pinCursor2);
                } catch(Exception e) {}
                handler.postDelayed(pinCursor3, flashTime);
            } else if(imageView.getId() == pin4.getId()) {
                try {
                    handler.removeCallbacks(pinCursor5);
                } catch(Exception e) {}
                try {
                    handler.removeCallbacks(pinCursor3);
                } catch(Exception e) {}
                handler.postDelayed(pinCursor4, flashTime);
            } else if(imageView.getId() == pin5.getId()) {
                try {
                    handler.removeCallbacks(pinCursor4);
                } catch(Exception e) {}
                handler.postDelayed(pinCursor5, flashTime);
            }
        }
    }

    /**
     * Shows msg in the pinError view and gives every slot the red background; it casts the static
     * context to this activity, and the next text change puts back the normal backgrounds while
     * the message stays visible.
     */
    private static void setError(String msg) {
        TextView pinError = ((ActivityTestPIN)context).findViewById(R.id.pinError);
        pinError.setText(msg);
        pinError.setVisibility(View.VISIBLE);
        pin1.setBackground(ContextCompat.getDrawable(context,errorInput));
        pin2.setBackground(ContextCompat.getDrawable(context,errorInput));
        pin3.setBackground(ContextCompat.getDrawable(context,errorInput));
        pin4.setBackground(ContextCompat.getDrawable(context,errorInput));
        pin5.setBackground(ContextCompat.getDrawable(context,errorInput));
    }

    /**
     * Renders text onto a transparent 50 by 50 pixel bitmap. It uses 50-pixel anti-aliased text,
     * centred in a StaticLayout 42 pixels wide (50 minus 8), and shifts it 6 pixels right and 4
     * down to sit inside the square.
     */
    private Bitmap createImage(String text) {

        Bitmap b = Bitmap.createBitmap(50,50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawBitmap(b, 0, 0, null);

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(50);

        StaticLayout myStaticLayout = new StaticLayout(text, paint, b.getWidth()-8, Layout.Alignment.ALIGN_CENTER, 1f, 0, false);

        canvas.translate(6,4);
        myStaticLayout.draw(canvas);

        return b;
    }

}
