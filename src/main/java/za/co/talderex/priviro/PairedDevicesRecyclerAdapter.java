/*
 * Binds a list of UserDevice objects to RecyclerView rows showing the model, the paired users, the
 * status date and the status. Active devices are drawn in one text colour and all others in
 * another, with the icon tinted to match. The click listener given by the caller is attached to
 * each row when its holder is created. Each row's tag is its holder, so the listener can find the
 * holder from the clicked view.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.device.dto.UserDevice;

public class PairedDevicesRecyclerAdapter extends RecyclerView.Adapter<PairedDevicesRecyclerAdapter.DeviceViewHolder>
{
    /**
     * Taken from the parent in onCreateViewHolder. onBindViewHolder relies on it having been set,
     * which holds because a holder is always created before it is bound.
     */
    private Context context;
    private View.OnClickListener onItemClickListener;
    /**
     * The list object passed in is kept, not copied.
     */
    private List<UserDevice> data;

    public PairedDevicesRecyclerAdapter(List<UserDevice> deviceList)
    {
        this.data = deviceList;
    }

    /**
     * Only rows created after this call get the listener, because each holder reads it once in its
     * constructor.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener)
    {
        onItemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        context = parent.getContext();

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_paired_devices_item, parent, false);
        DeviceViewHolder holder = new DeviceViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position)
    {
        UserDevice item = data.get(position);
        // mutate() so the tint of one row does not change the shared drawable state of the others
        Drawable picIcon = ContextCompat.getDrawable(context, R.drawable.ic_send_money).mutate();
        DrawableCompat.wrap(picIcon);

        int textColor;
        // The colour check compares exactly with "Active".
        if (item.status.equals("Active"))
            textColor = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
        else
            textColor = ContextCompat.getColor(context, R.color.colorEditTextTextDark);

        picIcon.setTint(textColor);

        holder.itemImage.setImageDrawable(picIcon);
        holder.deviceName.setText(item.deviceModel);
        holder.pairedUsers.setText(item.deviceUsers);
        holder.pairedDateTime.setText(item.statusDate);

        holder.deviceName.setTextColor(textColor);
        holder.pairedUsers.setTextColor(textColor);
        holder.pairedDateTime.setTextColor(textColor);
        holder.status.setTextColor(textColor);

        Log.e("STATUS", "Device status " + item.status);

        // Any status other than "Active", ignoring case, is shown as "Inactive". Otherwise the
        // stored text is shown as it is, so "ACTIVE" displays "ACTIVE".
        if (!item.status.equalsIgnoreCase("Active"))
            holder.status.setText("Inactive");
        else
            holder.status.setText(item.status);

        // The serial is shown in itemID, and the activity's click handler reads it back from this
        // view.
        holder.itemId.setText(item.deviceSerial);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView itemImage;
        private TextView deviceName;
        private TextView pairedDateTime;
        private TextView pairedUsers;
        private TextView status;
        private TextView itemId;

        DeviceViewHolder(View itemView)
        {
            super(itemView);

            itemImage = itemView.findViewById(R.id.itemImage);
            deviceName = itemView.findViewById(R.id.titleText);
            pairedDateTime = itemView.findViewById(R.id.itemDate);
            pairedUsers = itemView.findViewById(R.id.itemDescription);
            status = itemView.findViewById(R.id.itemStatus);
            itemId = itemView.findViewById(R.id.itemID);

            // Storing the holder as the tag lets the shared click listener find which row was
            // clicked.
            itemView.setTag(this);
            itemView.setOnClickListener(onItemClickListener);
        }
    }
}
