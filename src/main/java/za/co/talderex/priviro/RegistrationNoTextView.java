/*
 * Registration number input that hooks key events before the soft keyboard handles them. For the
 * back key it reads the event's action without acting on it, so every key still gets the default
 * handling.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class RegistrationNoTextView extends AppCompatEditText {

    public RegistrationNoTextView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }

        // Return the super method result
        return super.onKeyPreIme(keyCode, event);
    }
}
