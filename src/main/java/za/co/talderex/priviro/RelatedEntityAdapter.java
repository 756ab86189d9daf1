/*
 * Binds a list of RelatedEntity records to RecyclerView tiles that show a person's name, role,
 * cell number and picture, each with an edit form that slides open beneath the tile. The
 * constructor picks theme colours from the "theme" preference and tints two drawables held in
 * static fields. Each ViewHolder reads those statics when it is built, so an adapter must be
 * constructed before any of its holders are created. Each holder builds its own country-code
 * spinner from three parallel resource arrays, and onBindViewHolder later selects an entry by
 * looking up the entity's idd in one of those arrays. Long-pressing a tile starts a drag that
 * carries the tile view as local state.
 */
package za.co.talderex.priviro;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.talderex.priviro.types.RelatedEntity;
import za.co.talderex.priviro.types.TypeOfCountry;

public class RelatedEntityAdapter extends RecyclerView.Adapter<RelatedEntityAdapter.ViewHolder> {

        private Context context;
        private List<RelatedEntity> data;
        /**
         * Theme colours resolved once in the constructor; because they are static, each newly
         * constructed adapter overwrites the values that every holder reads.
         */
        private static int formBackground, formIconColorTint, colorToolbarIconTint, subToolbarBackground, colorDropDownArrowTint;
        /**
         * Tile icons tinted in the constructor and handed to every holder, so all tiles display
         * these same two Drawable objects.
         */
        private static Drawable deleteBin, addressBook;
        private static SharedPreferences sharedPreferences;

        RelatedEntityAdapter(Context c, List<RelatedEntity> d) {
                context = c;
                data = d;
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                deleteBin = ContextCompat.getDrawable(context, R.drawable.ic_delete_wc_bin);

                addressBook = ContextCompat.getDrawable(context, R.drawable.ic_person_outline);
                // Any stored theme other than exactly "LIGHT" selects the dark palette, including
                // a missing preference, which defaults to "DARK".
                if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
                        formIconColorTint = ContextCompat.getColor(context, R.color.colorFormImagesLight);
                        colorToolbarIconTint = ContextCompat.getColor(context, R.color.colorToolbarIconsLight);
                        subToolbarBackground = ContextCompat.getColor(context, R.color.colorSubToolbarBackgroundLight);
                        formBackground = ContextCompat.getColor(context, R.color.colorFormBackgroundLight);
                } else {
                        formIconColorTint = ContextCompat.getColor(context, R.color.colorFormImagesDark);
                        colorToolbarIconTint = ContextCompat.getColor(context, R.color.colorToolbarIconsDark);
                        subToolbarBackground = ContextCompat.getColor(context, R.color.colorSubToolbarBackgroundDark);
                        formBackground = ContextCompat.getColor(context, R.color.colorFormBackgroundDark);
                }

                DrawableCompat.wrap(deleteBin);
                DrawableCompat.wrap(addressBook);
                // The bin is tinted with the form background colour and the address-book icon with
                // the toolbar icon colour, both taken from the palette chosen above.
                DrawableCompat.setTint(deleteBin, formBackground);
                DrawableCompat.setTint(addressBook, colorToolbarIconTint);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The parent is passed with attachToRoot false so the layout params resolve
                // against the RecyclerView while attaching the view is left to the RecyclerView.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ownerauthoriserstaff_tile, parent, false);
                return new ViewHolder(view, parent.getContext());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
                RelatedEntity relatedEntity = data.get(position);

                holder.cellnoEdit.setText(relatedEntity.getCellNo());
                // Spinner entries are built in country_idds order in the ViewHolder constructor,
                // so an index into this array is also a spinner position.
                String[] iddCountries = context.getResources().getStringArray(R.array.country_idds);
                // With an empty idd the spinner keeps its current selection: the constructor's
                // default on a new holder, or an earlier binding's choice on a recycled one. An
                // idd missing from the array makes indexOf return -1.
                if(!TextUtils.isEmpty(relatedEntity.getIdd())){holder.cellno_country.setSelection(Arrays.asList(iddCountries).indexOf(relatedEntity.getIdd()));}

