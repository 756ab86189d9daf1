package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * Base adapter of the contact list: inflates the row layout, leaves the binding to
 * populateDataForRow, and indexes the rows by the first letter of their name for fast scrolling.
 * In search mode the list is a filtered subset and shows no section index.
 */
public abstract class ContactListAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {
    private final int resource;
    private final ContactsSectionIndexer indexer;
    private boolean inSearchMode = false;

    public ContactListAdapter(Context context, int resource, List<ContactItemInterface> items) {
        super(context, resource, items);
        this.resource = resource;
        this.indexer = new ContactsSectionIndexer(items);
    }

    public abstract void populateDataForRow(View parentView, ContactItemInterface item, int position);

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        populateDataForRow(row, getItem(position), position);
        return row;
    }

    @Override
    public Object[] getSections() {
        return inSearchMode ? new Object[0] : indexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return inSearchMode ? 0 : indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return inSearchMode ? 0 : indexer.getSectionForPosition(position);
    }
}
