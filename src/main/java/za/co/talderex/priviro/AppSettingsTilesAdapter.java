/*
 * Binds a list of settings rows into RecyclerView rows, and each bind rebuilds the row's account
 * checkboxes and wires the bell button and checkboxes to write straight into the row objects. The
 * list lives in a static field set by the constructor, so the settings screen can read the edited
 * rows back without holding the adapter. The holder only caches view lookups, and all state stays
 * in the rows.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfAppSettingsRow;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * The canvas list of the app settings: one row per entity (friends included) with its logo, name,
 * notification toggle and a checkbox per account for showing it on the canvas. Changes are written
 * to the rows, which the settings screen reads back through the static getItem on submit.
 */
public class AppSettingsTilesAdapter extends RecyclerView.Adapter<AppSettingsTilesAdapter.TileRowHolder> {

    /** Static, so getItem reads the list of the adapter constructed last. */
    private static List<TypeOfAppSettingsRow> dataObjects;
    private final Context context;
    /**
     * Row layout inflated for each holder; it must contain the ids that TileRowHolder looks up.
     */
    private final int resource;
    /**
     * Tint for the bell icons and the checkbox text, fixed when the adapter is made, so a theme
     * change shows only in a new adapter.
     */
    private final int textColor;

    public AppSettingsTilesAdapter(@NonNull Context context, int resource, @NonNull List<TypeOfAppSettingsRow> objects) {
        this.context = context;
        this.resource = resource;
        AppSettingsTilesAdapter.dataObjects = objects;
        // A theme preference of "LIGHT" picks the light colour; any other value, or none at all
        // (read as "DARK"), picks the dark one.
        textColor = ContextCompat.getColor(context,
                PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "DARK").equals("LIGHT")
                        ? R.color.colorEditTextTextLight : R.color.colorEditTextTextDark);
    }

    @NonNull
    @Override
    public TileRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileRowHolder(LayoutInflater.from(parent.getContext()).inflate(resource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileRowHolder holder, int position) {
        TypeOfAppSettingsRow row = dataObjects.get(position);
        // Holders are reused, so the previous row's image is cleared before this row's is
        // requested.
        holder.entityImage.clearImage();
        holder.entityImage.setImageURL(context, row.getImage().getImageId(), row.getImage().isFace(), true, null);
        holder.entityName.setText(row.getName());

        Drawable onNotification = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_notifications_on));
        Drawable offNotification = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_notifications_off));
        // Both icons are tinted up front so the click listener can swap between them without
        // loading them again.
        DrawableCompat.setTint(onNotification, textColor);
        DrawableCompat.setTint(offNotification, textColor);
        holder.notifyMode.setImageDrawable(row.isNotifyOn() ? onNotification : offNotification);
        // The listener captures this row, and a later bind replaces it, so a click always flips
        // the flag of the row now shown; the change stays in memory in the row object.
        holder.notifyMode.setOnClickListener(v -> {
            row.setNotifyOn(!row.isNotifyOn());
            holder.notifyMode.setImageDrawable(row.isNotifyOn() ? onNotification : offNotification);
        });

        // Checkboxes are added on every bind, so those from the holder's previous row must go
        // first, or they would pile up.
        holder.accounts.removeAllViews();
        Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        for (ProfileAccount profileAccount : row.getAccounts()) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setTextColor(textColor);
            checkBox.setTextSize(12);
            checkBox.setTypeface(regular);
            checkBox.setButtonDrawable(R.drawable.custom_checkbox);
            checkBox.setText(profileAccount.getName());
            // An individual's own primary check account always shows on the canvas.
            if (profileAccount.isPrimaryAccount() && profileAccount.getAccounttype() == AccountType.CHECK.ordinal()
                    && !profileAccount.isFriend() && profileAccount.getCustomerTypeType() == CustomerType.INDIVIDUAL) {
                // Locked on and given no listener, so this account's viewInCanvas flag is left as
                // stored whatever the box shows.
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            } else {
                checkBox.setChecked(profileAccount.isViewInCanvas());
                // Attached after the initial state is set, so setting that state does not write
                // back; from then on each tick writes to the account object held by the row.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> profileAccount.setViewInCanvas(isChecked));
            }
            holder.accounts.addView(checkBox);
        }
    }

    @Override
    public int getItemCount() {
        return dataObjects.size();
    }

    /**
     * Returns the same row objects the listeners edited, so the caller sees the toggles and ticks;
     * a position outside the list throws IndexOutOfBoundsException.
     */
    public static TypeOfAppSettingsRow getItem(int position) {
        return dataObjects.get(position);
    }

    static class TileRowHolder extends RecyclerView.ViewHolder {
        LinearLayout accounts;
        TileImageView entityImage;
        TextView entityName;
        ImageButton notifyMode;

        /**
         * Looks the views up once per inflated row, so binds do not search the view tree again.
         */
        TileRowHolder(View v) {
            super(v);
            accounts = v.findViewById(R.id.account_list);
            entityImage = v.findViewById(R.id.entity_logo);
            entityName = v.findViewById(R.id.entity_name);
            notifyMode = v.findViewById(R.id.notifications);
        }
    }
}