                holder.nameEdit.setText(relatedEntity.getName());
                holder.roleEdit.setText(relatedEntity.getRole());
                holder.cellNo.setText(relatedEntity.getCellNo());

                holder.title.setText(relatedEntity.getName());
                holder.role.setText(relatedEntity.getRole());
                // The position and the entity are stored as keyed tags on the title view, so code
                // that holds only that view can recover both.
                holder.title.setTag(R.id.title, position);
                holder.title.setTag(R.id.role, relatedEntity);

                holder.image.setImageURL(context, relatedEntity.getImageId(), relatedEntity.isFace(), true, ContextCompat.getDrawable(context, R.drawable.ic_person_silhouette));

                // A tile counts as filled in once both name and cell number are non-empty. Then
                // delete is shown and the button reads "Edit"; otherwise delete is hidden, with
                // INVISIBLE keeping its space, and the button reads "Activate".
                if(holder.nameEdit.getText().toString().length() > 0 && holder.cellnoEdit.getText().toString().length() > 0){
                        holder.delete.setVisibility(View.VISIBLE);
                        holder.activate.setText("Edit");
                }else{holder.delete.setVisibility(View.INVISIBLE);holder.activate.setText("Activate");}

                // Method reference to onLongClick below, which returns true and so consumes the
                // long press.
                holder.tile.setOnLongClickListener(this::onLongClick);
                holder.launchAddressBook.setImageDrawable(addressBook);

