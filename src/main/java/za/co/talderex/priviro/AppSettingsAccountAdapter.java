/*
 * Builds the rows of an app-settings list for a ListView, one row per TypeOfAppSettingsRow. The
 * constructor reads the "theme" shared preference once and fixes the colour used for icon tints
 * and checkbox text. getView then inflates a row or reuses one, caches its child views in an
 * EntityViewHolder kept as the view's tag, and fills in the image, the name, the toggle icons and
 * a checklist of accounts. Taps on the notification, pay and buy icons and on account checkboxes
 * write straight into the row objects of the list given to the constructor, so the caller reads
 * the user's choices back from that same list.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfAppSettingsRow;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

public class AppSettingsAccountAdapter extends ArrayAdapter<TypeOfAppSettingsRow> {

    private Context context;
    private int resource;
    private int textColorEnable;
    private int textColorDisable;
    /**
     * The caller's list, held by reference, so changes made by the row listeners land in the
     * caller's objects.
     */
    private List<TypeOfAppSettingsRow> data;

    public AppSettingsAccountAdapter(@NonNull Context context, int resource, @NonNull List<TypeOfAppSettingsRow> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.data = objects;

        // A missing preference counts as "DARK", and any value other than exactly "LIGHT" takes
        // the dark branch. The theme is set on the passed context itself, not on a copy.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = sharedPreferences.getString("theme", "DARK");

        if (theme.equals("LIGHT")) {
            context.setTheme(R.style.AppTheme_Light);
            textColorEnable = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
            textColorDisable = ContextCompat.getColor(context, R.color.colorEditTextTextDark);
        } else {
            context.setTheme(R.style.AppTheme_Dark);
            textColorEnable = ContextCompat.getColor(context, R.color.colorEditTextTextDark);
            textColorDisable = ContextCompat.getColor(context, R.color.colorEditTextTextLight);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The view holder is created only when a view is inflated. A recycled view brings back its
        // tagged holder, so findViewById runs once for each inflated row and not on every bind.
        EntityViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
            holder = new EntityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EntityViewHolder) convertView.getTag();
        }

        TypeOfAppSettingsRow currentItem = data.get(position);

        holder.entityImage.setImageURL(context, currentItem.getImage().getImageId(), currentItem.getImage().isFace(), true, null);

        // New drawables are fetched on every bind. The listeners below compare the icon currently
        // shown with these exact instances through equals, which Drawable does not override, so a
        // toggle is recognised only by identity with the objects captured in this bind.
        Drawable onNotification = ContextCompat.getDrawable(context, R.drawable.ic_notifications_on);
        Drawable offNotification = ContextCompat.getDrawable(context, R.drawable.ic_notifications_off);

        Drawable onPayMenu = ContextCompat.getDrawable(context, R.drawable.ic_menu_on);
        Drawable offPayMenu = ContextCompat.getDrawable(context, R.drawable.ic_menu_off);

        DrawableCompat.wrap(onNotification);
        DrawableCompat.wrap(offNotification);
        DrawableCompat.wrap(offPayMenu);

        // All four icons get the same tint, so on and off differ only by their shape and not by
        // colour.
        DrawableCompat.setTint(offNotification, textColorEnable);
        DrawableCompat.setTint(onNotification, textColorEnable);
        DrawableCompat.setTint(onPayMenu, textColorEnable);
        DrawableCompat.setTint(offPayMenu, textColorEnable);

        holder.entityName.setText(currentItem.getName());

        // Friend rows get no toggles. INVISIBLE rather than GONE keeps the space of the hidden
        // icons in the layout.
        if (!currentItem.isFriend()) {

            holder.payMenu.setVisibility(View.VISIBLE);
            holder.buyMenu.setVisibility(View.VISIBLE);

            holder.entityNotifyMode.setImageDrawable((currentItem.isNotifyOn() ? onNotification : offNotification));
            holder.entityNotifyMode.setTag(currentItem.isNotifyOn());
            holder.entityNotifyMode.setVisibility(View.VISIBLE);
            // The state is read from the icon, not from the model. For example, if notifyOn is
            // true the "on" icon is showing, and a tap swaps in the "off" icon and stores false.
            // Here data.get(position) and currentItem are the same object, so both writes set the
            // same flag.
            holder.entityNotifyMode.setOnClickListener(v -> {
                if (holder.entityNotifyMode.getDrawable().equals(onNotification)) {
                    holder.entityNotifyMode.setImageDrawable(offNotification);
                    holder.entityNotifyMode.setTag(false);
                    data.get(position).setNotifyOn(false);
                    currentItem.setNotifyOn(false);
                } else {
                    holder.entityNotifyMode.setImageDrawable(onNotification);
                    holder.entityNotifyMode.setTag(true);
                    data.get(position).setNotifyOn(true);
                    currentItem.setNotifyOn(true);
                }
            });

            holder.payMenu.setImageDrawable((currentItem.isShowPayMenu() ? onPayMenu : offPayMenu));
            // Only ACTION_DOWN flips the icon. Returning true consumes every touch event, so one
            // press toggles exactly once. The stored flag is then taken from whichever icon is now
            // shown.
            holder.payMenu.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.payMenu.setImageDrawable((!holder.payMenu.getDrawable().equals(onPayMenu) ? onPayMenu : offPayMenu));
                    data.get(position).setShowPayMenu(holder.payMenu.getDrawable().equals(onPayMenu));
                }
                return true;
            });

            // The buy toggle reuses the pay menu's on and off icons, so the two controls look
            // alike.
            holder.buyMenu.setImageDrawable((currentItem.isShowBuyMenu() ? onPayMenu : offPayMenu));
            holder.buyMenu.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.buyMenu.setImageDrawable((!holder.buyMenu.getDrawable().equals(onPayMenu) ? onPayMenu : offPayMenu));
                    data.get(position).setShowBuyMenu(holder.buyMenu.getDrawable().equals(onPayMenu));
                }
                return true;
            });

        } else {
            holder.payMenu.setVisibility(View.INVISIBLE);
            holder.buyMenu.setVisibility(View.INVISIBLE);
            holder.entityNotifyMode.setVisibility(View.INVISIBLE);
        }

        // A recycled row still holds the checkboxes of its previous item, so they are cleared
        // first. If the account list is empty, the container is simply left empty.
        holder.accounts.removeAllViews();
        if (currentItem.getAccounts().size() > 0) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setId(View.generateViewId());

            // Fonts are loaded from the app's assets on every bind of a row that has accounts.
            Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");

            linearLayout.setVerticalGravity(Gravity.TOP);

            for (ProfileAccount profileAccount : currentItem.getAccounts()) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setId(View.generateViewId());
                checkBox.setTextColor(textColorEnable);
                checkBox.setTextSize(12);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // These margins are raw pixels, not density-independent units.
                lp.setMargins(20, 5, 0, 5);
                checkBox.setLayoutParams(lp);
                // A primary CHECK account of a non-friend individual customer is shown as a fixed
                // tick. It has no box image and no listener, so its state is never written back.
                // The listener is cleared before setChecked so that any earlier listener does not
                // fire. The 110 px padding, against 30 px for the other accounts, sets the text
                // further in when no box is drawn.
                if ((profileAccount.isPrimaryAccount() && profileAccount.getAccounttype() == AccountType.CHECK.ordinal() && !profileAccount.isFriend() && profileAccount.getCustomerTypeType() == CustomerType.INDIVIDUAL)) {
                    checkBox.setTypeface(regular);
                    checkBox.setPadding(110, 0, 0, 0);
                    checkBox.setButtonDrawable(null);
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(true);
                } else {
                    checkBox.setPadding(30, 0, 0, 0);
                    checkBox.setTypeface(regular);
                    checkBox.setButtonDrawable(R.drawable.custom_checkbox);
                    // The checked state is set before the listener is attached, so setting the
                    // initial value writes nothing back.
                    checkBox.setChecked(profileAccount.isViewInCanvas());
                    // The account is found in the row's list again through indexOf, and its
                    // viewInCanvas flag is set to the new checked state.
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        ProfileAccount profileAccount1 = getItem(position).getAccounts().get((getItem(position).getAccounts().indexOf(profileAccount)));
                        profileAccount1.setViewInCanvas(isChecked);
                    });
                }

                checkBox.setText(profileAccount.getName());
                linearLayout.addView(checkBox);
                linearLayout.requestLayout();
            }
            holder.accounts.setVerticalGravity(Gravity.TOP);
            holder.accounts.addView(linearLayout);
            holder.accounts.requestLayout();
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated row so that getView does not search the view tree on
     * every bind.
     */
    class EntityViewHolder {
        LinearLayout mainView;
        LinearLayout accounts;
        TileImageView entityImage;
        TextView entityName;
        ImageView payMenu;
        ImageView buyMenu;
        ImageButton entityNotifyMode;

        EntityViewHolder(View v) {
            mainView = v.findViewById(R.id.main_view);
            accounts = v.findViewById(R.id.account_list);
            entityImage = v.findViewById(R.id.entity_logo);
            entityName = v.findViewById(R.id.entity_name);
            payMenu = v.findViewById(R.id.pay_menu);
            buyMenu = v.findViewById(R.id.buy_menu);
            entityNotifyMode = v.findViewById(R.id.notifications);
        }
    }
}
