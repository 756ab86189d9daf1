/*
 * Adapts ZeroBuyProductItem entries for a spinner, showing each name in the given layout for both
 * the selected view and the padded drop-down rows. The constructor edits the caller's list in
 * place before any row is drawn.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import za.co.talderex.priviro.types.ZeroBuyProductItem;

public class BuyProductAdapter extends ArrayAdapter<ZeroBuyProductItem> {
    Context context;
    List<ZeroBuyProductItem> data;
    int resource;

    public BuyProductAdapter(Context context, int resource, List<ZeroBuyProductItem> obj) {
        super(context, resource, obj);
        this.context = context;
        this.resource = resource;
        // data is the same list given to the superclass, so the edits below also change what the
        // superclass counts and returns, as well as the caller's list.
        data = obj;

        // Placeholder entry at the top; Call Account entries are renamed and moved to the end
        data.add(0, new ZeroBuyProductItem("", "Please select", BigDecimal.ZERO, true));

        // Iterating over a copy lets the loop remove from and append to data without a
        // ConcurrentModificationException. For example, [A, Call Account, B] becomes [Please
        // select, A, B, Airtime:- Own amount].
        for (ZeroBuyProductItem z : new ArrayList<>(data)) {
            if (z.getName().equals("Call Account") || z.getName().equals("CallAccount")) {
                data.remove(z);
                z.setName("Airtime:- Own amount");
                data.add(z);
            }
        }
    }

    @Override
    public View getView(final int positionA, View convertView, ViewGroup parent) {

        // Get selected view
        ViewHolder holder;
        if (convertView == null) {
            // The cast requires the adapter to be built with an Activity context.
            convertView = ((Activity) context).getLayoutInflater().inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set item text
        holder.label.setText(data.get(positionA).getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get dropdown expanded item

        View rowView = getView(position, convertView, parent);

        // The padding is in pixels and replaces any earlier padding; it is applied again to each
        // recycled drop-down row.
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
