/*
 * Binds menu entries to tiles in a list-style view. Each getView call reuses or inflates a tile
 * row, writes the entry's label and field name, and picks an icon by matching the field name. Icon
 * and label colour come from the theme stored in default shared preferences, unless the field name
 * contains "_red", which switches both to the warning colour. For the authorise entry, the icon
 * can be swapped for a circular counter that reads the entry's account task counts. TileMenuHolder
 * caches a row's child views in the row's tag, so recycled rows skip the view lookups.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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

import za.co.talderex.priviro.types.ZMenuItem;

public class TileMenuAdapter extends ArrayAdapter<ZMenuItem> {
    /**
     * Used to load drawables and colours; row inflation and the theme lookup use the parent's
     * context instead.
     */
    private final Context context;
    private final List<ZMenuItem> items;
    /**
     * Layout id handed to the superclass; getView always inflates tile_menu_layout, whatever this
     * value is.
     */
    private final int resource;
    private static int selectedItem = 0;
    /**
     * Default preferences, read on every getView call to choose between the light and dark theme
     * styles.
     */
    private SharedPreferences sharedPreferences;
    private ViewGroup parent;

    /**
     * The list is kept by reference, and the superclass holds the same object, so getView indexes
     * exactly the entries that the adapter counts.
     */
    public TileMenuAdapter(@NonNull Context context, int resource, @NonNull List<ZMenuItem> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.resource = resource;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        this.parent = parent;

        // Get display view
        View view;
        // A fresh row gets a new holder. A recycled row relies on the holder stored in its tag by
        // an earlier pass through this method.
        TileMenuHolder tileMenuHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            view = layoutInflater.inflate(R.layout.tile_menu_layout, parent, false);
            tileMenuHolder = new TileMenuHolder(view);
        } else {
            view = convertView;
            tileMenuHolder = (TileMenuHolder) view.getTag();
        }

        // Save holder again
        view.setTag(tileMenuHolder);

        // With an empty list nothing is bound, and the row is returned as it was inflated or
        // recycled.
        if (!items.isEmpty()) {
            final ZMenuItem currentTask = items.get(position);
            // The visible label comes from getMenuItem, while the field name drives the colour and
            // icon choices below.
            tileMenuHolder.menuText.setText(currentTask.getMenuItem());
            tileMenuHolder.menuTask.setText(currentTask.getFieldName());

            // Style the drawabble
            int[] attrs = new int[]{R.attr.editTextFontColor};
            System.out.println(String.format("Menu Item: %s %s", currentTask.getMenuItem(), currentTask.getFieldName()));
            TypedArray ta;
            // Only the exact value "LIGHT" selects the light style. A missing key defaults to
            // "DARK", and any other value also falls back to the dark style.
            if (sharedPreferences.getString("theme", "DARK").equals("LIGHT"))
                ta = parent.getContext().obtainStyledAttributes(R.style.AppTheme_Light, attrs);
            else
                ta = parent.getContext().obtainStyledAttributes(R.style.AppTheme_Dark, attrs);
            // Reads the single requested attribute from the chosen style; if that style does not
            // define it, the dark label colour resource is used instead.
            int editTextFontColor = ta.getColor(0, ContextCompat.getColor(parent.getContext(), R.color.color_edittext_label_dark));

            // All icons are loaded and wrapped on every bind, whichever one the row ends up
            // showing.
            Drawable dashboardIcon = ContextCompat.getDrawable(context, R.drawable.ic_dashboard);
            Drawable withdrawIcon = ContextCompat.getDrawable(context, R.drawable.ic_withdraw);
            Drawable closeIcon = ContextCompat.getDrawable(context, R.drawable.ic_close);
            Drawable payIcon = ContextCompat.getDrawable(context, R.drawable.ic_transactions_pay);
            Drawable buyIcon = ContextCompat.getDrawable(context, R.drawable.ic_transactions_buy);
            Drawable sendHereIcon = ContextCompat.getDrawable(context, R.drawable.ic_transactions_transferin);
            Drawable friendsIcon = ContextCompat.getDrawable(context, R.drawable.ic_havefriends);
            Drawable cardSwipeIcon = ContextCompat.getDrawable(context, R.drawable.ic_transactions_cardswipe);
            Drawable clipIcon = ContextCompat.getDrawable(context, R.drawable.ic_clip);
            Drawable settingsIcon = ContextCompat.getDrawable(context, R.drawable.ic_gear_settings);
            Drawable sendMoneyIcon = ContextCompat.getDrawable(context, R.drawable.ic_sendmoneynew);
            Drawable xeroIcon = ContextCompat.getDrawable(context, R.drawable.ic_xero);
            Drawable authorisersIcon = ContextCompat.getDrawable(context, R.drawable.ic_authorisers);
            Drawable newAuthChainIcon = ContextCompat.getDrawable(context, R.drawable.ic_new_authchain);
            Drawable statementIcon = ContextCompat.getDrawable(context, R.drawable.ic_statement);
            Drawable whoisthisIcon = ContextCompat.getDrawable(context, R.drawable.ic_whoisthis_1);
            Drawable ownersMandatesIcon = ContextCompat.getDrawable(context, R.drawable.ic_owners);
            Drawable ikhokhaIcon = ContextCompat.getDrawable(context, R.drawable.ic_ikhokha);

            // Wrapping gives DrawableCompat a drawable that it can tint across API levels; the
            // tint is applied to these wrapped instances.
            final Drawable wrappedDrawDashboard = DrawableCompat.wrap(dashboardIcon);
            final Drawable wrappedDrawClose = DrawableCompat.wrap(closeIcon);
            final Drawable wrappedDrawWithdraw = DrawableCompat.wrap(withdrawIcon);
            final Drawable wrappedDrawPay = DrawableCompat.wrap(payIcon);
            final Drawable wrappedDrawBuy = DrawableCompat.wrap(buyIcon);
            final Drawable wrappedDrawSendHere = DrawableCompat.wrap(sendHereIcon);
            final Drawable wrappedDrawFriends = DrawableCompat.wrap(friendsIcon);
            final Drawable wrappedDrawCardSwipe = DrawableCompat.wrap(cardSwipeIcon);
            final Drawable wrappedDrawClip = DrawableCompat.wrap(clipIcon);
            final Drawable wrappedDrawSettings = DrawableCompat.wrap(settingsIcon);
            final Drawable wrappedDrawSendMoney = DrawableCompat.wrap(sendMoneyIcon);
            final Drawable wrappedDrawAuthorisers = DrawableCompat.wrap(authorisersIcon);
            final Drawable wrappedDrawXero = DrawableCompat.wrap(xeroIcon);
            final Drawable wrappedDrawAuthChain = DrawableCompat.wrap(newAuthChainIcon);
            final Drawable wrappedDrawStatement = DrawableCompat.wrap(statementIcon);
            final Drawable wrappedDrawWhoisthis = DrawableCompat.wrap(whoisthisIcon);
            final Drawable wrappedDrawOwnersMandates = DrawableCompat.wrap(ownersMandatesIcon);
            final Drawable wrappedDrawIkhokha = DrawableCompat.wrap(ikhokhaIcon);

            // Change tints of drawables
            if (!currentTask.getFieldName().contains("_red")) {
                // The test is a case-sensitive substring check. "t_documents_red" takes the
                // warning branch and still matches the clip icon below through equalsIgnoreCase.
                // "T_DOCUMENTS_RED" keeps the theme colour here but matches the same icon.
                tileMenuHolder.menuText.setTextColor(editTextFontColor);
                DrawableCompat.setTint(wrappedDrawDashboard, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawWithdraw, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawClose, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawPay, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawBuy, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawSendHere, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawFriends, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawCardSwipe, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawClip, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawSettings, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawSendMoney, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawAuthorisers, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawXero, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawAuthChain, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawStatement, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawWhoisthis, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawOwnersMandates, editTextFontColor);
                DrawableCompat.setTint(wrappedDrawIkhokha, editTextFontColor);
            } else {
                // The warning colour resource replaces the themed colour for both the label and
                // the icons.
                tileMenuHolder.menuText.setTextColor(ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawDashboard, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawWithdraw, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawClose, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawPay, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawBuy, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawSendHere, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawFriends, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawCardSwipe, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawClip, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawSettings, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawSendMoney, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawAuthorisers, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawAuthChain, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawStatement, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawWhoisthis, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawOwnersMandates, ContextCompat.getColor(context, R.color.appWarnings));
                DrawableCompat.setTint(wrappedDrawIkhokha, ContextCompat.getColor(context, R.color.appWarnings));
            }
            // Released only after the colour has been read; the TypedArray must not be used after
            // this point.
            ta.recycle();

            // Set the menu item icon
            tileMenuHolder.menuIcon.setVisibility(View.VISIBLE);
            // Both views are reset first, because a recycled row may still carry the counter state
            // set for an authorise tile.
            tileMenuHolder.authCount.setVisibility(View.GONE);
            // Field names are compared ignoring case, and the first matching branch wins.
            if (currentTask.getFieldName().equalsIgnoreCase("t_dashboard")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawDashboard);
                // Only the dashboard, buy and friends icons get 10-pixel padding on each side.
                tileMenuHolder.menuIcon.setPadding(10, 10, 10, 10);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_pay")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawPay);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_withdraw")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawWithdraw);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_close")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawClose);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_buy")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawBuy);
                tileMenuHolder.menuIcon.setPadding(10, 10, 10, 10);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_transfer")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawSendHere);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_friends")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawFriends);
                tileMenuHolder.menuIcon.setPadding(10, 10, 10, 10);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_card")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawCardSwipe);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_ikhokha")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawIkhokha);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_documents") || currentTask.getFieldName().equalsIgnoreCase("t_documents_red")) {
                // Both the plain name and its "_red" variant map to the same icon; the variant
                // differs only in the colour chosen above.
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawClip);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_settings")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawSettings);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_ownersmandates") || currentTask.getFieldName().equalsIgnoreCase("t_ownersmandates_red")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawOwnersMandates);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_authchain") || currentTask.getFieldName().equalsIgnoreCase("t_authchain_red")) {
                // The authchain names show the authorisers icon.
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawAuthorisers);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_sendmoney")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawSendMoney);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_xerolink")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawXero);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_statement")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawStatement);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_whoisthis") || currentTask.getFieldName().equalsIgnoreCase("t_whoisthis_red")) {
                tileMenuHolder.menuIcon.setImageDrawable(wrappedDrawWhoisthis);
            } else if (currentTask.getFieldName().equalsIgnoreCase("t_authorise")) {
                // The counter replaces the icon only when at least one of the two counts is
                // positive.
                if ((currentTask.getAccount().getTaskCount() <= 0) && (currentTask.getAccount().getTaskCountUser() <= 0)) {
                    tileMenuHolder.authCount.setVisibility(View.GONE);
                    tileMenuHolder.menuIcon.setVisibility(View.VISIBLE);
                } else {
                    tileMenuHolder.menuIcon.setVisibility(View.GONE);
                    tileMenuHolder.authCount.setVisibility(View.VISIBLE);
                    // The user's own count takes precedence. With taskCountUser 2 and taskCount 5,
                    // the amber circle shows "2" in white. With taskCountUser 0 and taskCount 3,
                    // the outlined circle shows "3" in orange.
                    if (currentTask.getAccount().getTaskCountUser() > 0) {
                        tileMenuHolder.authCount.setBackground(ContextCompat.getDrawable(context, R.drawable.txtview_circle_amber));
                        tileMenuHolder.authCount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                        tileMenuHolder.authCount.setText(String.format("%s", currentTask.getAccount().getTaskCountUser()));
                    } else {
                        tileMenuHolder.authCount.setBackground(ContextCompat.getDrawable(context, R.drawable.txtview_circle_outline));
                        tileMenuHolder.authCount.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                        tileMenuHolder.authCount.setText(String.format("%s", currentTask.getAccount().getTaskCount()));
                    }
                }
            }
        }
        return view;
    }

    /**
     * Holds the row's child views, found once when the row is created. Being static, it carries no
     * reference to the adapter.
     */
    static class TileMenuHolder {
        ImageView menuIcon;
        TextView menuTask;
        TextView menuText;
        TextView customerId;
        TextView accountID;
        TextView authCount;

        public TileMenuHolder(View row) {
            // Each id is looked up in the inflated tile layout; an id that is absent from it
            // leaves the field null.
            authCount = row.findViewById(R.id.authCountImage);
            menuIcon = row.findViewById(R.id.menuItemImage);
            menuTask = row.findViewById(R.id.menuTask);
            menuText = row.findViewById(R.id.menuItemText);
            accountID = row.findViewById(R.id.menuAccount);
            customerId = row.findViewById(R.id.menuCustomer);
        }
    }

}
