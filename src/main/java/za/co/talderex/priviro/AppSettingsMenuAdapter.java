/*
 * Binds TypeOfAppSettingsRow items into a RecyclerView, with the controls shown depending on the
 * layout resource passed in. With layout_appsettings_menu_row, a row shows pay and buy toggles.
 * Any other layout shows a notification toggle instead, and layout_appsettings_tile_row also lists
 * the row's accounts as checkboxes. The list is kept in a static field, so the static getItem can
 * read rows and their edits without the adapter instance. Building a new adapter replaces that
 * list for every instance. The listeners find their row by the holder's current adapter position
 * at event time, not by the position given at bind time.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class AppSettingsMenuAdapter extends RecyclerView.Adapter<AppSettingsMenuAdapter.AppSettingsMenuViewHolder> {

    /**
     * Static and shared by every instance, so it holds the list of the most recently constructed
     * adapter. getItemCount and getItem both read it.
     */
    private static List<TypeOfAppSettingsRow> dataObjects;
    private Context context;
    private int resource;
    private int textColorEnable;
    private int textColorDisable;

    public AppSettingsMenuAdapter(@NonNull Context context, int resource, @NonNull List<TypeOfAppSettingsRow> objects) {
        this.context = context;
        AppSettingsMenuAdapter.dataObjects = objects;
        this.resource = resource;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = sharedPreferences.getString("theme", "DARK");

        if (theme.equals("LIGHT")) {
            context.setTheme(R.style.AppTheme_Light);
            // In the light theme, icons and checkbox text use colorEditTextTextLight. In the dark
            // theme, or when no preference is stored, they use colorEditTextTextDark.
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
    public AppSettingsMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new AppSettingsMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppSettingsMenuViewHolder holder, int position) {
        // At bind time the holder's adapter position equals the position argument. The listeners
        // below read it again later so that they still find the right row after the list has
        // shifted.
        TypeOfAppSettingsRow row = dataObjects.get(holder.getAdapterPosition());
        // The previous image of a recycled holder is cleared before the new image is requested.
        holder.entityImage.clearImage();
        holder.entityImage.setImageURL(context, row.getImage().getImageId(), row.getImage().isFace(), true, null);

        Drawable onNotification = ContextCompat.getDrawable(context, R.drawable.ic_notifications_on);
        Drawable offNotification = ContextCompat.getDrawable(context, R.drawable.ic_notifications_off);

        Drawable onPayMenu = ContextCompat.getDrawable(context, R.drawable.ic_menu_on);
        Drawable offPayMenu = ContextCompat.getDrawable(context, R.drawable.ic_menu_off);

        // Each drawable is fetched fresh for this bind. The toggle listeners compare the displayed
        // icon with these instances through equals, which for Drawable means identity.
        DrawableCompat.wrap(onNotification);
        DrawableCompat.wrap(offNotification);
        DrawableCompat.wrap(onPayMenu);
        DrawableCompat.wrap(offPayMenu);
        DrawableCompat.setTint(onPayMenu, textColorEnable);
        DrawableCompat.setTint(offPayMenu, textColorEnable);
        DrawableCompat.setTint(offNotification, textColorEnable);
        DrawableCompat.setTint(onNotification, textColorEnable);

        holder.entityName.setText(row.getName());

        // The layout alone decides which toggles are set up. This method never changes the
        // visibility of the notification button in the menu layout, or of the pay and buy icons in
        // other layouts, so those keep the layout's defaults.
        if (resource == R.layout.layout_appsettings_menu_row) {
            holder.payMenu.setVisibility(View.VISIBLE);
            holder.buyMenu.setVisibility(View.VISIBLE);


            holder.payMenu.setImageDrawable((row.isShowPayMenu() ? onPayMenu : offPayMenu));
            // Only ACTION_DOWN flips the icon, and returning true consumes the whole gesture. The
            // new flag is read back from the icon now shown. For example, showPayMenu false shows
            // the "off" icon, and a press switches it to "on" and stores true.
            holder.payMenu.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.payMenu.setImageDrawable((!holder.payMenu.getDrawable().equals(onPayMenu) ? onPayMenu : offPayMenu));
                    dataObjects.get(holder.getAdapterPosition()).setShowPayMenu(holder.payMenu.getDrawable().equals(onPayMenu));
                }
                return true;
            });

            holder.buyMenu.setImageDrawable((row.isShowBuyMenu() ? onPayMenu : offPayMenu));
            holder.buyMenu.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.buyMenu.setImageDrawable((!holder.buyMenu.getDrawable().equals(onPayMenu) ? onPayMenu : offPayMenu));
                    dataObjects.get(holder.getAdapterPosition()).setShowBuyMenu(holder.buyMenu.getDrawable().equals(onPayMenu));
                }
                return true;
            });

        } else {

            holder.entityNotifyMode.setImageDrawable((row.isNotifyOn() ? onNotification : offNotification));
            holder.entityNotifyMode.setTag(row.isNotifyOn());
            holder.entityNotifyMode.setVisibility(View.VISIBLE);
            // The toggle follows the icon shown. For example, a row with notifyOn true shows the
            // "on" icon, and a tap swaps in the "off" icon and stores false. The flag is written
            // both through the row looked up now and through the row captured at bind time.
            holder.entityNotifyMode.setOnClickListener(v -> {
                if (holder.entityNotifyMode.getDrawable().equals(onNotification)) {
                    holder.entityNotifyMode.setImageDrawable(offNotification);
                    holder.entityNotifyMode.setTag(false);
                    dataObjects.get(holder.getAdapterPosition()).setNotifyOn(false);
                    row.setNotifyOn(false);
                } else {
                    holder.entityNotifyMode.setImageDrawable(onNotification);
                    holder.entityNotifyMode.setTag(true);
                    dataObjects.get(holder.getAdapterPosition()).setNotifyOn(true);
                    row.setNotifyOn(true);
                }
            });

        }

        // Only tile rows have their account container cleared and refilled. In other layouts this
        // method never touches the account container.
        if (this.resource == R.layout.layout_appsettings_tile_row) {
            holder.accounts.removeAllViews();
        }
        if (!row.getAccounts().isEmpty() && this.resource == R.layout.layout_appsettings_tile_row) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setId(View.generateViewId());

            // Fonts are loaded from assets each time a tile row with accounts is bound.
            Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

            linearLayout.setVerticalGravity(Gravity.TOP);

            for (ProfileAccount profileAccount : row.getAccounts()) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setId(View.generateViewId());
                checkBox.setTextColor(textColorEnable);
                checkBox.setTextSize(12);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // The margins and paddings on these checkboxes are raw pixel values.
                lp.setMargins(20, 5, 0, 5);
                checkBox.setLayoutParams(lp);
                // A primary CHECK account of a non-friend individual customer is always ticked and
                // disabled, so it cannot be unticked. It has no listener, so nothing about it is
                // written back. The listener is removed before setChecked so that no earlier
                // callback fires.
                if ((profileAccount.isPrimaryAccount() && profileAccount.getAccounttype() == AccountType.CHECK.ordinal() && !profileAccount.isFriend() && profileAccount.getCustomerTypeType() == CustomerType.INDIVIDUAL)) {
                    checkBox.setTypeface(regular);
                    checkBox.setPadding(30, 0, 0, 0);
                    checkBox.setButtonDrawable(R.drawable.custom_checkbox);
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(true);
                    checkBox.setEnabled(false);
                } else {
                    checkBox.setPadding(30, 0, 0, 0);
                    checkBox.setTypeface(regular);
                    checkBox.setButtonDrawable(R.drawable.custom_checkbox);
                    // The state is set before the listener is attached, so loading the initial
                    // value writes nothing back.
                    checkBox.setChecked(profileAccount.isViewInCanvas());
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // The row is taken from the static list at the holder's current position.
                        // The account is then found by indexOf, and its viewInCanvas flag is set
                        // to the new checked state.
                        ProfileAccount profileAccount1 = dataObjects.get(holder.getAdapterPosition()).getAccounts().get((dataObjects.get(holder.getAdapterPosition()).getAccounts().indexOf(profileAccount)));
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
    }

    @Override
    public int getItemCount() {
        // The count always comes from the shared static list, not from a copy held by this
        // instance.
        return dataObjects.size();
    }

    /**
     * Returns a row from the shared static list, including any toggle and checkbox changes already
     * written into it.
     */
    public static TypeOfAppSettingsRow getItem(int position) {
        return dataObjects.get(position);
    }


    /**
     * Caches the row's child views once at creation, so binding does not search the view tree each
     * time.
     */
    class AppSettingsMenuViewHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout mainView;
        LinearLayout accounts;
        TileImageView entityImage;
        TextView entityName;
        ImageView payMenu;
        ImageView buyMenu;
        ImageButton entityNotifyMode;

        AppSettingsMenuViewHolder(View v) {
            super(v);
            view = v;
            mainView = v.findViewById(R.id.main_view);
            accounts = v.findViewById(R.id.account_list);
            entityImage = v.findViewById(R.id.entity_logo);
            entityName = v.findViewById(R.id.entity_name);
            payMenu = v.findViewById(R.id.pay_menu);
            buyMenu = v.findViewById(R.id.buy_menu);
            entityNotifyMode = v.findViewById(R.id.notifications);
        }

        /**
         * Stores the item as the tag of mainView. onBindViewHolder sets up the row without this
         * method.
         */
        void bind(TypeOfAppSettingsRow item) {
            mainView.setTag(item);
        }
    }
}
