/*
 * Adapts ZeroBuyProviders entries for a spinner, showing each provider's name from the given
 * layout in both the selected view and the drop-down. Rows are reused through a ViewHolder kept in
 * each row's tag.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.ZeroBuyProviders;

public class BuyProviderAdapter extends ArrayAdapter<ZeroBuyProviders> {
    private Context context;
    private List<ZeroBuyProviders> provs;
    private int resource;

    public BuyProviderAdapter(Context context, int resource, List<ZeroBuyProviders> obj) {
        super(context, resource, obj);
        this.context = context;
        this.resource = resource;
        provs = obj;
    }

    @Override
    public View getView(final int positionA, View convertView, ViewGroup parent) {

        // Get selected view
        ViewHolder holder;
        View rowView = convertView;

        if (convertView == null) {
            // Requires an Activity context. A recycled row keeps its holder, so only newly
            // inflated rows pay for findViewById.
            rowView = ((Activity) context).getLayoutInflater().inflate(resource, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Set item text
        holder.label.setText(provs.get(positionA).getName());

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get dropdown expanded item

        View rowView = getView(position, convertView, parent);

        rowView.setPadding(0, 0, 0, 20);

        return rowView;
    }

    private class ViewHolder {
        TextView label;

        ViewHolder(View view) {
            label = (TextView) view.findViewById(android.R.id.text1);
        }
    }

}
