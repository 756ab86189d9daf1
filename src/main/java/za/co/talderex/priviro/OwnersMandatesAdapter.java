package za.co.talderex.priviro;

import static java.util.Objects.nonNull;

import android.app.Activity;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.business.enums.Fudiciaries;

/**
 * Lists the owners and staff of a business in a RecyclerView, one tile per owner. Each tile shows
 * the owner's picture or icon, name and roles, and a warning line.
 */
public class OwnersMandatesAdapter extends RecyclerView.Adapter<OwnersMandatesAdapter.ViewHolder> {

    private Context context;
    private List<TypeOfOwnerRoleAndStatus> owners;
    private Activity parent;
    private OnOwnerItemClickListener onOwnerItemClickListener;
    private static int selectedItem;
    private Animation fab_open, fab_close, fab_rotateForward, fab_rotateBackward;
    private boolean banner;


    /**
     * parent is set only when the context is one of the two listed activities; otherwise it stays
     * null.
     */
    public OwnersMandatesAdapter(Context context, List<TypeOfOwnerRoleAndStatus> owners, OnOwnerItemClickListener onOwnerItemClickListener) {

        this.context = context;
        this.owners = owners;

        if (context instanceof OwnersMandatesStaffActivity) {
            this.parent = (OwnersMandatesStaffActivity) context;
        } else if (context instanceof AddBusinessAccountActivity) {
            this.parent = (AddBusinessAccountActivity) context;
        }

        this.onOwnerItemClickListener = onOwnerItemClickListener;

    }


