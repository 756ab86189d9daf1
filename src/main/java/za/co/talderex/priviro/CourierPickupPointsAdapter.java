/*
 * Lists pickup locations in a RecyclerView, one row per location. Each row shows the store name,
 * distance in kilometres, a one- or two-line address, business hours one per line, and a photo
 * loaded with Glide. The adapter tracks one selected position. Tapping a row records it, rebinds
 * every row so only that one carries the highlight colour, and passes the location to
 * CourierPickupActivity.moveMap.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;

import za.co.torbeto.phoenix.common.global.courier.pargo.dto.general.PargoPickupLocation;

public class CourierPickupPointsAdapter extends RecyclerView.Adapter<CourierPickupPointsAdapter.ViewHolder> {
    private Context context;
    private List<PargoPickupLocation> data;

    /**
     * -1 means no row is selected, so every row starts with the normal background.
     */
    private int selectedItem = -1;

    private SharedPreferences sharedPreferences;
    private int backgroundNormal, backgroundHighlight;

    public CourierPickupPointsAdapter thisAdapter;

    private Activity parent;

    public CourierPickupPointsAdapter(Context context, List<PargoPickupLocation> dataList){

        Log.w("Adapter", context.getClass().getSimpleName());
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        if(sharedPreferences.getString("theme", "DARK").equals("LIGHT"))
        {
            backgroundNormal = ContextCompat.getColor(context, R.color.colorWhite);
            backgroundHighlight = ContextCompat.getColor(context, R.color.colorPrimaryOrangeSemi);
        }
        else
        {
            backgroundNormal = ContextCompat.getColor(context, R.color.colorWhite);
            backgroundHighlight = ContextCompat.getColor(context, R.color.colorPrimaryOrangeSemi);
        }

        // The cast happens only when the context's class name contains CourierPickupActivity;
        // otherwise parent stays null.
        if(context.getClass().getSimpleName().contains("CourierPickupActivity"))
            parent = (CourierPickupActivity)context;

        data = dataList;
        thisAdapter = this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View listItem= inflater.inflate(R.layout.layout_pickup_point, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        NumberFormat f;

        // Uses the default locale's symbols with at most two fraction digits, rounded up. For
        // example, 1234 m is 1.234 km and formats as "1.24".
        f = NumberFormat.getNumberInstance();
        f.setMaximumIntegerDigits(Integer.MAX_VALUE);
        f.setMaximumFractionDigits(2);
        f.setRoundingMode(RoundingMode.CEILING);

        RequestOptions myOptions;

        // Low-RAM devices decode as RGB_565, two bytes per pixel instead of four. Both option sets
        // bypass Glide's disk and memory caches.
        if (((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice()) {

            // low end device
            myOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .skipMemoryCache(true);
        } else {
            // high end device
            myOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .skipMemoryCache(true);
        }
        String distanceVal = "";
        try
        {
            // Divides metres by 1000 to get kilometres, then turns commas into dots. If format
            // rejects the value, the text stays empty and the row shows just "km".
            distanceVal = (f.format(data.get(position).getDistance().divide(BigDecimal.valueOf(1000.0))).replace(",", "."));
        }
        catch (IllegalArgumentException ignored){}

        holder.pointName.setText(data.get(position).getStoreName());
        holder.pointDistance.setText(String.format("%skm", distanceVal));

        // A three-part address1 is shown whole above address2. A two-part one is split, so "12
        // Main Rd, Town" becomes two lines. Any other part count shows address1 alone.
        String[] addressLines = data.get(position).getAddress1().split(",");

        if(addressLines.length == 3)
            holder.pointAddress.setText(String.format("%s%n%s", data.get(position).getAddress1(), data.get(position).getAddress2()));
        else if(addressLines.length == 2)
            holder.pointAddress.setText(String.format("%s%n%s", addressLines[0].trim(), addressLines[1].trim()));
        else
            holder.pointAddress.setText(String.format("%s", data.get(position).getAddress1()));

        String delimiter = "";
        StringBuilder hours = new StringBuilder();

        if(data.get(position).getBusinessHours() != null) {

            // Hours are split on commas, trimmed and joined with newlines. Null hours leave the
            // field empty.
            for (String s : data.get(position).getBusinessHours().split(",")) {
                hours.append(delimiter).append(s.trim());
                delimiter = "\n";
            }
        }

        holder.pointHours.setText(hours);

        Glide.with(context)
                .load(data.get(position).getPhoto_small())
                .placeholder(null)
                .apply(myOptions)
                .into(holder.shopImage);

        // Both branches set a colour because a recycled row may still carry the highlight from
        // another position.
        if(selectedItem == position)
            holder.itemView.setBackgroundColor(backgroundHighlight);
        else
            holder.itemView.setBackgroundColor(backgroundNormal);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the position captured at bind time. The full notifyDataSetChanged rebinds
                // every row so the old highlight clears.
                selectedItem = position;
                notifyDataSetChanged();

                CourierPickupActivity.moveMap(data.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {

        return data.size();
    }


    /**
     * A non-static inner class, so it has access to the adapter's fields. Each instance caches its
     * row's child views and stores itself as the row's tag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView shopImage;
        TextView pointName;
        TextView pointAddress;
        TextView pointDistance;
        TextView pointHours;

        ViewHolder(View itemView) {
            super(itemView);

            this.shopImage =(ImageView) itemView.findViewById(R.id.store_image);
            this.pointName = (TextView) itemView.findViewById(R.id.store_name);
            this.pointAddress = (TextView) itemView.findViewById(R.id.store_address);
            this.pointDistance = (TextView) itemView.findViewById(R.id.store_distance);
            this.pointHours = (TextView) itemView.findViewById(R.id.store_hours);

            selectedItem = getAdapterPosition();

            itemView.setTag(this);
        }
    }
}
