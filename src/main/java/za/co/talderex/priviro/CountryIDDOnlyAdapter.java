/*
 * Binds TypeOfCountry entries to a spinner whose closed view shows only the country name and whose
 * drop-down rows show the name with a "+"-prefixed dialling code. Rows reuse recycled views
 * through a CountryHolder kept in each view's tag. Drop-down rows are also styled on every call.
 * They get a Roboto font from the app assets, a text colour read from the light or dark app style
 * picked by the "theme" preference, and an 80-pixel minimum height on both text views.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfCountry;

public class CountryIDDOnlyAdapter extends ArrayAdapter<TypeOfCountry> {

    private Context context;
    private int resource;
    /**
     * Overwritten on each bind, so it refers only to the holder of the row currently being built.
     */
    private CountryHolder holder;
    private List<TypeOfCountry> countries;

    public CountryIDDOnlyAdapter(Context context, int resource, List<TypeOfCountry> countries) {

        super(context, resource, countries);

        this.context = context;
        this.resource = resource;
        this.countries = countries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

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

        holder.country.setText(country.getCountryText());
        holder.idd.setText("+" + String.valueOf(country.getIdd()));
        holder.country.setVisibility(View.VISIBLE);
        // The dialling code is set but hidden, so only the name appears in the closed spinner.
        holder.idd.setVisibility(View.GONE);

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

        holder.country.setText(country.getCountryText());
        // The font file is loaded from the assets folder again on every drop-down bind and must
        // exist at fonts/Roboto-Regular.ttf.
        holder.country.setTypeface(Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Roboto-Regular.ttf"));

        int[] attrs = {R.attr.editTextFontColor};

        TypedArray attributes;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        // Any stored value other than "LIGHT", including a missing preference that falls back to
        // "DARK", selects the dark style.
        String theme = preferences.getString("theme", "DARK");

        if(theme.equals("LIGHT"))
            attributes = parent.getContext().obtainStyledAttributes(R.style.AppTheme_Light, attrs);
        else
            attributes = parent.getContext().obtainStyledAttributes(R.style.AppTheme_Dark, attrs);

        // Index 0 is editTextFontColor, the only attribute requested. If the chosen style does not
        // define it, the dark edit-text label colour is used instead.
        int editTextColor = attributes.getColor(0, ContextCompat.getColor(parent.getContext(), R.color.color_edittext_label_dark));
        holder.country.setTextColor(editTextColor);
        // The TypedArray is recycled only after the colour has been read from it.
        attributes.recycle();

        holder.idd.setText("+" + String.valueOf(country.getIdd()));
        // Minimum heights are in pixels and give each drop-down row at least 80 pixels of height.
        holder.idd.setMinHeight(80);
        holder.country.setMinHeight(80);
        holder.country.setVisibility(View.VISIBLE);
        holder.idd.setVisibility(View.VISIBLE);

        convertView.setTag(holder);

        return convertView;
    }


    private class CountryHolder {

        private TextView idd;
        private TextView country;


        public CountryHolder(View view)
        {
            country = (TextView)view.findViewById(R.id.spinnerCountryTxt);
            idd = (TextView)view.findViewById(R.id.idd);

        }
    }
}
