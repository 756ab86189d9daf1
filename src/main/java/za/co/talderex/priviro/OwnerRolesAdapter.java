/*
 * Binds role entries to reusable list rows, each with a label and a checkbox that mirrors the
 * role's selected flag. The holder of the row being bound is kept in a field and stored back as
 * the row's tag, so a reused row finds it again.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfOwnerRole;

public class OwnerRolesAdapter extends ArrayAdapter<TypeOfOwnerRole> {

    private final Activity context;
    private final List<TypeOfOwnerRole> roles;
    /**
     * This single field is reassigned on every getView call. It is only meaningful for the row
     * currently being bound.
     */
    private RoleHolder holder;
    private int resource;

    public OwnerRolesAdapter(Context context, int resourceI, List<TypeOfOwnerRole> roles) {
        super(context, resourceI, roles);
        // The cast means the context passed in must be an Activity.
        this.context = (Activity) context;
        this.roles = roles;
        this.resource = resourceI;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Get a new instance of the row layout view
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(resource, parent, false);
            holder = new RoleHolder(convertView);

        } else {
            holder = (RoleHolder) convertView.getTag();
        }
        if (position > -1) {

            holder.role.setText(roles.get(position).getText());
            holder.selected.setChecked(roles.get(position).isSelected());
        }
        // The tag is set on new and reused rows alike. The reused branch depends on it being
        // present.
        convertView.setTag(holder);
        return convertView;
    }

    private class RoleHolder {
        TextView item;
        TextView role;
        CheckBox selected;

        public RoleHolder(final View baseView) {
            role = (TextView) baseView.findViewById(R.id.listItemText);
            selected = (CheckBox) baseView.findViewById(R.id.listItemChecked);
        }
    }

}
