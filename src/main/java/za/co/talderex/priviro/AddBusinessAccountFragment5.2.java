package za.co.talderex.priviro;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

/**
 * This fragment edits owners, support staff and up to nine authoriser tiles in three levels, a, b
 * and c, with three tiles each. A tile's view tag holds its TypeOfAuthoriser, and a null tag means
 * the tile is empty. Each change is written into request, published through model, and then saved
 * or handed to the activity. Several fields are static, so every instance shares them.
 */
public class AddBusinessAccountFragment5 extends Fragment implements AddOwnerInterface, TaskRunner.Callback<Object> {
    private final String TAG = "ADDBUSINESS_FRAGMENT5";
    /**
     * Shared by all instances. Every change writes into this request before it is published and
     * saved.
     */
    static ZeroAddBusinessRequest request;
    private Context context;
    private String serial;
    /**
     * Holds the support staff member being dragged, and is null whenever no staff drag is running.
     */
    private TypeOfAuthoriser draggedStaff;
    private List<TypeOfOwnerRoleAndStatus> owners = new ArrayList<>();
    private List<TypeOfAccountStaffAndStatus> supportStaff = new ArrayList<>();
    /**
     * Created on the first placement when it is null. Each entry keeps its tile position, such as
     * "a1".
     */
    private List<TypeOfAuthoriser> authorisers;
    private SharedAddBusinessViewModel model;
    private static OwnersMandatesAdapter ownerAdapter;
    private LinearLayout support_1;
    private CustomFAB deleteOwner, deleteLevelA, deleteLevelB, deleteLevelC;
    private LinearLayout auth_a1, auth_a2, auth_a3, auth_b1, auth_b2, auth_b3, auth_c1, auth_c2, auth_c3;
    private EditText levelAAmount, levelBAmount, levelCAmount;
    private static BusinessType businessType;
    private TileImageView auth_img_a1, auth_img_a2, auth_img_a3, auth_img_b1, auth_img_b2, auth_img_b3, auth_img_c1, auth_img_c2, auth_img_c3;
    private TextView a1_authoriser_name, a2_authoriser_name, a3_authoriser_name, b1_authoriser_name, b2_authoriser_name, b3_authoriser_name, c1_authoriser_name, c2_authoriser_name, c3_authoriser_name;
    /**
     * The instance last built by create(). The listeners use it as the add-owner target and for
     * the keyboard window token.
     */
    private static AddBusinessAccountFragment5 thisFragment;
    private static Bundle pageData;
    private static AppCompatActivity parentActivity;
    private Vibrator vibrator;
    /**
     * "EditBusiness" switches saving from the local data source to the activity's model.
     */
    private static String mode = "AddBusiness";

    /**
     * Receiver for access token refreshes
     */
    private RefreshTokenBroadcast tokenRefresher = new RefreshTokenBroadcast();

    private View.OnLongClickListener supportStaffLongClick;
    private View.OnLongClickListener authoriserLongClick;
    private View.OnDragListener onDragListener;
    private View.OnDragListener onFabDragListener;
    private View.OnDragListener onAuthoriserFabDragListener;
    private View.OnClickListener clickOnAddOwner;

