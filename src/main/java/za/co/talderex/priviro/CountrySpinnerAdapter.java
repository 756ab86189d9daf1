/*
 * Feeds a spinner from three parallel arrays indexed by position: names, dialling codes, and a
 * TypedArray of flag drawables. Closed and drop-down views are built the same way by
 * getCustomView. It inflates the layout passed to the constructor and reuses a CountryHolder kept
 * in the view's tag.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CountrySpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private int layoutResourceId;
    private String[] contentArray;
    private String[] idds;
    private TypedArray imageArray;
    private ViewGroup parent;

    public CountrySpinnerAdapter(Context context, int layoutResourceID, String[] contentArray, TypedArray imageArray, String[] idds) {

        // The item count comes from contentArray, so idds must be at least as long, or
        // idds[position] throws for later rows. Rows are inflated from layoutResourceID, not from
        // the layout given here.
        super(context, R.layout.country_spinner_layout, R.id.spinnerCountryTxt, contentArray);

        this.context = context;
        this.contentArray = contentArray;
        this.imageArray = imageArray;
        this.idds = idds;
        layoutResourceId = layoutResourceID;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        this.parent = parent;

        CountryHolder holder;

        // A new row has its three child views looked up once and stored in the tag; recycled rows
        // skip the lookups.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);

            holder = new CountryHolder();
            holder.text = (TextView)convertView.findViewById(R.id.spinnerCountryTxt);
            holder.idd =  (TextView)convertView.findViewById(R.id.idd);
            holder.image = (ImageView)convertView.findViewById(R.id.spinnerFlagImg);

            convertView.setTag(holder);
        }
        else
        {
            holder = (CountryHolder)convertView.getTag();
        }

        holder.text.setText(contentArray[position]);
        holder.idd.setText(idds[position]);
        // Reads the flag's drawable id at the same index; -1 is the default returned when that
        // entry holds no resource.
        holder.image.setImageResource(imageArray.getResourceId(position, -1));

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class CountryHolder
    {
        ImageView image;
        TextView text;
        TextView idd;
    }
}
