/*
 * Lists RoleType text in rows inflated from the given layout, caching each row's TextView in a
 * holder stored as the view's tag so recycled rows skip the lookup.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.user.enums.RoleType;

public class CustomerRoleFormListAdapter extends ArrayAdapter<RoleType> {

    int layoutResourceId;
    Context context;
    List<RoleType> data;
    ViewGroup parent;

    public CustomerRoleFormListAdapter(Context context, int layoutResourceId, List<RoleType> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleHolder holder;

        // Casting the context to Activity means the adapter must be built with an Activity, not an
        // application context.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new RoleHolder(convertView);

        } else {
            holder = (RoleHolder) convertView.getTag();

        }

        if (position > -1) {
            RoleType role = data.get(position);
            holder.displayText.setText(role.getText());

        }
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Delegates to ArrayAdapter, which counts the list it holds.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    class RoleHolder {
        TextView displayText;

        RoleHolder(View root) {
            displayText = (TextView) root.findViewById(R.id.listItemText);
        }
    }
}