                // Asks for a contact phone number. The cast requires the adapter's context to be
                // an Activity, which receives the pick in onActivityResult under request code
                // 54329. If no app can handle the pick, the click does nothing.
                holder.launchAddressBook.setOnClickListener(v -> {
                        Intent contactIntent = new Intent(Intent.ACTION_PICK);
                        contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        // Verify that the intent will resolve to an activity
                        if (contactIntent.resolveActivity(context.getPackageManager()) != null) ((Activity)context).startActivityForResult(contactIntent, 54329);
                });
        }

        @Override
        public int getItemCount() {
                return data.size();
        }

        /**
         * Starts a drag with empty plain-text clip data and passes the dragged view as local
         * state, which a drop listener can read from DragEvent.getLocalState(). The flags value 0
         * requests no special drag options.
         */
        public boolean onLongClick(View view) {
                ClipData dragData = ClipData.newPlainText("", "");
                View.DragShadowBuilder myShadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(dragData, myShadowBuilder, view, 0);

                return true;
        }

        /**
         * Looks up the tile's views once, gives the delete button the shared bin icon, fills the
         * country spinner, starts the edit rollup collapsed, and wires the activate button to
         * toggle that rollup.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                LinearLayout tile;
                RelativeLayout mainLayout;
                TileImageView image;
                TextView title, cellNo, role;
                RelativeLayout rollup;
                ImageView launchAddressBook;
                Spinner cellno_country;
                EditText cellnoEdit, nameEdit, roleEdit;
                Button activate;
                ImageView delete;
                FrameLayout imageMask;
                private Context context;

                ViewHolder(View itemView, Context cnt) {
                        super(itemView);
                        context = cnt;
                        tile = itemView.findViewById(R.id.support_staff_owner);
                        mainLayout = itemView.findViewById(R.id.mainLayout);
                        image = itemView.findViewById(R.id.tile_image);
                        title = itemView.findViewById(R.id.title);
                        cellNo = itemView.findViewById(R.id.cellno);
                        role = itemView.findViewById(R.id.role);
                        rollup = itemView.findViewById(R.id.form_rollup);
                        launchAddressBook = itemView.findViewById(R.id.cellno_select);
                        cellno_country = itemView.findViewById(R.id.cellno_country_edit);
                        cellnoEdit = itemView.findViewById(R.id.cellno_edit);
                        nameEdit = itemView.findViewById(R.id.name_edit);
                        roleEdit = itemView.findViewById(R.id.role_edit);
                        activate = itemView.findViewById(R.id.activate);
                        delete = itemView.findViewById(R.id.delete);
                        imageMask = itemView.findViewById(R.id.tile_imagemask);

                        delete.setImageDrawable(deleteBin);
                        // countries, country_flags and country_idds are read by the same index, so
                        // idds and flags need at least as many entries as countries, in matching
                        // order. Every idd entry must parse as an integer, or Integer.valueOf
                        // throws.
                        String[] countries = context.getResources().getStringArray(R.array.countries);
                        TypedArray flags = context.getResources().obtainTypedArray(R.array.country_flags);
                        String[] idds = context.getResources().getStringArray(R.array.country_idds);
                        List<TypeOfCountry> countryList = new ArrayList<>();
                        int defaultCountryPosition = 0;
                        for (int i = 0; i < countries.length; i++) {
                                TypeOfCountry country = new TypeOfCountry();

                                country.setCountryText(countries[i]);
                                country.setFlagResourceID(flags.getResourceId(i, 0));
                                country.setIdd(Integer.valueOf(idds[i]));

                                countryList.add(country);
                                // Keeps the last index whose idd equals 27; if no entry matches,
                                // position 0 stays the default.
                                if (country.getIdd() == 27) defaultCountryPosition = i;
                        }
                        CountryFlagOnlyAdapter adapter = new CountryFlagOnlyAdapter(context, R.layout.layout_country_spinner, countryList);
                        cellno_country.setAdapter(adapter);
                        cellno_country.setSelection(defaultCountryPosition);
                        cellno_country.setPopupBackgroundResource(R.drawable.spinner_popup_background);

                        // Height is forced to 0 so the form starts hidden, and the activate
                        // handler treats a zero height as the collapsed state.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rollup.getLayoutParams();
                        params.height = 0;
                        rollup.setLayoutParams(params);

                        activate.setOnClickListener((v) -> {
                                // Expands the form by animating its height from 0 to the image
                                // mask's height over 250 ms; the rollup height is 0 in this
                                // branch, so the subtraction removes nothing. For example, a 240
                                // px mask grows the form from 0 to 240 px, and each frame writes
                                // the value into its layout params and requests a layout.
                                if (rollup.getHeight() == 0) {
                                        ValueAnimator animator = ValueAnimator.ofInt(0, imageMask.getHeight() - rollup.getHeight()).setDuration(250);
                                        animator.addUpdateListener((animation) -> {
                                                Integer value = (Integer) animation.getAnimatedValue();
                                                rollup.getLayoutParams().height = value;
                                                rollup.requestLayout();
                                        });
                                        AnimatorSet set = new AnimatorSet();
                                        set.play(animator);
                                        set.setInterpolator(new AccelerateDecelerateInterpolator());
                                        set.start();
                                        activate.setText("Update");
                                        cellnoEdit.requestFocus();
                                } else {
                                        // Every animated value is 0, so the first frame sets the
                                        // height to 0 and the form closes without a gradual
                                        // shrink.
                                        ValueAnimator animator = ValueAnimator.ofInt(0, 0).setDuration(250);
                                        animator.addUpdateListener((animation) -> {
                                                Integer value = (Integer) animation.getAnimatedValue();
                                                rollup.getLayoutParams().height = value;
                                                rollup.requestLayout();
                                        });
                                        AnimatorSet set = new AnimatorSet();
                                        set.play(animator);
                                        set.setInterpolator(new AccelerateDecelerateInterpolator());
                                        set.start();
                                        activate.setText("Edit");
                                }
                        });

                }

                @Override
                public void onClick(View v) {
                }
        }
}
