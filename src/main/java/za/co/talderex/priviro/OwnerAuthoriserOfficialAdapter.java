/*
 * Turns a list of owner, official and authoriser entries into rows for an ArrayAdapter-backed
 * list. getView reuses an inflated row by keeping an OwnerHolder as the view's tag. It then fills
 * in the name and roles, an image, and a detail line that depends on whether the entry is a
 * natural person. It also shows an authoriser badge when the roles text contains the authoriser
 * role. The context must be an Activity, because the layout inflater is taken from it.
 */
package za.co.talderex.priviro;

import android.app.Activity;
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

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.List;

import za.co.talderex.priviro.types.TypeOfOwnerOfficialAuthoriser;
import za.co.torbeto.phoenix.common.global.business.enums.Fudiciaries;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;

public class OwnerAuthoriserOfficialAdapter extends ArrayAdapter<TypeOfOwnerOfficialAuthoriser> {
    private int resource;
    private Context context;
    private List<TypeOfOwnerOfficialAuthoriser> data;
    private SharedPreferences preferences;

    public OwnerAuthoriserOfficialAdapter(Context context, int layoutResource, List<TypeOfOwnerOfficialAuthoriser> holderList) {
        super(context, layoutResource, holderList);
        resource = layoutResource;
        this.context = context;
        data = holderList;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OwnerHolder holder = null;
        if (convertView == null) {
            // This cast throws ClassCastException if the adapter was built with a context that is
            // not an Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent, false);
            holder = new OwnerAuthoriserOfficialAdapter.OwnerHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OwnerAuthoriserOfficialAdapter.OwnerHolder) convertView.getTag();
        }
        TypeOfOwnerOfficialAuthoriser item = data.get(position);


        holder.title.setText(item.getPreferredName());
        holder.subTitle.setText(item.getRoles());
        Drawable person = ContextCompat.getDrawable(context, R.drawable.ic_person_silhouette);
        Drawable business = ContextCompat.getDrawable(context, R.drawable.ic_business);
        int color;
        // The default is "DARK", so a missing key or any value other than exactly "LIGHT" picks
        // the dark icon colour.
        if(preferences.getString("theme", "DARK").equals("LIGHT")) {
            color = ContextCompat.getColor(context, R.color.colorToolbarIconsLight);
        } else {
            color = ContextCompat.getColor(context, R.color.colorToolbarIconsDark);
        }

        DrawableCompat.wrap(person);
        DrawableCompat.wrap(business);

        DrawableCompat.setTint(person, color);
        DrawableCompat.setTint(business, color);

        Log.e("OWNAUTH", "FUDICIARY: " + item.getFudiciaryType());
        // equals is called on the fiduciary type, so it must be non-null. Natural persons get a
        // photo or a silhouette. Every other type gets the business icon and its ID or passport
        // number.
        if (item.getFudiciaryType().equals(Fudiciaries.NATURALPERSON.getText())) {

            // The comparison ignores case, so "defaultPerson" and "DEFAULTPERSON" both select the
            // bundled silhouette instead of loading a remote image.
            if(item.getImage().getImageId().equalsIgnoreCase("defaultperson")) {
                holder.image.setImageDrawable(person);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setImageURL(context, item.getImage().getImageId(), item.getImage().isFace(), true, null);
            }

            // Residents show their phone number. Foreigners show their date of birth in the "dd
            // MMM-yyyy" pattern with the default locale, for example "05 Mar-1990".
            if(!item.isForeigner()) {

                holder.phone.setText(item.getPhoneNumber());

            } else {
                holder.phone.setText(String.format("%s", new SimpleDateFormat("dd MMM-yyyy").format(item.getDateOfBirth())));
            }
        } else {
            holder.image.setImageDrawable(business);
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.phone.setText(item.getIdOrPassportNumber());
        }

        Drawable authoriser = ContextCompat.getDrawable(context, R.drawable.menu_transactions_authorise);
        DrawableCompat.wrap(authoriser);
        DrawableCompat.setTint(authoriser, ContextCompat.getColor(context, R.color.colorPrimaryDarkText));
        holder.authoriser.setImageDrawable(authoriser);
        // This is a substring test, so any roles string that contains the authoriser text matches.
        // INVISIBLE keeps the badge's space in the layout, so rows without it stay aligned.
        if (item.getRoles().contains(OwnerRoleType.A_AUTHORISER.getText()) ) {
            holder.authoriser.setVisibility(View.VISIBLE);
        } else {
            holder.authoriser.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }
    /**
     * Caches the row's child views once per inflated row, so recycled rows skip repeated
     * findViewById lookups.
     */
    private class OwnerHolder {
        private TileImageView image;
        private TextView title;
        private TextView phone;
        private TextView subTitle;
        private ImageView authoriser;

        OwnerHolder(View view) {
            image = (TileImageView) view.findViewById(R.id._image);
            title = (TextView) view.findViewById(R.id.title);
            phone = (TextView) view.findViewById(R.id.phone);

            subTitle = (TextView) view.findViewById(R.id.subtitle);
            authoriser = (ImageView) view.findViewById(R.id.auth_image);
        }
    }
}