    /**
     * Caches the tile's sub-views so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        private TextView rolewarn;

        public TextView getRolewarn() {
            return rolewarn;
        }
        private TileImageView image;
        private TextView owner, roles;
        private RelativeLayout ownerCard;
        private View itemView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = (TileImageView) itemView.findViewById(R.id.tile_image);
            owner = (TextView) itemView.findViewById(R.id.tile_title);
            roles = (TextView) itemView.findViewById(R.id.tile_subtitle);
            ownerCard = (RelativeLayout) itemView.findViewById(R.id.owner_card);
            rolewarn = (TextView) itemView.findViewById(R.id.tap_warn);
            OwnersMandatesAdapter.selectedItem = getBindingAdapterPosition();
        }

        void bind(final TypeOfOwnerRoleAndStatus owner, final OnOwnerItemClickListener listener) {
            itemView.setOnClickListener(v -> listener.onItemClicked(owner, v));
            // Returning false leaves the long press unconsumed, so Android also delivers a normal
            // click on release and onItemClicked follows onItemLongClick.
            itemView.setOnLongClickListener(v -> {
                listener.onItemLongClick(owner, v);
                return false;
            });
            // The tag lets code holding only the view get back to its owner.
            itemView.setTag(owner);
        }
    }


    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(ViewHolder, int)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @NonNull
    @Override
    public OwnersMandatesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ViewHolder holder = null;

        Log.e("ADAPTER", "Inside onCreateViewHolder");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_owners_and_staff, parent, false);
        // Loaded again for every new holder, so the fields keep the last set loaded.
        fab_open = AnimationUtils.loadAnimation(parent.getContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(parent.getContext(), R.anim.fab_close);
        fab_rotateForward = AnimationUtils.loadAnimation(parent.getContext(), R.anim.rotate_forward);
        fab_rotateBackward = AnimationUtils.loadAnimation(parent.getContext(), R.anim.rotate_backward);

        holder = new OwnersMandatesAdapter.ViewHolder(view);

        return holder;
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()}. which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(@NonNull OwnersMandatesAdapter.ViewHolder holder, int position) {
        Log.e("ADAPTER", "Inside onBindViewHolder");
        // The row index is stored on the item itself so code holding only the item can find its
        // row.
        TypeOfOwnerRoleAndStatus owner = owners.get(holder.getAdapterPosition());
        owner.setPosition(holder.getAdapterPosition());
        Drawable person = ContextCompat.getDrawable(this.context, R.drawable.ic_person_silhouette);
        Drawable business = ContextCompat.getDrawable(this.context, R.drawable.ic_business);
        Drawable plus = ContextCompat.getDrawable(this.context, R.drawable.ic_plus);
        int colorIcon, colorPlus, colorBackgroundImage, colorRed;
        // Any theme value other than "LIGHT", including a missing one, takes the dark colours.
        // Only the icon colour differs between the two themes.
        if (PreferenceManager.getDefaultSharedPreferences(this.context).getString("theme", "DARK").equals("LIGHT")) {
            colorIcon = ContextCompat.getColor(this.context, R.color.colorToolbarBackgroundLight);
            colorPlus = ContextCompat.getColor(this.context, R.color.colorWhiteHalf);
            colorBackgroundImage = ContextCompat.getColor(this.context, android.R.color.transparent);
            colorRed = ContextCompat.getColor(this.context, android.R.color.holo_red_dark);
        } else {
            colorIcon = ContextCompat.getColor(this.context, R.color.colorToolbarBackgroundDark);
            colorPlus = ContextCompat.getColor(this.context, R.color.colorWhiteHalf);
            colorBackgroundImage = ContextCompat.getColor(this.context, android.R.color.transparent);
            colorRed = ContextCompat.getColor(this.context, android.R.color.holo_red_dark);
        }
        Typeface tfBold = Typeface.create(ResourcesCompat.getFont(this.context, R.font.roboto_bold), Typeface.BOLD);
        Typeface tfRegular = Typeface.create(ResourcesCompat.getFont(this.context, R.font.roboto_regular), Typeface.NORMAL);
        // Starts true and is cleared by the loop below once any owner has a qualifying role.
        AtomicBoolean showRoleWarn = new AtomicBoolean(true);

        DrawableCompat.wrap(person);
        DrawableCompat.wrap(business);
        DrawableCompat.wrap(plus);
        DrawableCompat.setTint(person, colorIcon);
        DrawableCompat.setTint(business, colorIcon);
        DrawableCompat.setTint(plus, colorPlus);

        holder.image.clearImage();
        // Rows whose preferred name starts with one of these prefixes are prompts rather than
        // owners. They get a shrunk plus icon on a filled card, with no roles line, no warning,
        // and up to two lines of regular text.
        if (owner.getPreferredName() != null && (owner.getPreferredName().startsWith("who owns ") || owner.getPreferredName().startsWith("directors of ") || owner.getPreferredName().startsWith("members of "))) {
            holder.image.setImageDrawable(plus);
            holder.ownerCard.setBackgroundColor(colorIcon);
            holder.image.setScaleX(0.7F);
            holder.image.setScaleY(0.7F);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.roles.setVisibility(View.GONE);
            holder.owner.setTypeface(tfRegular);
            holder.owner.setMaxLines(2);
            holder.rolewarn.setVisibility(View.GONE);
        } else if (owner.getImage() != null && !owner.getImage().getImageId().isEmpty() && !owner.getImage().getImageId().equals("defaultPerson") && !owner.getImage().getImageId().equals("defaultBusiness") && !owner.isFudiciary()) {
            Log.i("ADAPTER", "From adapter: " + owner.getImage().getImageId() + ": " + owner.getName());
            holder.image.setImageURL(context, owner.getImage().getImageId(), owner.getImage().isFace(), true, null);
            holder.ownerCard.setBackgroundColor(colorBackgroundImage);
            holder.roles.setVisibility(View.VISIBLE);
            holder.owner.setTypeface(tfBold);
            holder.owner.setMaxLines(1);
            holder.rolewarn.setVisibility(View.VISIBLE);


        } else if (owner.getFudiciaryType() != null && owner.getFudiciaryType().equals(Fudiciaries.NATURALPERSON.getText()) ||  (!owner.isFudiciary() && owner.getImage() != null && owner.getImage().getImageId().equals("defaultPerson"))){
            holder.image.setImageDrawable(person);
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.ownerCard.setBackgroundColor(colorBackgroundImage);
            holder.roles.setVisibility(View.VISIBLE);
            holder.owner.setTypeface(tfBold);
            holder.owner.setMaxLines(1);
        } else {
            holder.image.setImageDrawable(business);
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.ownerCard.setBackgroundColor(colorBackgroundImage);
            holder.roles.setVisibility(View.VISIBLE);
            holder.owner.setTypeface(tfBold);
            holder.owner.setMaxLines(1);
        }

        holder.owner.setText(owner.getPreferredName());
        holder.roles.setText(owner.getRoles());


        holder.roles.requestFocus();
        Log.e("INADAPTER", "Banner: " + this.banner);
        // The role warning is only shown while no owner in the list has a qualifying role yet
        for (TypeOfOwnerRoleAndStatus o : this.owners) {
            // An owner counts when its roles text contains one of these role names; an owner with
            // null roles never counts. The second half tests the row being bound rather than o, so
            // a placeholder row clears the flag whatever the other owners hold.
            if (o.getRoles() != null && (o.getRoles().contains("Director") || o.getRoles().contains("Member") || o.getRoles().contains("Shareholder") || o.getRoles().contains("Beneficial owner") || o.getRoles().contains("Proprietor") || o.getRoles().contains("Authoriser"))
                    || (owner.getPreferredName() != null && (owner.getPreferredName().startsWith("who owns ") || owner.getPreferredName().startsWith("directors of ") || owner.getPreferredName().startsWith("members of ")))) {
                showRoleWarn.set(false);
            }
        }
        // With a null status none of these branches runs, and the warning keeps whatever
        // visibility the icon branch above gave it.
        if (nonNull(owner) && nonNull(owner.getStatus()) && !owner.getStatus().equals("NOT_ON_DOCUMENT") && !owner.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE")) {
            holder.rolewarn.setVisibility(showRoleWarn.get() ? View.VISIBLE : View.GONE);
        } else if (nonNull(owner) && nonNull(owner.getStatus()) && owner.getStatus().equals("NOT_ON_DOCUMENT")) {
            holder.rolewarn.setVisibility(View.VISIBLE);
            holder.rolewarn.setText("Not on CIPC document");
            holder.owner.setTextColor(colorRed);
            holder.roles.setTextColor(colorRed);

        } else if (nonNull(owner) && nonNull(owner.getStatus()) && owner.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE")) {
            holder.rolewarn.setVisibility(View.VISIBLE);
            holder.rolewarn.setText("On CIPC document, not captured");
            holder.owner.setTextColor(colorRed);
            holder.roles.setTextColor(colorRed);

        }

        // updateOrAdd must not be null here. A "Delete" marker replaces the roles text after it
        // has been set above.
        if (owner.getUpdateOrAdd().equals("Delete")) {
            holder.roles.setText("Delete on update!");
            holder.roles.setTypeface(tfBold);
            holder.roles.setTextColor(colorRed);
        }

        holder.bind(owner, onOwnerItemClickListener);
        // Keeps each holder out of the recycle pool, so it is bound once. The branches above never
        // restore attributes such as the red text colour, the 0.7 scale or a hidden warning, and
        // reusing a holder would carry them into another row.
        holder.setIsRecyclable(false);

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return owners.size();
    }


    /**
     * Interface definition for a callback to be invoked when a user clicks on an
     * item in a {@link RecyclerView}.
     */
    public interface OnOwnerItemClickListener {

        /**
         * Called when an item is clicked.
         *
         * @param data the owner that was clicked.
         * @param view the view that was clicked.
         */
        void onItemClicked(TypeOfOwnerRoleAndStatus data, View view);

        /**
         * Called when an item is long clicked.
         *
         * @param data the owner that was clicked.
         * @param view the view that was clicked.
         */
        void onItemLongClick(TypeOfOwnerRoleAndStatus data, View view);

    }

}
