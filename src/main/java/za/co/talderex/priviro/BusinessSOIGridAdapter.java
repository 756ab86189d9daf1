/*
 * Turns a list of TypeOfBusinessIncome items into rows. Each row shows the item's text and copies
 * its selected flag onto the row's selected and activated states. A row is inflated only when no
 * recycled view is passed in. Its text view is cached in an IncomeHolder kept as the row's tag.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.talderex.priviro.types.TypeOfBusinessIncome;

public class BusinessSOIGridAdapter extends ArrayAdapter<TypeOfBusinessIncome> {
    Context context;
    int layoutResourceId;
    ArrayList<TypeOfBusinessIncome> data;
    ViewGroup parent;

    public BusinessSOIGridAdapter(Context context, int layoutResourceId, ArrayList<TypeOfBusinessIncome> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        View row = convertView;
        IncomeHolder holder = null;

        if (row == null) {
            // Casting the context to Activity means the adapter must be built with an Activity,
            // not an application context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new IncomeHolder(row);
        } else {
            holder = (IncomeHolder) row.getTag();
        }

        // When the list is empty the row keeps whatever text it already had.
        if (data.size() > 0) {
            TypeOfBusinessIncome item = data.get(position);

            holder.text.setText(item.getText());

            // Both flags are set in both branches because rows are recycled, so a view last used
            // for a selected item would otherwise stay highlighted.
            if (item.isSelected()) {
                row.setSelected(true);
                row.setActivated(true);
            } else {
                row.setSelected(false);
                row.setActivated(false);
            }

        }

        row.setTag(holder);

        return row;
    }


    static class IncomeHolder {
        TextView text;

        public IncomeHolder(View view) {
            text = view.findViewById(R.id.text1);
        }
    }

}
