/*
 * Binds TypeOfCountry entries to a spinner whose closed view shows only a flag, while each
 * drop-down row also shows the country name, a "+"-prefixed dialling code and a divider line. Both
 * methods inflate the same layout, cache its child views in a CountryHolder kept as the view's
 * tag, and then set every field and visibility explicitly. Because of that, a recycled row never
 * keeps state left over from the other mode.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfCountry;

public class CountryFlagOnlyAdapter extends ArrayAdapter<TypeOfCountry> {

    private Context context;
    private int resource;
    /**
     * Reassigned on every getView or getDropDownView call, so it only holds the holder of the row
     * being bound at that moment.
     */
    private CountryHolder holder;
    private List<TypeOfCountry> countries;

    public CountryFlagOnlyAdapter(Context context, int resource, List<TypeOfCountry> countries) {

        super(context, resource, countries);

        this.context = context;
        this.resource = resource;
        this.countries = countries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // children looked up once; otherwise the holder saved in the tag is reused.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new CountryHolder(convertView);
        }
        else
        {
            holder = (CountryHolder)convertView.getTag();
        }

        TypeOfCountry country = countries.get(position);
        holder.flag.setImageDrawable(ContextCompat.getDrawable(context,country.getFlagResourceID()));
        holder.country.setText(country.getCountryText());
        // The code gets a plus sign in front, so a value of 27 shows as "+27".
        holder.idd.setText("+" + String.valueOf(country.getIdd()));

        holder.country.setVisibility(View.GONE);
        holder.idd.setVisibility(View.GONE);
        holder.horiz_Line.setVisibility(View.GONE);

        // The cast requires mainLayout to sit inside a LinearLayout. Clearing its margins keeps
        // the flag-only closed view tight.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mainLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        holder.mainLayout.setLayoutParams(params);

        // Saved after binding so the next call that recycles this view finds the holder.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new CountryHolder(convertView);
        }
        else
        {
            holder = (CountryHolder)convertView.getTag();
        }

        TypeOfCountry country = countries.get(position);
        holder.flag.setImageDrawable(ContextCompat.getDrawable(context,country.getFlagResourceID()));
        holder.country.setText(country.getCountryText());
        holder.idd.setText("+" + String.valueOf(country.getIdd()));

        holder.country.setVisibility(View.VISIBLE);
        holder.idd.setVisibility(View.VISIBLE);
        holder.horiz_Line.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mainLayout.getLayoutParams();
        // Margins are in pixels: 7 above and 7 below separate the fuller drop-down rows.
        params.setMargins(0, 7, 0, 7);
        holder.mainLayout.setLayoutParams(params);

        convertView.setTag(holder);

        return convertView;
    }

    private class CountryHolder {

        private ImageView flag;
        private TextView country;
        private TextView idd;
        private LinearLayout mainLayout;
        private View horiz_Line;

        public CountryHolder(View view)
        {
            flag = (ImageView) view.findViewById(R.id.flag_image);
            country = (TextView)view.findViewById(R.id.country_name);
            idd = (TextView)view.findViewById(R.id.country_idd);
            horiz_Line = view.findViewById(R.id.horizontal_line);
            mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);
        }
    }
}
