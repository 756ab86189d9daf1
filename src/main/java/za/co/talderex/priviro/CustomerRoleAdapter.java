/*
 * Shows each RoleType's text in a row inflated from the given layout, reusing rows through a
 * holder kept in the view's tag; the same row also serves the drop-down list.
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

import za.co.torbeto.phoenix.common.global.user.enums.RoleType;

public class CustomerRoleAdapter extends ArrayAdapter<RoleType> {

    int layoutResourceId;
    Context context;
    List<RoleType> data;
    ViewGroup parent;

    public CustomerRoleAdapter(Context context, int layoutResourceId, List<RoleType> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleHolder holder;

        // A new row gets a fresh holder, while a recycled row already carries one in its tag, set
        // at the end of each call. The context must be an Activity for the cast to reach its
        // inflater.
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

    class RoleHolder {
        TextView displayText;
        CheckBox isRoleChecked;

        RoleHolder(View root) {
            displayText = (TextView) root.findViewById(R.id.listItemText);
            isRoleChecked = (CheckBox) root.findViewById(R.id.listItemChecked);
        }
    }

    /**
     * Counts the constructor's list directly.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
