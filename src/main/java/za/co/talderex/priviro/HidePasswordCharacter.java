/*
 * Masks text shown in a view by wrapping it in a CharSequence that reports the original length but
 * returns DOT for every position.
 */
package za.co.talderex.priviro;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows every password character as a dot
 */
public class HidePasswordCharacter implements TransformationMethod {
    private char DOT  = (char)0x02022;

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // Each call wraps the current source, so edits to the text remain masked.
        return new PassCharSequence(source);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {

    }

    private class PassCharSequence implements CharSequence {
        private final CharSequence charSequence;

        public PassCharSequence(CharSequence charSequence) {
            this.charSequence = charSequence;
        }

        @Override
        public char charAt(int index) {
            // The index is not checked, and every position yields DOT.
            return DOT;
        }

        @Override
        public int length() {
            return charSequence.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Taking a slice of the source keeps any part of the masked text masked.
            return new PassCharSequence(charSequence.subSequence(start, end));
        }
    }


}
