/*
 * Fills ListView rows for the users paired to one device. Each row shows a picture, the name and
 * phone number, the paired date, the coordinates and, if set, an unpaired date, and has a button
 * that opens the pairing location in a map app. Rows are reused through convertView, with a
 * PairedUserHolder kept in the view's tag so view lookups happen only once per row. One row can be
 * highlighted through the selectedItem index, which getView reads every time it draws a row.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUser;

public class PairedUsersAdapter extends ArrayAdapter<DeviceUser>
{
    private Context context;
    private int resource;
    private List<DeviceUser> data;
    /**
     * -1 means no row is highlighted, because list positions start at 0.
     */
    private int selectedItem = -1;

    PairedUsersAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<DeviceUser> data)
    {
        super(context, resource, data);

        this.context = context;
        this.resource = resource;
        this.data = data;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        // A recycled row already carries its holder in its tag, so only a new row is inflated and
        // looked up.
        View row = convertView;
        PairedUserHolder holder;

        if(row == null)
        {
            LayoutInflater inf = LayoutInflater.from(context);
            row = inf.inflate(resource, parent, false);
            holder = new PairedUserHolder(row);
        }
        else
        {
            holder = (PairedUserHolder) row.getTag();
        }

        row.setTag(holder);

        DeviceUser item = data.get(position);
        // getImage() and its image id must be non-null. The picture is set only when the id is
        // non-empty; otherwise it is hidden so a recycled row shows no earlier picture.
        if (!item.getImage().getImageId().isEmpty())
        {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageURL(context, item.getImage().getImageId(), item.getImage().isFace(), true, null);
        }
        else
            holder.image.setVisibility(View.INVISIBLE);

        // Name and phone number are joined with one space.
        holder.title.setText(String.format(Locale.getDefault(),
                "%s %s", item.getName(), item.getPhoneNumber()));

        // The date format comes from a string resource. getPairedDate must not be null, whereas
        // the unpaired date may be.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
        holder.pairedDate.setText(sdf.format(item.getPairedDate()));

        // Six decimals per value, for example "-26.204100; 28.047300".
        holder.coordinates.setText(String.format(Locale.getDefault(), "%.6f; %.6f", item.getPairedLattitude(), item.getPairedLongitude()));

        if (item.getDeActivatedDate() != null)
        {
            holder.deActivatedDate.setVisibility(View.VISIBLE);
            holder.deActivatedDate.setText(String.format(Locale.getDefault(), "Unpaired on %1$s", sdf.format(item.getDeActivatedDate())));
        }
        else
            holder.deActivatedDate.setVisibility(View.GONE);

        // These show the full double values, unrounded.
        holder.latitude.setText(String.valueOf(item.getPairedLattitude()));
        holder.longitude.setText(String.valueOf(item.getPairedLongitude()));

        double longi = item.getPairedLongitude();
        double lati = item.getPairedLattitude();

        // The listener is set again on every bind, so a recycled row opens the current item's
        // location. Locale.ENGLISH keeps '.' as the decimal separator; otherwise a comma-decimal
        // locale would put extra commas into the geo URI.
        holder.launchMap.setOnClickListener(v -> {
            String uri = String.format(Locale.ENGLISH, "geo:%f,%f", lati, longi);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        });

        // Both branches set a colour, so a recycled row never keeps an earlier row's highlight.
        if (position == selectedItem)
            holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryVerySemi));
        else
            holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

        row.setTag(holder);

        return row;
    }

    public int getSelectedItem()
    {
        return selectedItem;
    }

    /**
     * Only the stored index changes. Rows already drawn keep their colour until getView runs for
     * them again.
     */
    public void setSelectedItem(int selected)
    {
        selectedItem = selected;
    }

    /**
     * Caches each row's child views so getView does not search for them on every bind.
     */
    class PairedUserHolder
    {
        private TileImageView image;
        private TextView title;
        private TextView pairedDate;
        private TextView deActivatedDate;
        private TextView longitude;
        private TextView latitude;
        private TextView coordinates;
        private ImageView launchMap;
        private ConstraintLayout background;

        PairedUserHolder(View itemView)
        {
            image = itemView.findViewById(R.id.itemImage);
            title = itemView.findViewById(R.id.titleText);
            longitude = itemView.findViewById(R.id.longitude);
            latitude = itemView.findViewById(R.id.latitude);
            deActivatedDate = itemView.findViewById(R.id.deletedDate);
            pairedDate = itemView.findViewById(R.id.itemDate);
            coordinates = itemView.findViewById(R.id.coordinates);
            launchMap = itemView.findViewById(R.id.launch_map);
            background = itemView.findViewById(R.id.mainSelector);
        }
    }
}
