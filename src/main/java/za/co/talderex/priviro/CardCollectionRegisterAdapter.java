/*
 * Shows plain strings in a spinner, one per row, in the layout's android.R.id.text1 view. Both
 * view methods reuse a recycled row and the holder in its tag and read the label from data by
 * position. They differ only in padding: the closed spinner indents 10 pixels, while dropdown rows
 * also get 15 pixels above and below. The context must be an Activity for the inflater cast.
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

public class CardCollectionRegisterAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> data;
    private int resource;

    public CardCollectionRegisterAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.context = context;
        data = objects;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryTypeHolder holder = null;

        // A new row is inflated only when none is recycled; the holder tag is set below for both
        // branches.
        if (convertView == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent,false);
            holder = new DeliveryTypeHolder(convertView);
        } else {
            holder = (DeliveryTypeHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        // Reads from the list given to the constructor, the same list the superclass counts.
        holder.deliveryTypeName.setText(data.get(position));

        holder.deliveryTypeName.setPadding(10, 0, 0, 0);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DeliveryTypeHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent,false);
            holder = new DeliveryTypeHolder(convertView);

        } else {
            holder = (DeliveryTypeHolder) convertView.getTag();
        }
        convertView.setTag(holder);

        holder.deliveryTypeName.setText(data.get(position));

        // Dropdown rows get 15 pixels of vertical padding so they are taller than the closed
        // spinner.
        holder.deliveryTypeName.setPadding(10, 15, 0, 15);


        return convertView;
    }

    private class DeliveryTypeHolder {
        TextView deliveryTypeName;

        DeliveryTypeHolder(View view) {
            deliveryTypeName = view.findViewById(android.R.id.text1);
        }
    }


}
