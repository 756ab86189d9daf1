/*
 * Supplies BusinessType values to a spinner-style widget, showing each value's text in one row
 * layout. The same layout serves the closed view and the expanded drop-down, and a Holder cached
 * in each row's tag lets rows be reused.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

public class BusinessTypeArrayAdapter extends ArrayAdapter<BusinessType> {
    private List<BusinessType> businessTypes;
    private Context context;
    private int resource;

    public BusinessTypeArrayAdapter(Context context, int resource, List<BusinessType> obj) {
        super(context, resource, obj);
        this.context = context;
        businessTypes = obj;
        this.resource = resource;
    }

    @Override
    public int getCount() {
        // Counts the list handed to the constructor, which is also the list the superclass holds.
        return businessTypes.size();
    }

    public View getView(final int positionA, View convertView, ViewGroup parent) {

        // Get selected view
        Holder holder;
        if (convertView == null) {
            // Inflating with a null root ignores the layout_* attributes of the row's root
            // element.
            convertView = LayoutInflater.from(context).inflate(resource, null);

            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Set item text
        holder.itemText.setText(businessTypes.get(positionA).getText());

        return convertView;
    }

    /**
     * Reusing getView gives drop-down rows the same layout and holder caching as the selected
     * view.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get dropdown expanded item
        return getView(position, convertView, parent);
    }


    private class Holder {
        TextView itemText;

        Holder(View view) {
            itemText = view.findViewById(R.id.expanded_list_text);
        }
    }
}