    private class RefreshTokenBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the refresh action updates the token, and the action is compared ignoring case.
            if (intent.getAction().equalsIgnoreCase("za.co.talderex.refreshtoken")) {
                // Store the refreshed access token
                accessToken = intent.getStringExtra("accessToken");

            }
        }
    }

    /**
     * The constructor only builds the listeners. They read the view fields when they run, so the
     * views must be bound before any long click or drag reaches them.
     */
    public AddBusinessAccountFragment5() {
        // Start dragging a supporting staff member
        supportStaffLongClick = view -> {
            // VibrationEffect needs API 26 (O). Older devices get the pattern form: no delay, then
            // 50 ms on, with -1 meaning no repeat. Amplitude 10 is on the 1 to 255 scale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50L, 10));
            } else {
                vibrator.vibrate(new long[]{0L, 50L}, -1);
            }
            // The staff tile is the great-grandparent of the long-pressed image
            View staffTile;
            // Only the two support images map to a staff tile.
            if (view.getId() == R.id.tile_support_image_1 || view.getId() == R.id.tile_support_image_2) {
                staffTile = (View) view.getParent().getParent().getParent();
            } else {
                staffTile = null;
            }
            FullsizeShadowBuilder shadowBuilder = new FullsizeShadowBuilder(staffTile);
            ClipData data = ClipData.newPlainText("", "");
            // The staff tile's tag must be a TypeOfAccountStaffAndStatus. The person is copied
            // into a new TypeOfAuthoriser, and the staff name also fills the preferred name, which
            // is the field the duplicate checks compare.
            TypeOfAccountStaffAndStatus staff = (TypeOfAccountStaffAndStatus) staffTile.getTag();
            draggedStaff = new TypeOfAuthoriser();
            draggedStaff.setBusinessType(staff.getBusinessType());
            draggedStaff.setName(staff.getName());
            draggedStaff.setPreferredName(staff.getName());
            draggedStaff.setPhoneCountryCode(staff.getPhoneCountryCode());
            draggedStaff.setPhoneNumber(staff.getPhoneNumber());
            draggedStaff.setImage(staff.getImage());
            // The staff tile itself is passed as local state. draggedStaff stays set until
            // ACTION_DRAG_ENDED on the tile listener clears it.
            staffTile.startDragAndDrop(data, shadowBuilder, staffTile, 0);
            Log.d(TAG, "Staff Name: " + draggedStaff.getName());
            Log.d(TAG, "Staff pName: " + draggedStaff.getPreferredName());
            // Returning false leaves the long click unconsumed.
            return false;
        };

        // Start dragging an authoriser tile and show the delete button of its level
        authoriserLongClick = view -> {
            // The delete button of the dragged tile's level appears before the drag starts. A tile
            // outside the nine shows no button.
            int id = view.getId();
            if (id == auth_a1.getId() || id == auth_a2.getId() || id == auth_a3.getId()) {
                animateFab(deleteLevelA, true);
            } else if (id == auth_b1.getId() || id == auth_b2.getId() || id == auth_b3.getId()) {
                animateFab(deleteLevelB, true);
            } else if (id == auth_c1.getId() || id == auth_c2.getId() || id == auth_c3.getId()) {
                animateFab(deleteLevelC, true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(150L, 10));
            } else {
                vibrator.vibrate(150L);
            }
            FullsizeShadowBuilder shadowBuilder = new FullsizeShadowBuilder(view);
            vibrator.vibrate(new long[]{0L, 50L}, -1);
            // Passing the tile as local state lets the drop listeners identify the source by view
            // id and read its TypeOfAuthoriser tag.
            view.startDragAndDrop(ClipData.newPlainText("", ""), shadowBuilder, view, 0);
            return false;
        };

        // Drop target for the authoriser tiles
        onDragListener = (view, event) -> {
            int action = event.getAction();
            // localState is the view handed to startDragAndDrop. When it is one of the support
            // views, the person comes from draggedStaff and the view is replaced by its
            // great-grandparent. For every other source, the view's tag must be a
            // TypeOfAuthoriser, or the cast fails.
            View localState = (View) event.getLocalState();
            TypeOfAuthoriser tag;
            if (localState.getId() == R.id.support1 || localState.getId() == R.id.support2) {
                localState = (View) localState.getParent().getParent().getParent();
                tag = draggedStaff;
            } else {
                Log.e(TAG, "Dragged view? " + (localState.getTag() == null));
                tag = (TypeOfAuthoriser) localState.getTag();
            }
            ClipData clipData = event.getClipData();
            parentActivity.getContentResolver();
            if (clipData != null) {
                Log.e("CLIPDATA", clipData.getItemAt(0).toString());
            }

            switch (action) {
                // Returning true makes the tile receive the later events of this drag, including
                // ACTION_DROP and ACTION_DRAG_ENDED.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;

                case DragEvent.ACTION_DROP: {
                    int id = view.getId();
                    // A drop counts as a placement only on an empty tile (null view tag) whose
                    // first clip item has no "1" in its text. Both long-click handlers in this
                    // class start their drags with empty clip text, so for those drags only the
                    // tile's emptiness decides. Every other drop falls through to the invalid-role
                    // snackbar after this block.
                    if (view.getTag() == null && clipData.getItemAt(0) != null
                            && !clipData.getItemAt(0).getText().toString().contains("1")) {
                        if (authorisers == null) {
                            authorisers = new ArrayList<>();
                        }
                        // The same person is recognised by preferred name, phone country code and
                        // phone number, each compared ignoring case. A match sends the drop to the
                        // move branch or to the already-an-authoriser dialog, so no person is
                        // added to authorisers twice.
                        boolean alreadyAuthoriser = false;
                        for (TypeOfAuthoriser authoriser : authorisers) {
                            if (authoriser.getPreferredName().equalsIgnoreCase(tag.getPreferredName())
                                    && authoriser.getPhoneCountryCode().equalsIgnoreCase(tag.getPhoneCountryCode())
                                    && authoriser.getPhoneNumber().equalsIgnoreCase(tag.getPhoneNumber())) {
                                alreadyAuthoriser = true;
                                break;
                            }
                        }
                        // This is the amount used when a level's amount field is empty. Non-empty
                        // text goes through Double.parseDouble and then BigDecimal.valueOf, so
                        // "2500" becomes 2500.0 and "12.5" stays 12.5. Text that is not a number
                        // makes parseDouble throw NumberFormatException.
                        double noAmount = 0.0;

                        // New authoriser dropped on an empty tile
                        if (!alreadyAuthoriser && !tag.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                            // The tile takes the dragged object itself as its tag. It gets a
                            // position such as "b2", parameters "position:b2", and the amount from
                            // its own level's field: a tiles read levelAAmount, b tiles read
                            // levelBAmount and c tiles read levelCAmount. The long-click listener
                            // is attached only once a tile is occupied, so an empty tile cannot
                            // start a drag.
                            switch (id) {
                                case R.id.a_one:
                                    tag.setPosition("a1");
                                    tag.setParameters("position:a1");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelAAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelAAmount.getText().toString()) : noAmount));
                                    auth_a1.setTag(tag);
                                    auth_img_a1.postInvalidate();
                                    auth_a1.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.a_two:
                                    tag.setPosition("a2");
                                    tag.setParameters("position:a2");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelAAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelAAmount.getText().toString()) : noAmount));
                                    auth_a2.setTag(tag);
                                    auth_img_a2.postInvalidate();
                                    auth_a2.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.a_three:
                                    tag.setPosition("a3");
                                    tag.setParameters("position:a3");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelAAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelAAmount.getText().toString()) : noAmount));
                                    auth_a3.setTag(tag);
                                    auth_img_a3.postInvalidate();
                                    auth_a3.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.b_one:
                                    tag.setPosition("b1");
                                    tag.setParameters("position:b1");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelBAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelBAmount.getText().toString()) : noAmount));
                                    auth_b1.setTag(tag);
                                    auth_img_b1.postInvalidate();
                                    auth_b1.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.b_two:
                                    tag.setPosition("b2");
                                    tag.setParameters("position:b2");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelBAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelBAmount.getText().toString()) : noAmount));
                                    auth_b2.setTag(tag);
                                    auth_img_b2.postInvalidate();
                                    auth_b2.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.b_three:
                                    tag.setPosition("b3");
                                    tag.setParameters("position:b3");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelBAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelBAmount.getText().toString()) : noAmount));
                                    auth_b3.setTag(tag);
                                    auth_img_b3.postInvalidate();
                                    auth_b3.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.c_one:
                                    tag.setPosition("c1");
                                    tag.setParameters("position:c1");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelCAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelCAmount.getText().toString()) : noAmount));
                                    auth_c1.setTag(tag);
                                    auth_img_c1.postInvalidate();
                                    auth_c1.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.c_two:
                                    tag.setPosition("c2");
                                    tag.setParameters("position:c2");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelCAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelCAmount.getText().toString()) : noAmount));
                                    auth_c2.setTag(tag);
                                    auth_img_c2.postInvalidate();
                                    auth_c2.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.c_three:
                                    tag.setPosition("c3");
                                    tag.setParameters("position:c3");
                                    tag.setAuthAmount(BigDecimal.valueOf(levelCAmount.getText().toString().length() > 0
                                            ? Double.parseDouble(levelCAmount.getText().toString()) : noAmount));
                                    auth_c3.setTag(tag);
                                    auth_img_c3.postInvalidate();
                                    auth_c3.setOnLongClickListener(authoriserLongClick);
                                    break;
                                default:
                                    break;
                            }
                            // The request must hold the grown list before model.select publishes
                            // it.
                            authorisers.add(tag);
                            request.setAuthorisers(authorisers);
                            model.select(request);

                            // Give the matching owner the authoriser role
                            for (int index = 0; index < owners.size(); index++) {
                                Log.w(TAG, "Owners size: " + owners.size());
                                TypeOfOwnerRoleAndStatus owner = owners.get(index);
                                // An owner who is the same person gains the "Authoriser" role
                                // once. The match is exact and case-sensitive on preferred name,
                                // phone number and country code. A role string "Owner" becomes
                                // "Owner,Authoriser", an empty one becomes "Authoriser", and one
                                // that already contains "Authoriser" is left as it is. Only the
                                // first matching owner is changed.
                                if (owner.getPreferredName().equals(tag.getPreferredName())
                                        && owner.getPhoneNumber().equals(tag.getPhoneNumber())
                                        && owner.getPhoneCountryCode().equals(tag.getPhoneCountryCode())
                                        && !owner.getRoles().contains("Authoriser")) {
                                    if (owner.getRoles().length() > 0) {
                                        owner.setRoles(owner.getRoles() + ",Authoriser");
                                    } else {
                                        owner.setRoles("Authoriser");
                                    }
                                    // Removing and reinserting at the same index keeps the owner
                                    // in its place in the list before the adapter redraws.
                                    owners.remove(index);
                                    owners.add(index, owner);
                                    ownerAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // Saving depends on the static mode. Outside "EditBusiness", the
                            // request is written through a data source opened for serial and
                            // closed straight after. In edit mode, the toolbar button reads
                            // "Update" and the activity's own model receives the request. Every
                            // change in this class ends with this same step.
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource source = new AddNewBusinessDataSource(parentActivity, serial);
                                source.update(request);
                                source.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                            // The dirty flag is set only when the host activity is an
                            // OwnersMandatesStaffActivity.
                            if (parentActivity instanceof OwnersMandatesStaffActivity) {
                                OwnersMandatesStaffActivity.dirty = true;
                            }
                            // Returning false from ACTION_DROP makes the ACTION_DRAG_ENDED result
                            // report the drop as unhandled, even though the placement has been
                            // made.
                            return false;
                        }

                        // People without a bank profile cannot be authorisers
                        if (tag.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                            // This branch is reached for any person whose image id is
                            // "defaultPerson", whether already listed or not. A tile that is still
                            // empty loses the preview drawn on ACTION_DRAG_ENTERED, and an
                            // occupied tile keeps its content. Nothing is added to authorisers.
                            switch (view.getId()) {
                                case R.id.a_one:
                                    if (auth_a1.getTag() == null) {
                                        auth_img_a1.clearImage();
                                        a1_authoriser_name.setText("");
                                        auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_a1.postInvalidate();
                                    }
                                    break;
                                case R.id.a_two:
                                    if (auth_a2.getTag() == null) {
                                        auth_img_a2.clearImage();
                                        a2_authoriser_name.setText("");
                                        auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_a2.postInvalidate();
                                    }
                                    break;
                                case R.id.a_three:
                                    if (auth_a3.getTag() == null) {
                                        auth_img_a3.clearImage();
                                        a3_authoriser_name.setText("");
                                        auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_a3.postInvalidate();
                                    }
                                    break;
                                case R.id.b_one:
                                    if (auth_b1.getTag() == null) {
                                        auth_img_b1.clearImage();
                                        b1_authoriser_name.setText("");
                                        auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_b1.postInvalidate();
                                    }
                                    break;
                                case R.id.b_two:
                                    if (auth_b2.getTag() == null) {
                                        auth_img_b2.clearImage();
                                        b2_authoriser_name.setText("");
                                        auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_b2.postInvalidate();
                                    }
                                    break;
                                case R.id.b_three:
                                    if (auth_b3.getTag() == null) {
                                        auth_img_b3.clearImage();
                                        b3_authoriser_name.setText("");
                                        auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_b3.postInvalidate();
                                    }
                                    break;
                                case R.id.c_one:
                                    if (auth_c1.getTag() == null) {
                                        auth_img_c1.clearImage();
                                        c1_authoriser_name.setText("");
                                        auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_c1.postInvalidate();
                                    }
                                    break;
                                case R.id.c_two:
                                    if (auth_c2.getTag() == null) {
                                        auth_img_c2.clearImage();
                                        c2_authoriser_name.setText("");
                                        auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_c2.postInvalidate();
                                    }
                                    break;
                                case R.id.c_three:
                                    if (auth_c3.getTag() == null) {
                                        auth_img_c3.clearImage();
                                        c3_authoriser_name.setText("");
                                        auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                        auth_img_c3.postInvalidate();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            String message = context.getResources().getString(R.string.authoriser_not_inbank);
                            // The snackbar is anchored on auth_a1 whichever tile received the
                            // drop. The cast to CoordinatorLayout.LayoutParams assumes the
                            // snackbar view sits in a CoordinatorLayout; with any other parent it
                            // throws ClassCastException. The margins are 10 px on the left, top
                            // and right, and none at the bottom.
                            Snackbar snackbar = Snackbar.make(auth_a1, message, Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrange));
                            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                            layoutParams.gravity = Gravity.CENTER;
                            layoutParams.setMargins(10, 10, 10, 0);
                            snackbar.getView().setLayoutParams(layoutParams);
                            snackbar.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                                    .setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                            snackbar.show();
                            return false;
                        }

                        // An existing authoriser moved from one tile to another empty tile
                        if ((id == auth_a1.getId() || id == auth_a2.getId() || id == auth_a3.getId()
                                || id == auth_b1.getId() || id == auth_b2.getId() || id == auth_b3.getId()
                                || id == auth_c1.getId() || id == auth_c2.getId() || id == auth_c3.getId())
                                && (localState.getId() == auth_a1.getId() || localState.getId() == auth_a2.getId()
                                || localState.getId() == auth_a3.getId() || localState.getId() == auth_b1.getId()
                                || localState.getId() == auth_b2.getId() || localState.getId() == auth_b3.getId()
                                || localState.getId() == auth_c1.getId() || localState.getId() == auth_c2.getId()
                                || localState.getId() == auth_c3.getId())
                                && view.getTag() == null) {
                            // This is reached only for a person already in authorisers who is
                            // dragged from one of the nine tiles onto another empty one. The
                            // source tile is emptied (null tag, no long-click, drop note shown)
                            // and the target takes the tag, image and name. The amount is then
                            // re-read from the target's level, so a move from a1 to c1 replaces
                            // the level A amount with the level C amount.
                            LinearLayout sourceTile = (LinearLayout) localState;
                            LinearLayout targetTile = (LinearLayout) view;
                            targetTile.setTag(sourceTile.getTag());
                            // All nine tiles share the child ids tile_image, tile_title and
                            // drop_note, so these lookups work for any source and target.
                            TileImageView sourceImage = (TileImageView) sourceTile.findViewById(R.id.tile_image);
                            TileImageView targetImage = (TileImageView) targetTile.findViewById(R.id.tile_image);
                            TextView sourceTitle = (TextView) sourceTile.findViewById(R.id.tile_title);
                            TextView targetTitle = (TextView) targetTile.findViewById(R.id.tile_title);
                            sourceImage.clearImage();
                            targetImage.clearImage();
                            sourceTitle.setText("");
                            targetTitle.setText(tag.getPreferredName());
                            sourceTile.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            targetTile.findViewById(R.id.drop_note).setVisibility(View.GONE);
                            sourceTile.setOnLongClickListener(null);
                            sourceTile.setTag(null);
                            targetTile.setOnLongClickListener(authoriserLongClick);
                            sourceTile.postInvalidate();
                            targetTile.postInvalidate();
                            targetImage.setScaleX(1.0f);
                            targetImage.setScaleY(1.0f);
                            // A person without a profile image is drawn as a tinted silhouette at
                            // 60% alpha, fitted to the tile. Anyone else gets their image at full
                            // alpha, cropped to fill the tile.
                            if (tag.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                                targetImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                targetImage.setAlpha(0.6f);
                                Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.ic_person_silhouette_white));
                                BitmapDrawable dw = new BitmapDrawable(getResources(), bm);
                                int color1 = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                                DrawableCompat.wrap(dw).setTint(color1);
                                targetImage.setImageDrawable(dw);
                            } else {
                                targetImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                targetImage.setAlpha(1.0f);
                                targetImage.setImageURL(parentActivity, tag.getImage().getImageId(), tag.getImage().isFace(), true, null);
                            }
                            sourceTile.postInvalidate();
                            targetTile.postInvalidate();
                            if (targetTile.getId() == auth_a1.getId()) {
                                tag.setPosition("a1");
                                tag.setParameters("position:a1");
                                tag.setAuthAmount(BigDecimal.valueOf(levelAAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelAAmount.getText().toString()) : noAmount));
                            } else if (targetTile.getId() == auth_a2.getId()) {
                                tag.setPosition("a2");
                                tag.setParameters("position:a2");
                                tag.setAuthAmount(BigDecimal.valueOf(levelAAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelAAmount.getText().toString()) : noAmount));
                            } else if (targetTile.getId() == auth_a3.getId()) {
                                tag.setPosition("a3");
                                tag.setParameters("position:a3");
                                tag.setAuthAmount(BigDecimal.valueOf(levelAAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelAAmount.getText().toString()) : noAmount));
                            } else if (targetTile.getId() == auth_b1.getId()) {
                                tag.setPosition("b1");
                                tag.setParameters("position:b1");
                                tag.setAuthAmount(BigDecimal.valueOf(levelBAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelBAmount.getText().toString()) : noAmount));
                            } else if (targetTile.getId() == auth_b2.getId()) {
                                tag.setPosition("b2");
                                tag.setParameters("position:b2");
                                tag.setAuthAmount(BigDecimal.valueOf(levelBAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelBAmount.getText().toString()) : noAmount));
                            } else if (targetTile.getId() == auth_b3.getId()) {
                                tag.setPosition("b3");
                                tag.setParameters("position:b3");
                                tag.setAuthAmount(BigDecimal.valueOf(levelBAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelBAmount.getText().toString()) : noAmount));
                            } else if (targetTile.getId() == auth_c1.getId()) {
                                tag.setPosition("c1");
                                tag.setParameters("position:c1");
                                tag.setAuthAmount(BigDecimal.valueOf(levelCAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelCAmount.getText().toString()) : noAmount));
                            } else if (targetTile.getId() == auth_c2.getId()) {
                                tag.setPosition("c2");
                                tag.setParameters("position:c2");
                                tag.setAuthAmount(BigDecimal.valueOf(levelCAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelCAmount.getText().toString()) : noAmount));
                            } else if (targetTile.getId() == auth_c3.getId()) {
                                tag.setPosition("c3");
                                tag.setParameters("position:c3");
                                tag.setAuthAmount(BigDecimal.valueOf(levelCAmount.getText().toString().length() > 0
                                        ? Double.parseDouble(levelCAmount.getText().toString()) : noAmount));
                            }
                            targetTile.setTag(tag);
                            // The matching entry is taken out and the updated tag is appended, so
                            // a moved authoriser ends up last in the list. The break straight
                            // after the removal keeps the for-each loop from stepping over the
                            // changed list, which would throw ConcurrentModificationException.
                            for (TypeOfAuthoriser authoriser : authorisers) {
                                if (authoriser.getPreferredName().equalsIgnoreCase(tag.getPreferredName())
                                        && authoriser.getPhoneCountryCode().equalsIgnoreCase(tag.getPhoneCountryCode())
                                        && authoriser.getPhoneNumber().equalsIgnoreCase(tag.getPhoneNumber())) {
                                    Log.e(TAG, "Found - swopping! " + tag.getParameters());
                                    authorisers.remove(authoriser);
                                    authorisers.add(tag);
                                    break;
                                }
                            }
                            request.setAuthorisers(authorisers);
                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource source = new AddNewBusinessDataSource(parentActivity, serial);
                                source.update(request);
                                source.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                            if (parentActivity instanceof OwnersMandatesStaffActivity) {
                                OwnersMandatesStaffActivity.dirty = true;
                            }
                            return false;
                        }

                        // The person is already an authoriser
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                        // setCancelable(false) leaves OK as the only way to close the dialog.
                        builder.setCancelable(false).setIcon(R.drawable.ic_exclamation_amber)
                                .setMessage(String.format("%s is already an authoriser and cannot be added again",
                                        tag.getPreferredName())).setTitle("Existing authoriser")
                                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss());
                        builder.create().show();
                        // The target tile is reset to empty, which drops any preview the drag left
                        // on it. A drop outside the nine tiles returns false and resets nothing.
                        switch (id) {
                            case R.id.a_one:
                                auth_a1.setTag(null);
                                auth_img_a1.clearImage();
                                a1_authoriser_name.setText("");
                                auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a1.postInvalidate();
                                auth_a1.setOnLongClickListener(null);
                                break;
                            case R.id.a_two:
                                auth_a2.setTag(null);
                                auth_img_a2.clearImage();
                                a2_authoriser_name.setText("");
                                auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a2.postInvalidate();
                                auth_a2.setOnLongClickListener(null);
                                break;
                            case R.id.a_three:
                                auth_a3.setTag(null);
                                auth_img_a3.clearImage();
                                a3_authoriser_name.setText("");
                                auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a3.postInvalidate();
                                auth_a3.setOnLongClickListener(null);
                                break;
                            case R.id.b_one:
                                auth_b1.setTag(null);
                                auth_img_b1.clearImage();
                                b1_authoriser_name.setText("");
                                auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b1.postInvalidate();
                                auth_b1.setOnLongClickListener(null);
                                break;
                            case R.id.b_two:
                                auth_b2.setTag(null);
                                auth_img_b2.clearImage();
                                b2_authoriser_name.setText("");
                                auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b2.postInvalidate();
                                auth_b2.setOnLongClickListener(null);
                                break;
                            case R.id.b_three:
                                auth_b3.setTag(null);
                                auth_img_b3.clearImage();
                                b3_authoriser_name.setText("");
                                auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b3.postInvalidate();
                                auth_b3.setOnLongClickListener(null);
                                break;
                            case R.id.c_one:
                                auth_c1.setTag(null);
                                auth_img_c1.clearImage();
                                c1_authoriser_name.setText("");
                                auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c1.postInvalidate();
                                auth_c1.setOnLongClickListener(null);
                                break;
                            case R.id.c_two:
                                auth_c2.setTag(null);
                                auth_img_c2.clearImage();
                                c2_authoriser_name.setText("");
                                auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c2.postInvalidate();
                                auth_c2.setOnLongClickListener(null);
                                break;
                            case R.id.c_three:
                                auth_c3.setTag(null);
                                auth_img_c3.clearImage();
                                c3_authoriser_name.setText("");
                                auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c3.postInvalidate();
                                auth_c3.setOnLongClickListener(null);
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }

                    // Dropped on an occupied tile or with an invalid role
                    ((InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(thisFragment.a1_authoriser_name.getWindowToken(), 0);
                    // This is reached when the tile was already occupied or the clip text
                    // contained "1". The keyboard is hidden through the window token of
                    // a1_authoriser_name on the static thisFragment, which is the instance last
                    // built by create().
                    Snackbar snackbar = Snackbar.make(getView(), "Invalid role for foreigner or owner type.", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                    snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                            .setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
                    snackbar.show();
                    // An empty tile is reset. An occupied tile is handed its own tag again through
                    // addAuthoriser. Both report the drop as handled.
                    switch (id) {
                        case R.id.a_one:
                            if (auth_a1.getTag() == null) {
                                auth_a1.setTag(null);
                                auth_img_a1.clearImage();
                                a1_authoriser_name.setText("");
                                auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a1.postInvalidate();
                                auth_a1.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_a1.getTag());
                            }
                            return true;
                        case R.id.a_two:
                            if (auth_a2.getTag() == null) {
                                auth_a2.setTag(null);
                                auth_img_a2.clearImage();
                                a2_authoriser_name.setText("");
                                auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a2.postInvalidate();
                                auth_a2.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_a2.getTag());
                            }
                            return true;
                        case R.id.a_three:
                            if (auth_a3.getTag() == null) {
                                auth_a3.setTag(null);
                                auth_img_a3.clearImage();
                                a3_authoriser_name.setText("");
                                auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a3.postInvalidate();
                                auth_a3.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_a3.getTag());
                            }
                            return true;
                        case R.id.b_one:
                            if (auth_b1.getTag() == null) {
                                auth_b1.setTag(null);
                                auth_img_b1.clearImage();
                                b1_authoriser_name.setText("");
                                auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b1.postInvalidate();
                                auth_b1.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_b1.getTag());
                            }
                            return true;
                        case R.id.b_two:
                            if (auth_b2.getTag() == null) {
                                auth_b2.setTag(null);
                                auth_img_b2.clearImage();
                                b2_authoriser_name.setText("");
                                auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b2.postInvalidate();
                                auth_b2.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_b2.getTag());
                            }
                            return true;
                        case R.id.b_three:
                            if (auth_b3.getTag() == null) {
                                auth_b3.setTag(null);
                                auth_img_b3.clearImage();
                                b3_authoriser_name.setText("");
                                auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b3.postInvalidate();
                                auth_b3.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_b3.getTag());
                            }
                            return true;
                        case R.id.c_one:
                            if (auth_c1.getTag() == null) {
                                auth_c1.setTag(null);
                                auth_img_c1.clearImage();
                                c1_authoriser_name.setText("");
                                auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c1.postInvalidate();
                                auth_c1.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_c1.getTag());
                            }
                            return true;
                        case R.id.c_two:
                            if (auth_c2.getTag() == null) {
                                auth_c2.setTag(null);
                                auth_img_c2.clearImage();
                                c2_authoriser_name.setText("");
                                auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c2.postInvalidate();
                                auth_c2.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_c2.getTag());
                            }
                            return true;
                        case R.id.c_three:
                            if (auth_c3.getTag() == null) {
                                auth_c3.setTag(null);
                                auth_img_c3.clearImage();
                                c3_authoriser_name.setText("");
                                auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c3.postInvalidate();
                                auth_c3.setOnLongClickListener(null);
                            } else {
                                addAuthoriser((TypeOfAuthoriser) auth_c3.getTag());
                            }
                            return true;
                        default:
                            return false;
                    }
                }

                // Every drag that this listener accepted ends here, because ACTION_DRAG_STARTED
                // returned true. Clearing draggedStaff marks that no staff drag is running; the
                // delete-owner listener checks this before it accepts a drag.
                case DragEvent.ACTION_DRAG_ENDED:
                    animateFab(deleteOwner, false);
                    draggedStaff = null;
                    return false;

                case DragEvent.ACTION_DRAG_ENTERED: {
                    // Preview the dragged person on an empty tile
                    int id = view.getId();
                    // Only an empty tile shows a preview. The position is written on the dragged
                    // object itself, so the object keeps the position of the last empty tile it
                    // entered even if it is dropped elsewhere.
                    if (view.getTag() == null) {
                        if (id == R.id.a_one) {
                            tag.setPosition("a1");
                            tag.setParameters("position:a1");
                        } else if (id == R.id.a_two) {
                            tag.setPosition("a2");
                            tag.setParameters("position:a2");
                        } else if (id == R.id.a_three) {
                            tag.setPosition("a3");
                            tag.setParameters("position:a3");
                        } else if (id == R.id.b_one) {
                            tag.setPosition("b1");
                            tag.setParameters("position:b1");
                        } else if (id == R.id.b_two) {
                            tag.setPosition("b2");
                            tag.setParameters("position:b2");
                        } else if (id == R.id.b_three) {
                            tag.setPosition("b3");
                            tag.setParameters("position:b3");
                        } else if (id == R.id.c_one) {
                            tag.setPosition("c1");
                            tag.setParameters("position:c1");
                        } else if (id == R.id.c_two) {
                            tag.setPosition("c2");
                            tag.setParameters("position:c2");
                        } else if (id == R.id.c_three) {
                            tag.setPosition("c3");
                            tag.setParameters("position:c3");
                        }
                        addAuthoriser(tag);
                    }
                    return false;
                }

                case DragEvent.ACTION_DRAG_EXITED:
                    // Remove the preview from a tile that is still empty
                    switch (view.getId()) {
                        case R.id.a_one:
                            if (auth_a1.getTag() == null) {
                                auth_img_a1.clearImage();
                                a1_authoriser_name.setText("");
                                auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a1.postInvalidate();
                            }
                            break;
                        case R.id.a_two:
                            if (auth_a2.getTag() == null) {
                                auth_img_a2.clearImage();
                                a2_authoriser_name.setText("");
                                auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a2.postInvalidate();
                            }
                            break;
                        case R.id.a_three:
                            if (auth_a3.getTag() == null) {
                                auth_img_a3.clearImage();
                                a3_authoriser_name.setText("");
                                auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a3.postInvalidate();
                            }
                            break;
                        case R.id.b_one:
                            if (auth_b1.getTag() == null) {
                                auth_img_b1.clearImage();
                                b1_authoriser_name.setText("");
                                auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b1.postInvalidate();
                            }
                            break;
                        case R.id.b_two:
                            if (auth_b2.getTag() == null) {
                                auth_img_b2.clearImage();
                                b2_authoriser_name.setText("");
                                auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b2.postInvalidate();
                            }
                            break;
                        case R.id.b_three:
                            if (auth_b3.getTag() == null) {
                                auth_img_b3.clearImage();
                                b3_authoriser_name.setText("");
                                auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b3.postInvalidate();
                            }
                            break;
                        case R.id.c_one:
                            if (auth_c1.getTag() == null) {
                                auth_img_c1.clearImage();
                                c1_authoriser_name.setText("");
                                auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c1.postInvalidate();
                            }
                            break;
                        case R.id.c_two:
                            if (auth_c2.getTag() == null) {
                                auth_img_c2.clearImage();
                                c2_authoriser_name.setText("");
                                auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c2.postInvalidate();
                            }
                            break;
                        case R.id.c_three:
                            if (auth_c3.getTag() == null) {
                                auth_img_c3.clearImage();
                                c3_authoriser_name.setText("");
                                auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c3.postInvalidate();
                            }
                            break;
                        default:
                            break;
                    }
                    return false;

                default:
                    return false;
            }
        };

        // Drop target of the delete owner button
        onFabDragListener = (view, event) -> {
            int action = event.getAction();
            View localState = (View) event.getLocalState();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    Log.e(TAG, "Drag started");
                    // The delete-owner button accepts only owner drags. The source view must carry
                    // a tag and must not be one of the nine authoriser tiles, no staff drag may be
                    // running (draggedStaff null), and the name must not be "placeholder". A false
                    // return here means no later event of that drag reaches the button, including
                    // the drop. The status built below serves only this name check and is not
                    // kept.
                    if (localState.getTag() != null && localState.getId() != auth_a1.getId()
                            && localState.getId() != auth_a2.getId() && localState.getId() != auth_a3.getId()
                            && localState.getId() != auth_b1.getId() && localState.getId() != auth_b2.getId()
                            && localState.getId() != auth_b3.getId() && localState.getId() != auth_c1.getId()
                            && localState.getId() != auth_c2.getId() && localState.getId() != auth_c3.getId()
                            && draggedStaff == null) {
                        TypeOfAuthoriser tag = (TypeOfAuthoriser) localState.getTag();
                        TypeOfOwnerRoleAndStatus status = new TypeOfOwnerRoleAndStatus();
                        status.setBusinessType(tag.getBusinessType());
                        status.setName(tag.getName());
                        status.setPreferredName(tag.getPreferredName());
                        // The owner's position must be integer text, because Integer.parseInt
                        // throws NumberFormatException on anything else, such as the "a1" form
                        // that authoriser tiles use.
                        status.setPosition(Integer.parseInt(tag.getPosition()));
                        status.setPhoneCountryCode(tag.getPhoneCountryCode());
                        status.setPhoneNumber(tag.getPhoneNumber());
                        status.setMandatedOffical(tag.isMandatedOfficial());
                        Log.e(TAG, String.format("Init authoriser %s", status.getPreferredName()));
                        if (!status.getName().equals("placeholder")) {
                            return true;
                        }
                    }
                    return false;
                }

                case DragEvent.ACTION_DROP: {
                    Log.e(TAG, "Dropped!");
                    // The drop repeats the start conditions without the "placeholder" test.
                    if (localState.getTag() != null && localState.getId() != auth_a1.getId()
                            && localState.getId() != auth_a2.getId() && localState.getId() != auth_a3.getId()
                            && localState.getId() != auth_b1.getId() && localState.getId() != auth_b2.getId()
                            && localState.getId() != auth_b3.getId() && localState.getId() != auth_c1.getId()
                            && localState.getId() != auth_c2.getId() && localState.getId() != auth_c3.getId()
                            && draggedStaff == null) {
                        TypeOfAuthoriser tag = (TypeOfAuthoriser) localState.getTag();
                        TypeOfOwnerRoleAndStatus status = new TypeOfOwnerRoleAndStatus();
                        status.setBusinessType(tag.getBusinessType());
                        status.setPreferredName(tag.getPreferredName());
                        status.setPhoneCountryCode(tag.getPhoneCountryCode());
                        status.setPhoneNumber(tag.getPhoneNumber());
                        status.setMandatedOffical(tag.isMandatedOfficial());
                        Log.e(TAG, String.format("Init authoriser %s", status.getPreferredName()));

                        // Look for another mandated official among the owners
                        boolean otherMandatedOfficial = false;
                        // An owner who is not a mandated official can be deleted after
                        // confirmation. A mandated official can be deleted only when another owner
                        // is one too, where "another" means differing in both preferred name
                        // (ignoring case) and phone number. A null flag on the dragged owner
                        // counts as not a mandated official.
                        if (status.getMandatedOffical() != null && status.getMandatedOffical()) {
                            for (TypeOfOwnerRoleAndStatus owner : owners) {
                                if (!owner.getPreferredName().equalsIgnoreCase(status.getPreferredName())
                                        && !owner.getPhoneNumber().equalsIgnoreCase(status.getPhoneNumber())
                                        && owner.getMandatedOffical()) {
                                    Log.e(TAG, "There is another MO");
                                    otherMandatedOfficial = true;
                                    break;
                                }
                            }
                        }
                        Log.w(TAG, "OtherMO " + otherMandatedOfficial);
                        Log.w(TAG, "Owner MO " + Boolean.TRUE.equals(status.getMandatedOffical()));
                        if (otherMandatedOfficial || !Boolean.TRUE.equals(status.getMandatedOffical())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                            builder.setTitle(getResources().getString(R.string.delete_owners_mandates_owner_popup_title))
                                    .setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_owner_popup_message),
                                            status.getPreferredName()));
                            // When the owner also sits on an authoriser tile, matched by country
                            // code and phone number, the message switches to the
                            // owner-and-authoriser text. That text names the level by the
                            // upper-cased first letter of the position, so "b2" gives "B".
                            for (TypeOfAuthoriser authoriser : authorisers) {
                                if (authoriser.getPhoneCountryCode().equals(status.getPhoneCountryCode())
                                        && authoriser.getPhoneNumber().equals(status.getPhoneNumber())) {
                                    Log.e(TAG, "Authoriser position? " + authoriser.getPosition());
                                    builder.setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_ownerandauthoriser_popup_message),
                                            status.getPreferredName(), status.getPreferredName(),
                                            authoriser.getPosition().substring(0, 1).toUpperCase()));
                                    break;
                                }
                            }
                            builder.setIcon(R.drawable.ic_question_amber)
                                    .setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialog, which) -> {
                                        // After confirmation, the first owner matching preferred
                                        // name, phone number and country code (ignoring case) is
                                        // removed. The loop stops at once, since the removal
                                        // shifts every later index.
                                        for (int index = 0; index < owners.size(); index++) {
                                            TypeOfOwnerRoleAndStatus owner = owners.get(index);
                                            if (owner.getPreferredName().equalsIgnoreCase(status.getPreferredName())
                                                    && owner.getPhoneNumber().equalsIgnoreCase(status.getPhoneNumber())
                                                    && owner.getPhoneCountryCode().equalsIgnoreCase(status.getPhoneCountryCode())) {
                                                owners.remove(index);
                                                Log.w("DELETE_OWNER", String.format("Owner to delete %s %s",
                                                        owner.getPreferredName(), status.getPreferredName()));
                                                try {
                                                    ownerAdapter.notifyDataSetChanged();
                                                } catch (Exception ignored) {
                                                }
                                                break;
                                            }
                                        }
                                        for (TypeOfOwnerRoleAndStatus owner : owners) {
                                            Log.w("OWNER", "Owner name: " + owner.getPreferredName());
                                        }

                                        // Also remove the owner's authoriser tile
                                        for (TypeOfAuthoriser authoriser : authorisers) {
                                            if (!authoriser.getPhoneCountryCode().equals(status.getPhoneCountryCode())
                                                    || !authoriser.getPhoneNumber().equals(status.getPhoneNumber())) {
                                                continue;
                                            }
                                            // Only the first authoriser with the owner's phone
                                            // details is removed. The break after the tile reset
                                            // ends the for-each loop before it steps over the
                                            // changed list.
                                            authorisers.remove(authoriser);
                                            if (authoriser.getPosition().equalsIgnoreCase("a1")) {
                                                auth_a1.setTag(null);
                                                auth_img_a1.clearImage();
                                                a1_authoriser_name.setText("");
                                                auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_a1.postInvalidate();
                                                auth_a1.setOnLongClickListener(null);
                                            } else if (authoriser.getPosition().equalsIgnoreCase("a2")) {
                                                auth_a2.setTag(null);
                                                auth_img_a2.clearImage();
                                                a2_authoriser_name.setText("");
                                                auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_a2.postInvalidate();
                                                auth_a2.setOnLongClickListener(null);
                                            } else if (authoriser.getPosition().equalsIgnoreCase("a3")) {
                                                auth_a3.setTag(null);
                                                auth_img_a3.clearImage();
                                                a3_authoriser_name.setText("");
                                                auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_a3.postInvalidate();
                                                auth_a3.setOnLongClickListener(null);
                                            } else if (authoriser.getPosition().equalsIgnoreCase("b1")) {
                                                auth_b1.setTag(null);
                                                auth_img_b1.clearImage();
                                                b1_authoriser_name.setText("");
                                                auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_b1.postInvalidate();
                                                auth_b1.setOnLongClickListener(null);
                                            } else if (authoriser.getPosition().equalsIgnoreCase("b2")) {
                                                auth_b2.setTag(null);
                                                auth_img_b2.clearImage();
                                                b2_authoriser_name.setText("");
                                                auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_b2.postInvalidate();
                                                auth_b2.setOnLongClickListener(null);
                                            } else if (authoriser.getPosition().equalsIgnoreCase("b3")) {
                                                auth_b3.setTag(null);
                                                auth_img_b3.clearImage();
                                                b3_authoriser_name.setText("");
                                                auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_b3.postInvalidate();
                                                auth_b3.setOnLongClickListener(null);
                                            } else if (authoriser.getPosition().equalsIgnoreCase("c1")) {
                                                auth_c1.setTag(null);
                                                auth_img_c1.clearImage();
                                                c1_authoriser_name.setText("");
                                                auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_c1.postInvalidate();
                                                auth_c1.setOnLongClickListener(null);
                                            } else if (authoriser.getPosition().equalsIgnoreCase("c2")) {
                                                auth_c2.setTag(null);
                                                auth_img_c2.clearImage();
                                                c2_authoriser_name.setText("");
                                                auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_c2.postInvalidate();
                                                auth_c2.setOnLongClickListener(null);
                                            } else if (authoriser.getPosition().equalsIgnoreCase("c3")) {
                                                auth_c3.setTag(null);
                                                auth_img_c3.clearImage();
                                                c3_authoriser_name.setText("");
                                                auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                                auth_img_c3.postInvalidate();
                                                auth_c3.setOnLongClickListener(null);
                                            }
                                            break;
                                        }
                                        // Saving waits 600 ms on the handler of levelAAmount, and
                                        // the dialog is dismissed only then. Owners and
                                        // authorisers are both set on the request before
                                        // model.select, in the same order as the other changes.
                                        levelAAmount.postDelayed(() -> {
                                            try {
                                                ownerAdapter.notifyDataSetChanged();
                                            } catch (Exception ignored) {
                                            }
                                            request.setBusinessOwners(owners);
                                            request.setAuthorisers(authorisers);
                                            model.select(request);
                                            if (!mode.equals("EditBusiness")) {
                                                AddNewBusinessDataSource source = new AddNewBusinessDataSource(parentActivity, serial);
                                                source.update(request);
                                                source.close();
                                            } else {
                                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                                OwnersMandatesStaffActivity.model.select(request);
                                            }
                                            if (parentActivity instanceof OwnersMandatesStaffActivity) {
                                                OwnersMandatesStaffActivity.dirty = true;
                                            }
                                            dialog.dismiss();
                                        }, 600L);
                                    }).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
                            // Returning false reports the drop as unhandled; the deletion happens
                            // only through the dialog.
                            return false;
                        }

                        // The only mandated official cannot be deleted
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                        // The dialog cannot be cancelled, and the owner list and tiles stay as
                        // they were.
                        builder.setCancelable(false).setIcon(R.drawable.ic_exclamation_amber)
                                .setMessage(String.format("Cannot delete the only mandated official. Please make sure a different mandated official exist before deleting!",
                                        tag.getPreferredName())).setTitle("Mandated official")
                                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss());
                        builder.create().show();
                    }
                    return false;
                }

                // The button shrinks and hides at the end of every drag it accepted, whether the
                // drag was dropped or not.
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.e(TAG, "Drag ended");
                    animateFabSize(deleteOwner, false);
                    animateFab(deleteOwner, false);
                    return false;

                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.e(TAG, "Drag entered");
                    animateFabSize(deleteOwner, true);
                    return false;

                case DragEvent.ACTION_DRAG_EXITED:
                    Log.e(TAG, "Drag exit");
                    animateFabSize(deleteOwner, false);
                    return false;

                default:
                    return false;
            }
        };

        // Drop target of the delete buttons of the authoriser levels
        onAuthoriserFabDragListener = (view, event) -> {
            int action = event.getAction();
            View localState = (View) event.getLocalState();
            String level;
            // The level follows the dragged tile: a tiles give "A", c tiles give "C", and any
            // other source counts as "B". The level picks which delete button is resized and
            // hidden.
            if (localState.getId() == auth_a1.getId() || localState.getId() == auth_a2.getId()
                    || localState.getId() == auth_a3.getId()) {
                level = "A";
            } else if (localState.getId() == auth_c1.getId() || localState.getId() == auth_c2.getId()
                    || localState.getId() == auth_c3.getId()) {
                level = "C";
            } else {
                level = "B";
            }
            switch (action) {
                // This button accepts every drag, so ACTION_DRAG_ENDED always reaches it and hides
                // the level buttons.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;

                case DragEvent.ACTION_DROP:
                    // The dragged tile's tag must be a TypeOfAuthoriser, both here and in the
                    // dialog below.
                    Log.e(TAG, "Delete owner " + ((TypeOfAuthoriser) localState.getTag()).getPreferredName());
                    new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew)
                            .setTitle("Remove authoriser")
                            .setMessage("This action will remove authoriser "
                                    + ((TypeOfAuthoriser) localState.getTag()).getPreferredName() + ". Are you sure?")
                            .setIcon(R.drawable.ic_question_amber)
                            .setPositiveButton("Yes", (dialog, which) -> {
                                // After confirmation, the first entry matching preferred name,
                                // phone number and country code (ignoring case) leaves
                                // authorisers, and the loop stops right after the removal. Then
                                // the source tile is emptied. Owner roles are not changed here.
                                TypeOfAuthoriser tag = (TypeOfAuthoriser) localState.getTag();
                                for (TypeOfAuthoriser authoriser : authorisers) {
                                    if (authoriser.getPreferredName().equalsIgnoreCase(tag.getPreferredName())
                                            && authoriser.getPhoneNumber().equalsIgnoreCase(tag.getPhoneNumber())
                                            && authoriser.getPhoneCountryCode().equalsIgnoreCase(tag.getPhoneCountryCode())) {
                                        authorisers.remove(authoriser);
                                        break;
                                    }
                                }
                                if (localState.getId() == auth_a1.getId()) {
                                    auth_a1.setTag(null);
                                    auth_img_a1.clearImage();
                                    a1_authoriser_name.setText("");
                                    auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_a1.postInvalidate();
                                    auth_a1.setOnLongClickListener(null);
                                } else if (localState.getId() == auth_a2.getId()) {
                                    auth_a2.setTag(null);
                                    auth_img_a2.clearImage();
                                    a2_authoriser_name.setText("");
                                    auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_a2.postInvalidate();
                                    auth_a2.setOnLongClickListener(null);
                                } else if (localState.getId() == auth_a3.getId()) {
                                    auth_a3.setTag(null);
                                    auth_img_a3.clearImage();
                                    a3_authoriser_name.setText("");
                                    auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_a3.postInvalidate();
                                    auth_a3.setOnLongClickListener(null);
                                } else if (localState.getId() == auth_b1.getId()) {
                                    auth_b1.setTag(null);
                                    auth_img_b1.clearImage();
                                    b1_authoriser_name.setText("");
                                    auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_b1.postInvalidate();
                                    auth_b1.setOnLongClickListener(null);
                                } else if (localState.getId() == auth_b2.getId()) {
                                    auth_b2.setTag(null);
                                    auth_img_b2.clearImage();
                                    b2_authoriser_name.setText("");
                                    auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_b2.postInvalidate();
                                    auth_b2.setOnLongClickListener(null);
                                } else if (localState.getId() == auth_b3.getId()) {
                                    auth_b3.setTag(null);
                                    auth_img_b3.clearImage();
                                    b3_authoriser_name.setText("");
                                    auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_b3.postInvalidate();
                                    auth_b3.setOnLongClickListener(null);
                                } else if (localState.getId() == auth_c1.getId()) {
                                    auth_c1.setTag(null);
                                    auth_img_c1.clearImage();
                                    c1_authoriser_name.setText("");
                                    auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_c1.postInvalidate();
                                    auth_c1.setOnLongClickListener(null);
                                } else if (localState.getId() == auth_c2.getId()) {
                                    auth_c2.setTag(null);
                                    auth_img_c2.clearImage();
                                    c2_authoriser_name.setText("");
                                    auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_c2.postInvalidate();
                                    auth_c2.setOnLongClickListener(null);
                                } else if (localState.getId() == auth_c3.getId()) {
                                    auth_c3.setTag(null);
                                    auth_img_c3.clearImage();
                                    c3_authoriser_name.setText("");
                                    auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_c3.postInvalidate();
                                    auth_c3.setOnLongClickListener(null);
                                }
                                request.setAuthorisers(authorisers);
                                model.select(request);
                                if (!mode.equals("EditBusiness")) {
                                    AddNewBusinessDataSource source = new AddNewBusinessDataSource(parentActivity, serial);
                                    source.update(request);
                                    source.close();
                                } else {
                                    OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                    OwnersMandatesStaffActivity.model.select(request);
                                }
                                if (parentActivity instanceof OwnersMandatesStaffActivity) {
                                    OwnersMandatesStaffActivity.dirty = true;
                                }
                                dialog.dismiss();
                            }).setNegativeButton("No", (dialog, which) -> dialog.dismiss()).create().show();
                    return false;

                case DragEvent.ACTION_DRAG_ENDED:
                    // The delete button of the dragged tile's level is shrunk and hidden when the
                    // drag ends.
                    if (level.equalsIgnoreCase("A")) {
                        animateFabSize(deleteLevelA, false);
                        animateFab(deleteLevelA, false);
                    } else if (level.equalsIgnoreCase("B")) {
                        animateFabSize(deleteLevelB, false);
                        animateFab(deleteLevelB, false);
                    } else {
                        animateFabSize(deleteLevelC, false);
                        animateFab(deleteLevelC, false);
                    }
                    return false;

                case DragEvent.ACTION_DRAG_ENTERED:
                    // The level's button grows while the drag is over it and shrinks again on
                    // exit.
                    if (level.equalsIgnoreCase("A")) {
                        animateFabSize(deleteLevelA, true);
                    } else if (level.equalsIgnoreCase("B")) {
                        animateFabSize(deleteLevelB, true);
                    } else {
                        animateFabSize(deleteLevelC, true);
                    }
                    return false;

                case DragEvent.ACTION_DRAG_EXITED:
                    if (level.equalsIgnoreCase("A")) {
                        animateFabSize(deleteLevelA, false);
                    } else if (level.equalsIgnoreCase("B")) {
                        animateFabSize(deleteLevelB, false);
                    } else {
                        animateFabSize(deleteLevelC, false);
                    }
                    return false;

                default:
                    return false;
            }
        };

        // Open the add owner dialog unless the profile is in safe mode
        clickOnAddOwner = view -> {
            Bundle bundle = new Bundle();
            bundle.putInt("content_view", R.layout.layout_add_owner);
            // The fragment's arguments must be set, as create() does. A missing "profileAccount"
            // is passed on as 0.
            bundle.putLong("profileAccount", getArguments().getLong("profileAccount", 0L));
            bundle.putSerializable("businessType", businessType);
            // In safe mode, only the snackbar is shown and no dialog opens.
            if (((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                String message = getResources().getString(R.string.safemode_blurp);
                Snackbar snackbar = Snackbar.make(support_1, message, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(layoutParams);
                snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                        .setTypeface(Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
                snackbar.show();
            } else {
                AddOwnerStaffFragment fragment = AddOwnerStaffFragment.create(bundle);
                FragmentManager supportFragmentManager = parentActivity.getSupportFragmentManager();
                // Results go to the static thisFragment, which is the instance last built by
                // create().
                fragment.setTargetFragment(thisFragment, 0);
                fragment.show(supportFragmentManager, "addbusiness_add_owner");
            }
        };
    }

    /**
     * Factory method
     */
    public static AddBusinessAccountFragment5 create(Bundle arguments) {
        // The arguments are kept in the static pageData and the new instance in the static
        // thisFragment, replacing whatever an earlier call stored.
        pageData = arguments;

        thisFragment = new AddBusinessAccountFragment5();
        thisFragment.setArguments(pageData);
        return thisFragment;
    }

}
