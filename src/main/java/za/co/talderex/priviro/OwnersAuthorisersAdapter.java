/*
 * Shows owners, officials and authorisers in a RecyclerView, together with their roles and
 * document-capture status. onBindViewHolder sorts each entry into one of three kinds. Placeholder
 * prompts are entries whose preferred name starts with "who owns ", "directors of " or "members of
 * ". Then come entries with a remote photo, and entries shown with a person or business icon. It
 * then fills in a detail line, the authoriser badge and a red alert for status problems.
 * ViewHolder.bind attaches the item to the caller's click and long-click listener. Each bound
 * holder is marked non-recyclable, and each bind writes the row's current position back onto the
 * owner object.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.enums.Fudiciaries;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;

public class OwnersAuthorisersAdapter extends RecyclerView.Adapter<OwnersAuthorisersAdapter.ViewHolder> {
    private Context context;
    private List<TypeOfOwnerRoleAndStatus> owners;
    private OnOwnerItemClickListener onOwnerItemClickListener;
    /**
     * Static, so it is shared by every instance of this adapter. Each new ViewHolder overwrites it
     * in its constructor.
     */
    private static int selectedItem;
    private boolean banner;
    private Activity parent;
    /**
     * These are reloaded every time a holder is created, so the fields always hold the animations
     * from the most recent onCreateViewHolder call.
     */
    private Animation fab_open, fab_close, fab_rotateForward, fab_rotateBackward;


    public OwnersAuthorisersAdapter(Context context, List<TypeOfOwnerRoleAndStatus> owners, OnOwnerItemClickListener onOwnerItemClickListener) {
        this.context = context;
        this.owners = owners;
        // parent is set only for these two activity types. For any other context it stays null.
        if(context instanceof OwnersMandatesStaffActivity) {
            this.parent = (OwnersMandatesStaffActivity) context;
        } else if( context instanceof AddBusinessAccountActivity){
            this.parent = (AddBusinessAccountActivity) context;
        }

        this.onOwnerItemClickListener = onOwnerItemClickListener;
    }

    /*
    Callbacks for clicks and long clicks on an owner item
     */
    public interface OnOwnerItemClickListener {
        void onItemClicked(TypeOfOwnerRoleAndStatus owner, View v);
        void onItemLongClick(TypeOfOwnerRoleAndStatus owner, View v);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.e("ADAPTER", "Inside onCreateViewHolder");
        // viewType is ignored, so every row uses this one layout. attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ownersofficialsauthorisers_item, viewGroup, false);
        fab_open = AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.fab_close);
        fab_rotateForward = AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.rotate_forward);
        fab_rotateBackward = AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.rotate_backward);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        Log.e("ADAPTER", "Inside onBindViewHolder");
        // Reads the holder's adapter position rather than the position argument. It also stores
        // that position on the owner, so the item carries its current row index into the click
        // callbacks.
        TypeOfOwnerRoleAndStatus owner = owners.get(viewHolder.getAdapterPosition());
        owner.setPosition(viewHolder.getAdapterPosition());
        Drawable person = ContextCompat.getDrawable(context, R.drawable.ic_person_silhouette);
        Drawable business = ContextCompat.getDrawable(context, R.drawable.ic_business);
        Drawable plus = ContextCompat.getDrawable(context, R.drawable.ic_plus);

        int dark, light, transparent, red;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both branches give the same light, transparent and red values. Only the dark tint, used
        // for the icons and the prompt-row background, depends on the theme.
        if(preferences.getString("theme", "DARK").equals("LIGHT")) {
             dark = ContextCompat.getColor(context, R.color.colorToolbarBackgroundLight);
             light = ContextCompat.getColor(context, R.color.colorWhiteHalf);
             transparent = ContextCompat.getColor(context, android.R.color.transparent);
             red = ContextCompat.getColor(context, android.R.color.holo_red_dark);
        } else {
             dark = ContextCompat.getColor(context, R.color.colorToolbarBackgroundDark);
             light = ContextCompat.getColor(context, R.color.colorWhiteHalf);
             transparent = ContextCompat.getColor(context, android.R.color.transparent);
             red = ContextCompat.getColor(context, android.R.color.holo_red_dark);
        }
        Typeface robotobold = Typeface.create(ResourcesCompat.getFont(context, R.font.roboto_bold), Typeface.BOLD);
        Typeface robotoregular = Typeface.create(ResourcesCompat.getFont(context, R.font.roboto_regular), Typeface.NORMAL);

        DrawableCompat.wrap(person);
        DrawableCompat.wrap(business);
        DrawableCompat.wrap(plus);

        DrawableCompat.setTint(person, dark);
        DrawableCompat.setTint(business, dark);
        DrawableCompat.setTint(plus, light);

        viewHolder.image.clearImage();

        // Prompt rows show a shrunken plus icon on a dark card, hide the roles line, and let the
        // regular-weight text wrap to two lines. A null preferred name skips this branch.
        if(owner.getPreferredName() != null && (owner.getPreferredName().startsWith("who owns ") || owner.getPreferredName().startsWith("directors of ") || owner.getPreferredName().startsWith("members of ")) ) {
            viewHolder.image.setImageDrawable(plus);
            viewHolder.ownerCard.setBackgroundColor(dark);
            viewHolder.image.setScaleX(0.7f);
            viewHolder.image.setScaleY(0.7f);
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.roles.setVisibility(View.GONE);
            viewHolder.owner.setTypeface(robotoregular);
            viewHolder.owner.setMaxLines(2);

        } else {
            // A remote image is loaded only when the image id is non-empty, is not one of the two
            // default ids (matched case-sensitively here), and the owner is not a fiduciary.
            // getImage() must therefore be non-null.
            if (!owner.getImage().getImageId().isEmpty() && !owner.getImage().getImageId().equals("defaultPerson") && !owner.getImage().getImageId().equals("defaultBusiness") && !owner.isFudiciary()) {
                Log.i("ADAPTER", "From adapter: " + owner.getImage().getImageId() + ": " + owner.getName());
                viewHolder.image.setImageURL(context, owner.getImage().getImageId(), owner.getImage().isFace(), true, null);
                viewHolder.ownerCard.setBackgroundColor(transparent);
                viewHolder.roles.setVisibility(View.VISIBLE);
                viewHolder.owner.setTypeface(robotobold);
                viewHolder.owner.setMaxLines(1);

            } else {
                // Uses the silhouette when the fiduciary type is a natural person, or when a
                // non-fiduciary has the "defaultPerson" id. Everything else falls to the business
                // icon, for example a non-fiduciary with an empty or "defaultBusiness" id, or any
                // other fiduciary type.
                if ((owner.getFudiciaryType() != null && owner.getFudiciaryType().equals(Fudiciaries.NATURALPERSON.getText())) || (!owner.isFudiciary() && owner.getImage().getImageId().equals("defaultPerson"))) {
                    viewHolder.image.setImageDrawable(person);
                    viewHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    viewHolder.ownerCard.setBackgroundColor(transparent);
                    viewHolder.roles.setVisibility(View.VISIBLE);
                    viewHolder.owner.setTypeface(robotobold);
                    viewHolder.owner.setMaxLines(1);

                } else {
                    viewHolder.image.setImageDrawable(business);
                    viewHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    viewHolder.ownerCard.setBackgroundColor(transparent);
                    viewHolder.roles.setVisibility(View.VISIBLE);
                    viewHolder.owner.setTypeface(robotobold);
                    viewHolder.owner.setMaxLines(1);
                }
            }
        }




        // Only South African non-fiduciaries with a phone number get the grouped phone format.
        // getNationality() must be non-null, because equals is called on it.
        if (owner.getNationality().equals("South Africa") && !owner.isFudiciary() && Objects.nonNull(owner.getPhoneNumber())) {
            StringBuilder phone = new StringBuilder(owner.getPhoneNumber());
            // The second insert uses the length after the first. For example, "0821234567" becomes
            // "082123 4567" after inserting at 6, then "082 123 4567" after inserting at 11 - 8 =
            // 3. Numbers shorter than 7 characters make an insert index negative and throw.
            phone.insert(phone.length() - 4, " ").insert(phone.length() - 8, " ");
            viewHolder.phone.setText(phone);
        } else if (owner.isFudiciary()) {
            viewHolder.phone.setText(owner.getIdOrPassportNumber());
        }else if (owner.getDateOfBirth() != null) {
            viewHolder.phone.setText(String.format("%s", new SimpleDateFormat("dd MMM-yyyy").format(owner.getDateOfBirth())));
        } else {
            viewHolder.phone.setText("");
        }
        viewHolder.owner.setText(owner.getPreferredName());
        // Only when the text has no comma-space anywhere is a space added after every comma, so
        // "Director,Authoriser" becomes "Director, Authoriser". A string that already contains ",
        // " is left exactly as it is.
        if(!owner.getRoles().contains(", ")) {
            viewHolder.roles.setText(owner.getRoles().replace(",", ", "));
        } else {
            viewHolder.roles.setText(owner.getRoles());
        }

        viewHolder.roles.requestFocus();

        Drawable authoriser = ContextCompat.getDrawable(context, R.drawable.menu_transactions_authorise);
        DrawableCompat.wrap(authoriser);
        DrawableCompat.setTint(authoriser, ContextCompat.getColor(context, R.color.colorPrimaryDarkText));
        viewHolder.authoriser.setImageDrawable(authoriser);
        // This is a substring match on the roles text. INVISIBLE keeps the badge's space so the
        // columns stay aligned.
        if (owner.getRoles().contains(OwnerRoleType.A_AUTHORISER.getText()) ) {
            viewHolder.authoriser.setVisibility(View.VISIBLE);
        } else {
            viewHolder.authoriser.setVisibility(View.INVISIBLE);
        }

        // getStatus() must be non-null. Both problem statuses turn the name and roles red and show
        // their own message. getUpdateOrAdd() is only read here, so it must be non-null whenever
        // the status is one of these two.
        if(owner.getStatus().equals("NOT_ON_DOCUMENT") || owner.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE")) {
            viewHolder.alert.setVisibility(View.VISIBLE);
            viewHolder.owner.setTextColor(red);
            viewHolder.roles.setTextColor(red);
            if(owner.getStatus().equals("NOT_ON_DOCUMENT")) {
                viewHolder.alert.setText(context.getResources().getText(R.string.business_owner_error_NOT_ON_DOCUMENT));
            } else if(owner.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE")) {
                viewHolder.alert.setText(context.getResources().getText(R.string.business_owner_error_ON_DOCUMENT_NOT_CAPTURE));
            }
            // A pending delete replaces the roles text with a bold red notice, overriding the
            // roles set above.
            if(owner.getUpdateOrAdd().equals("Delete")) {
                viewHolder.roles.setText("Delete on update!");
                viewHolder.roles.setTypeface(robotobold);
                viewHolder.roles.setTextColor(red);
            }
        } else {
            viewHolder.alert.setVisibility(View.GONE);
        }
        viewHolder.bind( owner, onOwnerItemClickListener);
        // Because the holder is never reused, each bind starts from a freshly inflated row, and no
        // styling can carry over from another owner.
        viewHolder.setIsRecyclable(false);
    }



    @Override
    public int getItemCount() {
        return owners.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * This field holds the same view as RecyclerView.ViewHolder's public itemView field, which
         * it hides.
         */
        private View itemView;
        private TileImageView image;
        private TextView owner;
        private TextView phone;
        private TextView alert;
        private TextView roles;
        private ImageView authoriser;
        private  RelativeLayout ownerCard;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = (TileImageView) itemView.findViewById(R.id._image);
            ownerCard = (RelativeLayout) itemView.findViewById(R.id.owner_card);
            owner = (TextView) itemView.findViewById(R.id.title);
            phone = (TextView) itemView.findViewById(R.id.phone);
            alert = (TextView) itemView.findViewById(R.id.owner_alert);
            roles = (TextView) itemView.findViewById(R.id.subtitle);
            authoriser = (ImageView) itemView.findViewById(R.id.auth_image);
            // At construction the holder is not yet bound to any position, so this stores
            // RecyclerView.NO_POSITION (-1).
            selectedItem = getAdapterPosition();

        }

        /*
        Binds the listeners for the view
         */
        void bind(final TypeOfOwnerRoleAndStatus owner,final OnOwnerItemClickListener listener) {

            // Each listener captures the owner from this bind. The listener passed to the adapter
            // must be non-null, or a click throws NullPointerException.
            itemView.setOnClickListener(view -> {
                listener.onItemClicked(owner, view);
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(owner, view);
                    // Returning true consumes the long press, so a normal click is not fired after
                    // it.
                    return true;
                }
            });
            // Tags the row with its owner, so code holding only the view can read back which owner
            // it shows.
            itemView.setTag(owner);
        }

    }

}
