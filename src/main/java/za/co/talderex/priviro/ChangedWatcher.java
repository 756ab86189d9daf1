package za.co.talderex.priviro;

import android.text.Editable;
import android.text.TextWatcher;

/** Hands the field's text on after each change (the pages only act once a change is made). */
final class ChangedWatcher implements TextWatcher {
    interface TextChange {
        void changed(String text);
    }

    private final TextChange change;

    ChangedWatcher(TextChange change) {
        this.change = change;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        change.changed(s.toString());
    }
}
