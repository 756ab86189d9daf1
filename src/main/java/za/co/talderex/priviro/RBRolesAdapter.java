/*
 * Supplies role names as rows for a spinner-style list, using one inflated layout for both the
 * closed view and the dropdown entries. Both paths go through getCustomView, which reuses recycled
 * rows via a holder kept in the row's tag. The dropdown path then widens the padding.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class RBRolesAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> roles;
    private int layoutResourceId;
    private ViewGroup parent;

    public RBRolesAdapter(Context context, int layoutResourceId, List<String> roles) {
        super(context, layoutResourceId, roles);

        this.context = context;
        this.roles = roles;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getCustomView(position, convertView, parent);

        TextView txt = view.findViewById(android.R.id.text1);
        // Runs after getCustomView has set (12, 0, 25, 0), so dropdown rows end up with this
        // larger padding instead.
        txt.setPadding(10, 15, 25, 15);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    static class RolesHolder{
        TextView text;

        RolesHolder(View view){
            // The layout passed to the constructor must contain a TextView with
            // android.R.id.text1, or text stays null.
            text = view.findViewById(android.R.id.text1);
        }
    }

    /**
     * A new row is inflated only when there is no recycled view to reuse. A recycled row must be
     * one made here, since its tag is read back as a RolesHolder.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent){
        this.parent = parent;
        View row = convertView;

        RolesHolder roleHolder = null;

        if(row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);
            roleHolder = new RolesHolder(row);

            row.setTag(roleHolder);
        }
        else
        {
            roleHolder = (RolesHolder)row.getTag();
        }

        String role = roles.get(position);
        roleHolder.text.setText(role);
        roleHolder.text.setPadding(12, 0, 25, 0);

        return row;
    }
}
