/*
 * Spinner adapter for plain strings that styles the closed view and the drop-down rows
 * differently, both using a holder kept in the view's tag to avoid repeated lookups. The layout
 * must contain android.R.id.text1, and the context must be an Activity.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DocumentsPeriodAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> items;
    private int resource;

    public DocumentsPeriodAdapter(Context context, int textViewResourceId, List<String> items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.resource = textViewResourceId;

    }

    @Override
    public int getCount() {
        // Counts the constructor's list directly.
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;

        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(resource, parent, false);
            holder = new ItemHolder(view);

        } else {
            holder = (ItemHolder) view.getTag();

        }

        view.setTag(holder);
        holder.text1.setText(items.get(position));
        // The one-argument setTextSize uses scaled pixels, while padding values are raw pixels.
        holder.text1.setTextSize(14);
        holder.text1.setPadding(6, 0, 6, 0);

        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        ItemHolder holder;

        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(resource, parent, false);

            holder = new ItemHolder(view);
        } else {
            holder = (ItemHolder) view.getTag();

        }

        view.setTag(holder);
        holder.text1.setText(items.get(position));
        holder.text1.setTextSize(14);
        // Drop-down rows add 15 pixels above and below, while the closed view has no vertical
        // padding.
        holder.text1.setPadding(6, 15, 6, 15);

        return view;
    }

    private static class ItemHolder {
        TextView text1;

        ItemHolder(View root) {
            text1 = root.findViewById(android.R.id.text1);
        }
    }
}
