/*
 * Shows TypeOfCountry entries in a spinner: the closed view displays the country name and dialling
 * code with the flag hidden, while drop-down rows show name, code and flag. Both paths inflate the
 * same layout and reuse a ViewHolder stored in the view's tag when a row is recycled. The dialling
 * code is shown as a bare number, without a plus sign.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfCountry;

public class CountrySelectAdapter extends ArrayAdapter<TypeOfCountry> {

    private Context context;
    private int resource, listResource;
    private ViewHolder holder;
    private List<TypeOfCountry> countries;

    /**
     * The activity serves as the context for inflating rows and loading flag drawables.
     */
    public CountrySelectAdapter(Activity activity, int resourceId, List<TypeOfCountry> countries) {

        super(activity, resourceId, countries);

        this.context = activity;
        this.resource = resourceId;
        this.listResource = listResource;
        this.countries = countries;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            // The tag is set only on a newly inflated row; recycled rows already carry their
            // holder.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // A null entry leaves the row showing whatever it held before, either recycled content or
        // the layout's defaults.
        if(countries.get(position) != null)
        {
            holder.country.setText(countries.get(position).getCountryText());
            holder.idd.setText(String.valueOf(countries.get(position).getIdd()));
            holder.flag.setImageDrawable(ContextCompat.getDrawable(context,countries.get(position).getFlagResourceID()));
            // Padding is in pixels; 15 on the left spaces the name from the flag shown beside it.
            holder.country.setPadding(15, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The closed view is built by getCustomView, which differs from the drop-down row in
        // hiding the flag and using less padding.
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        if(countries.get(position) != null)
        {
            holder.country.setText(countries.get(position).getCountryText());
            holder.idd.setText(String.valueOf(countries.get(position).getIdd()));
            holder.flag.setImageDrawable(ContextCompat.getDrawable(context,countries.get(position).getFlagResourceID()));
            // The flag is hidden after its drawable is set, so the closed spinner shows text only,
            // with 5 pixels of left padding on the name.
            holder.flag.setVisibility(View.GONE);
            holder.country.setPadding(5, 0, 0, 0);
        }

        return convertView;
    }

    private class ViewHolder {

        private ImageView flag;
        private TextView country;
        private TextView idd;

        /**
         * Looks up the name, code and flag views once per inflated row.
         */
        ViewHolder(View view)
        {
            country = (TextView)view.findViewById(R.id.spinnerCountryTxt);
            idd = (TextView)view.findViewById(R.id.idd);
            flag = (ImageView) view.findViewById(R.id.spinnerFlagImg);
        }
    }
}
