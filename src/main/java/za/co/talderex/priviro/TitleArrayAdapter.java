/*
 * Adapts a list of Title values to the row layout given as resource, showing each Title's getText
 * value in that layout's android.R.id.text1 view for both the closed view and the drop-down rows.
 * Each row it builds carries a Holder as its tag, so recycled rows skip the id lookup.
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

import za.co.torbeto.phoenix.common.global.general.enums.Title;

public class TitleArrayAdapter extends ArrayAdapter<Title> {

    private Context context;
    private List<Title> data = null;

    private int resource;

    public TitleArrayAdapter(Context context, int resource, List<Title> data) {

        super(context, resource, data);

        this.context = context;
        this.resource = resource;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        Holder holder;
        if (vi == null) {

            // Casts the context to Activity, so building the adapter with any other kind of
            // Context makes this line throw ClassCastException.
            LayoutInflater lI = ((Activity)context).getLayoutInflater();
            vi = lI.inflate(resource, parent, false);

            holder = new Holder(vi);
        }
        else {
            holder = (Holder) vi.getTag();
        }

        // Runs on both paths; on a recycled row it stores the same Holder again.
        vi.setTag(holder);

        holder.text1.setText(data.get(position).getText());
        return vi;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        Holder holder;
        if (vi == null) {

            LayoutInflater lI = ((Activity)context).getLayoutInflater();
            vi = lI.inflate(resource, parent, false);

            holder = new Holder(vi);
        }
        else {
            holder = (Holder) vi.getTag();
        }

        vi.setTag(holder);

        holder.text1.setText(data.get(position).getText());

        // setPadding takes pixels, so drop-down rows get 18 px of bottom padding whatever the
        // screen density, and their other paddings are reset to zero.
        vi.setPadding(0, 0 , 0 , 18);
        return vi;
    }


    private class Holder {

        TextView text1;

        Holder(View vi) {

            text1 = (TextView) vi.findViewById(android.R.id.text1);
        }
    }
}
