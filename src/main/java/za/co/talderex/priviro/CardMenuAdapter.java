/*
 * Builds the card-menu tiles for an adapter view, one per ZCardMenu entry, each showing the
 * entry's label and an icon picked by its field name. getView inflates a tile or reuses a recycled
 * one through the ItemHolder kept in its tag. It then reads a tint colour from the light or dark
 * style chosen by the saved "theme" preference, tints the icons, and sets the row's text and icon.
 * The list passed to the constructor is the one getCount and getView read, so changes the caller
 * makes to it change what is shown.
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

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.util.List;

import za.co.talderex.priviro.types.ZCardMenu;

public class CardMenuAdapter extends ArrayAdapter<ZCardMenu> {
  /**
   * The same list handed to super; getCount and getView index into it directly.
   */
  private List<ZCardMenu> menuItems;
  private Context context;
  private int resource;
  /**
   * The context's default preferences, read on every getView call for the "theme" key.
   */
  private SharedPreferences sharedPreferences;

  public CardMenuAdapter(Context context, int resource,
                         List<ZCardMenu> objects) {
    super(context, resource, objects);
    this.context       = context;
    this.menuItems     = objects;
    this.resource      = resource;
    this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }
  @Override
  public int getCount() {
    return menuItems.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ItemHolder holder;

    // Inflating only when no recycled view is given keeps view lookups to once per tile, because
    // the holder travels with the view in its tag.
    if (convertView == null) {
      // Always inflates tile_menu_layout; the resource given to the constructor is not used here.
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_menu_layout, parent, false);

      holder = new ItemHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ItemHolder) convertView.getTag();
    }

    TypedArray a;

    // A one-element attribute array, so index 0 in the TypedArray below is editTextFontColor.
    final int[] attrs = new int[] { R.attr.editTextFontColor };
    // Only the exact value "LIGHT" selects the light style; a missing key defaults to "DARK", and
    // any other value also falls through to the dark style.
    if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
      a = parent.getContext().obtainStyledAttributes(R.style.AppTheme_Light, attrs);
    } else {
      a = parent.getContext().obtainStyledAttributes(R.style.AppTheme_Dark, attrs);
    }
    // If the chosen style does not define the attribute, the dark edit-text label colour is used
    // instead.
    int mFontColor = a.getColor(0, ContextCompat.getColor(parent.getContext(), R.color.color_edittext_label_dark));
    // The colour must be read before recycle returns the TypedArray to the system.
    a.recycle();

    // All seven icons are fetched and tinted on every call, though a row shows at most one of
    // them.
    Drawable settings =  ContextCompat.getDrawable(context, R.drawable.ic_gear_settings);
    Drawable locked = ContextCompat.getDrawable(context, R.drawable.ic_lock_closed);
    Drawable unlocked = ContextCompat.getDrawable(context, R.drawable.ic_lock_open);
    Drawable details = ContextCompat.getDrawable(context, R.drawable.ic_details);
    Drawable activate = ContextCompat.getDrawable(context, R.drawable.ic_activate);
    Drawable orderCard = ContextCompat.getDrawable(context, R.drawable.ic_order_card);
    Drawable cancelCard = ContextCompat.getDrawable(context, R.drawable.ic_cancel_card);


    DrawableCompat.wrap(settings);
    DrawableCompat.wrap(locked);
    DrawableCompat.wrap(unlocked);
    DrawableCompat.wrap(details);
    DrawableCompat.wrap(activate);
    DrawableCompat.wrap(orderCard);
    DrawableCompat.wrap(cancelCard);

    // Every icon gets the same tint, the theme's edit-text font colour resolved above.
    DrawableCompat.setTint(settings, mFontColor);
    DrawableCompat.setTint(locked, mFontColor);
    DrawableCompat.setTint(unlocked, mFontColor);
    DrawableCompat.setTint(details, mFontColor);
    DrawableCompat.setTint(activate, mFontColor);
    DrawableCompat.setTint(orderCard, mFontColor);
    DrawableCompat.setTint(cancelCard, mFontColor);

    // The guard keeps menuItems.get from running when the list is empty.
    if (this.getCount() > 0) {
      ZCardMenu item = menuItems.get(position);
      holder.menuText.setText(item.getMenuItem());

      // Field names match case-insensitively, so "C_LOCK" and "c_lock" pick the same icon; a name
      // that matches no branch sets no icon or padding.
      if (item.getFieldName().equalsIgnoreCase("c_settings"))
      {
        holder.menuIcon.setImageDrawable(settings);
        holder.menuIcon.setPadding(10,10,10,10);
      } else if (item.getFieldName().equalsIgnoreCase("c_lock"))
      {
        holder.menuIcon.setImageDrawable(locked);
        holder.menuIcon.setPadding(10,10,10,10);
      } else if (item.getFieldName().equalsIgnoreCase("c_unlock"))
      {
        holder.menuIcon.setImageDrawable(unlocked);
        holder.menuIcon.setPadding(10,10,10,10);
      } else if (item.getFieldName().equalsIgnoreCase("c_details"))
      {
        holder.menuIcon.setImageDrawable(details);
        holder.menuIcon.setPadding(10,10,10,10);
      } else if (item.getFieldName().equalsIgnoreCase("c_activate"))
      {
        holder.menuIcon.setImageDrawable(activate);
        holder.menuIcon.setPadding(10,10,10,10);
      } else if (item.getFieldName().equalsIgnoreCase("c_order") || item.getFieldName().equalsIgnoreCase("c_replace"))
      {
        holder.menuIcon.setImageDrawable(orderCard);
        holder.menuIcon.setPadding(10,10,10,10);
      } else if (item.getFieldName().equalsIgnoreCase("c_cancel"))
      {
        holder.menuIcon.setImageDrawable(cancelCard);
        // The cancel icon is the only one given 12 pixels of padding on each side; the others get
        // 10.
        holder.menuIcon.setPadding(12,12,12,12);
      }
    }

    return convertView;
  }

  /**
   * Caches a tile's child views so a recycled tile needs no new lookups.
   */
  private static class ItemHolder {
    TextView menuText;
    ImageView menuIcon;
    TextView menuCount;

    ItemHolder(View v) {
      menuCount = (TextView) v.findViewById(R.id.authCountImage);
      menuText = (TextView) v.findViewById(R.id.menuItemText);
      menuIcon = (ImageView) v.findViewById(R.id.menuItemImage);
    }
  }
}
