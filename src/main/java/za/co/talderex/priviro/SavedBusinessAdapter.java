/*
 * Fills list rows for saved business records, each showing an edit-save icon tinted with the
 * primary orange colour and a label that joins the SAVED_RECORD text with the record's trading
 * name, or its registered name when there is no trading name. The constructor reads the "theme"
 * preference once and picks the tint colours. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag, so a row is inflated only when no recycled view is supplied.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import za.co.talderex.priviro.enums.AddAccounts;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;

public class SavedBusinessAdapter extends ArrayAdapter<ZeroAddBusinessRequest> {
    private Context context;
    private int resource;
    /**
     * This is the same list passed to the superclass, so the positions getView receives index the
     * same items the adapter counts.
     */
    private List<ZeroAddBusinessRequest> savedRecords;
    private int imageTint;
    private int amberTint;

    SavedBusinessAdapter(@NonNull Context context, int resource, @NonNull List<ZeroAddBusinessRequest> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.savedRecords = objects;

        //get the shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //get the theme from preferences - default is DARK theme
        String prefTheme = prefs.getString("theme", "DARK");
        // Any stored value other than "LIGHT", including the "DARK" default used when nothing is
        // stored, takes the dark branch; the orange tint is the same in both branches.
        if (prefTheme.equals("LIGHT")) {
            this.imageTint = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
            this.amberTint = ContextCompat.getColor(context, R.color.colorPrimaryOrange);
        }
        else{
            this.imageTint = ContextCompat.getColor(context, R.color.colorEditTextTextDark);
            this.amberTint = ContextCompat.getColor(context, R.color.colorPrimaryOrange);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The icon is fetched and tinted on every call, before the row view is resolved.
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_edit_save);
        DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon, amberTint);

        ViewHolder holder;
        // A null convertView means there is no recycled row. The new row gets a ViewHolder in its
        // tag, and the else branch later reads that tag back and casts it, so both paths rely on
        // the tag being a ViewHolder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(resource, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ZeroAddBusinessRequest recRequest = savedRecords.get(position);

        //set the image
        holder.iconIndicator.setImageDrawable(icon);

        // Writes the record's id, both names and user id to the log at error level for every row
        // drawn.
        Log.e("SAVED_RECORD", recRequest.getBusinessId() + ": " + recRequest.getTradingAs() + " " + recRequest.getRegisteredName() + ":: " + recRequest.getUserId());

        //set the text
        if (recRequest.getTradingAs() != null && !recRequest.getTradingAs().isEmpty()){
            holder.businessName.setText(String.format("%s [%s]", AddAccounts.SAVED_RECORD.toString(), recRequest.getTradingAs()));
        }
        else{
            holder.businessName.setText(String.format("%s [%s]", AddAccounts.SAVED_RECORD.toString(), recRequest.getRegisteredName()));
        }

        holder.businessName.setTextColor(amberTint);

        return convertView;
    }

    /**
     * Holds the two child views found once per inflated row, so rebinding a recycled row needs no
     * further lookups.
     */
    private class ViewHolder {
        ImageView iconIndicator;
        TextView businessName;

        ViewHolder(View view) {
            iconIndicator = (ImageView) view.findViewById(R.id.list_image);
            businessName = (TextView) view.findViewById(R.id.list_text);
        }
    }
}
