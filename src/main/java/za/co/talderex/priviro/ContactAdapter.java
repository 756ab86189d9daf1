/*
 * Binds one contact to a list row. The display name is always set, and for ContactItem instances
 * the labelled main number and the contact ID are set too. Lookups of the row's child views are
 * cached in a ContactHolder stored as the tag of the row's info container.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ContactAdapter extends ContactListAdapter {

    private Context context;
    private List<ContactItemInterface> data;
    private int resource;
    /**
     * Holds the holder of the row bound most recently; every populateDataForRow call overwrites
     * it.
     */
    private ContactHolder holder;

    public ContactAdapter(Context context, int resource, List<ContactItemInterface> data) {
        super(context, resource, data);
        this.context = context;
        this.resource = resource;
        this.data = data;
    }

    @Override
    public void populateDataForRow(View parentView, ContactItemInterface item, int position) {
        // Get the view holder for the row
        View infoRowContainer = parentView.findViewById(R.id.infoRowContainer);
        // A null tag means this row view is new, so its child views are looked up once and cached;
        // a recycled row reuses its tagged holder.
        if ( infoRowContainer.getTag() == null ) {
            holder = new ContactHolder();
            holder.contactID = (TextView)infoRowContainer.findViewById(R.id.contactID);
            holder.fullName = (TextView)infoRowContainer.findViewById(R.id.fullName);
            holder.displayNumber = (TextView)infoRowContainer.findViewById(R.id.mainNumber);
            holder.userImage = (ImageView) infoRowContainer.findViewById(R.id.userImg);
            infoRowContainer.setTag(holder);
        }
        else {
            holder = (ContactHolder)infoRowContainer.getTag();
        }

        // Set item views based on data model
        String name = item.getItemForIndex();
        holder.fullName.setText(name);
        // Other ContactItemInterface types only get their name set.
        if(item instanceof ContactItem){
            ContactItem contactItem = (ContactItem)item;
            holder.displayNumber.setText("Main Number: " + contactItem.getMainNumber());
            holder.contactID.setText(contactItem.getContactID());

        }
    }

    /**
     * Plain cache of one row's child views, kept as that row's tag.
     */
    class ContactHolder {
        private TextView fullName;
        private TextView displayNumber;
        private ImageView userImage;
        private TextView contactID;
    }
}
