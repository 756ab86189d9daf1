/*
 * Binds a list of TaskVO records to rows built from the resource passed in by the caller. Each row
 * shows a title, a detail line, a creation date and an account image. For every row, getView reads
 * the theme preference, reuses or creates a view holder, and finds the matching account in the
 * cached customer profile. That account supplies the image, and for FICA tasks its customer name
 * is added to the title. Text colours and date visibility are set in both branches of each check,
 * so a recycled row never keeps values from an earlier position.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.task.TaskVO;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

public class TasksAdapter extends ArrayAdapter<TaskVO>
{
    private Context context;
    private int resource;
    /**
     * A single holder field shared by every call. It is overwritten at the start of each getView,
     * so it only refers to the row currently being bound.
     */
    private NotificationHolder holder;
    private List<TaskVO> Data;
    private int REQUEST_IMAGE_CAPTURE = 1;

    public TasksAdapter(Context context, int resource, List<TaskVO> Data)
    {
        super(context, resource, Data);
        this.context = context;
        this.resource = resource;
        this.Data = Data;
    }

    @Override
    public int getCount()
    {
        // Counts the list passed to the constructor. Changes made to that list outside the adapter
        // show up here on the next layout pass.
        return this.Data.size();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent)
    {
        int iconColor = 0;
        int textColor = 0;
        int fontcolor = 0;
        int redcolor = 0;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs on every row bind: the context's theme is reset and colours are re-read. fontcolor
        // is assigned twice, so the edit-text colour of the chosen theme is the value that ends up
        // used.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            context.setTheme(R.style.AppTheme_Light);
            iconColor = ContextCompat.getColor(context, R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(context, R.color.colorToolbarTextLight);
            fontcolor = ContextCompat.getColor(context, R.color.colorToolbarIconsLight);
            fontcolor = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
            redcolor = ContextCompat.getColor(context, R.color.colorRed);
        } else {
            context.setTheme(R.style.AppTheme_Dark);
            iconColor = ContextCompat.getColor(context, R.color.colorToolbarIconsDark);
            textColor = ContextCompat.getColor(context, R.color.colorToolbarTextDark);
            fontcolor = ContextCompat.getColor(context, R.color.colorToolbarIconsLight);
            fontcolor = ContextCompat.getColor(context, R.color.colorEditTextTextDark);
            redcolor = ContextCompat.getColor(context, R.color.colorLightRed);
        }

        holder = null;
        View row = rowView;
        // A new row is inflated only when there is no view to recycle. Its holder is stored as the
        // tag so later binds can skip the findViewById lookups.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new NotificationHolder(row);
            row.setTag(holder);
        } else {
            holder = (NotificationHolder) row.getTag();
        }

        TaskVO note = Data.get(position);
        Log.w("ADAPTER", "Account: " + note.getAccountId());
        Log.w("ADAPTER", "Data size: " + this.Data.size());
        holder.title.setText(note.getTitle());
        holder.description.setText(note.getTaskDetail());
        // This red colour is overwritten a few lines below by the isRed check, which sets all
        // three text colours again.
        holder.description.setTextColor(redcolor);
        // The pattern comes from a string resource and is applied in the device's default locale.
        // The creation timestamp is copied into a Calendar before formatting.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.date_transaction_format), Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(note.getCreateTime().getTime());
        holder.itemDate.setText(sdf.format(c.getTime()));

        //Populate the account Image from a remote source
        CustomerProfile profile = ((BZApplication)context.getApplicationContext()).getCustomerProfile();
        // Uses the first profile account whose id equals the task's account id. The title is set
        // from the task again on every bind, so the " for " suffix never builds up on a recycled
        // row.
        for (ProfileAccount a: profile.getProfileAccounts())
        {
            if (a.getAccountid().equals(note.getAccountId()))
            {
                if(note.getTitle().equals("FICA")){
                    holder.title.setText(holder.title.getText() + " for " + a.getCustomerName());
                }
                holder.itemImage.setImageURL(context, a.getImage().getImageId(), a.getImage().isFace(),true,null);
                break;
            }
        }

        // Visibility is set on both paths, because a recycled row may still be hidden from a
        // previous position.
        if(!note.isDisplayDate()) {
            holder.itemDate.setVisibility(View.GONE);
        } else {
            holder.itemDate.setVisibility(View.VISIBLE);
        }
        if(note.isRed()) {
            holder.title.setTextColor(fontcolor);
            holder.description.setTextColor(redcolor);
            holder.itemDate.setTextColor(fontcolor);
        }
        else {
            holder.title.setTextColor(fontcolor);
            holder.description.setTextColor(fontcolor);
            holder.itemDate.setTextColor(fontcolor);
        }
        return row;
    }

    private class NotificationHolder {

        TileImageView itemImage;
        TextView title;
        TextView itemDate;
        TextView description;
        TextView itemId;

        public NotificationHolder(View v)
        {
            itemImage = (TileImageView)v.findViewById(R.id.itemImage);
            title = (TextView) v.findViewById(R.id.titleText);
            itemDate = (TextView) v.findViewById(R.id.itemDate);
            description = (TextView) v.findViewById(R.id.itemDescription);
            itemId = (TextView) v.findViewById(R.id.itemId);
        }
    }
}
