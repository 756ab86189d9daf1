package za.co.talderex.priviro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfAuthorisation;

/**
 * Rows of the rejected list on the second authorisations page: as the approved rows, with a red
 * cross and the reject reason under the reference.
 */
public class AuthRejectedAdapter extends AuthApprovedAdapter {

    public AuthRejectedAdapter(Context context, int layoutId, List<TypeOfAuthorisation> items) {
        super(context, layoutId, items);
    }

    @Override
    int iconId() {
        return R.drawable.ic_red_x;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TypeOfAuthorisation auth = getItem(position);
        if(auth.getRejectReason() != null) {
            ((TextView) row.findViewById(R.id.itemDescription)).setText(auth.getReference() + "\n" + auth.getRejectReason());
        }
        return row;
    }
}
