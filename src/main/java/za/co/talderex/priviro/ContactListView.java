package za.co.talderex.priviro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The address book list. Fast scrolling by section letter is offered while the whole list shows;
 * search results are a short filtered list, so it is switched off in search mode.
 */
public class ContactListView extends ListView {
    private boolean fastScroll = false;

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScroll = enabled;
        super.setFastScrollEnabled(enabled);
    }

    public void setInSearchMode(boolean inSearchMode) {
        super.setFastScrollEnabled(fastScroll && !inSearchMode);
    }
}
