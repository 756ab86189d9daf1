/*
 * Drives the owners, support-staff and mandate page of the business check-account flow. Owners
 * appear in a horizontal list, up to two support members sit on their own slots, and authorisers
 * are dragged onto nine tiles in three levels (a, b, c), with one amount field per level. Changes
 * are written onto the request held by the activity-scoped SharedAddBusinessCheckModel and
 * published with model.select, so later steps read the current owners, staff and authorisers.
 * onCreate must run first, because it fetches the request that onCreateView and onViewCreated
 * dereference; onViewCreated restores saved state and wires the listeners. Dialog results reach
 * addButtonClicked or onActivityResult, which start FindImageId: it posts the phone number to a
 * lookup service, and its onPostExecute stores the picture, fills tiles and lists, and publishes
 * the request. Drag state is shared through view tags (an occupied tile's tag is its authoriser),
 * the drag's local-state view and the draggedStaff field.
 */
package za.co.talderex.priviro;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfBusinessCheckAccountRequest;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Receives dialog results through addButtonClicked from AddOwnerInterface. Many fields are static,
 * so pageData, owners, mode, ownerAdapter, parentActivity, businessType, thisFragment and the
 * theme colours are shared by every instance of this class and keep their values after an instance
 * is gone. A new instance therefore starts with whatever owners list an earlier one left until
 * onViewCreated replaces it.
 */
public class AddCheckAccountFragment3Business extends Fragment implements AddOwnerInterface {

    /**
     * Regex character class matching a capital R or any whitespace character, used with replaceAll
     * to strip them from formatted amounts before they go into the level fields. For example the
     * text "R1 000.00" becomes "1000.00", which the level watchers can read back with a Double
     * parse.
     */
    private final static String CONST_CURRENCY_FIX = "[R\\s]";
    /**
     * Fully qualified names compared with params[1].getClass().getCanonicalName() in FindImageId
     * to tell an owner lookup from a staff lookup. They are plain strings, so moving or renaming
     * TypeOfOwnerRoleAndStatus or TypeOfAccountStaffAndStatus without changing them makes both
     * branches miss, and no owner or staff member is then updated from the lookup result.
     */
    private static final String CONST_OWNERROLESTATUS = "za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus";
    private static final String CONST_ACCSTAFFSTATUS = "za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus";

    /**
     * Bundle key under which each dialog launch passes a layout resource id to
     * AddOwnerStaffFragment.create: layout_add_owner for owner dialogs and
     * layout_addstaff_fragment for support staff dialogs.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private final String TAG = "ADDCHECK_FRAGMENT3_BUS";
    /**
     * Arguments bundle, written by create and written again by onCreate from getArguments.
     * onCreateView reads its nested "initData" bundle and onViewCreated its "legalEntityAndFees"
     * list; both dereference it, so the fragment needs an arguments bundle such as the one create
     * supplies.
     */
    private static Bundle pageData;
    /**
     * Theme colours resolved in onCreateView from the "theme" preference. colorPlusTint uses the
     * same colour resource in both themes and tints the plus sign of empty support slots and the
     * trash icon of the four delete buttons; onViewCreated reads it, which works because
     * onCreateView always runs first in the fragment lifecycle.
     */
    private static int formIconColorTint;
    private static int subToolbarBackground;
    private static int colorPlusTint;
    private static int colorDropDownArrowTint;
    private static int colorToolbarIconTint;
    private static int toolbarBackground;
    /**
     * Drop target for owner items, handled by onFabDragListener. An owner long click slides it
     * into view, and DRAG_ENDED in the tile listener or in its own listener slides it out again.
     */
    private CustomFAB deleteOwner;
    /**
     * Drop targets for removing an authoriser of level A, B or C, all three sharing
     * onAuthoriserFabDragListener. authoriserLongClick slides in the button of the dragged tile's
     * level, and DRAG_ENDED in the shared listener shrinks it and slides it out.
     */
    private CustomFAB deleteLevelA;
    private CustomFAB deleteLevelB;
    private CustomFAB deleteLevelC;

    /**
     * Instance made by the latest create call. It is the lifecycle owner of the fragment result
     * listeners and the target fragment of the add-owner dialog. Being static, it refers to the
     * newest instance created through create, which is not necessarily the instance whose listener
     * uses it.
     */
    private static AddCheckAccountFragment3Business thisFragment;
    /**
     * Adapter built over the owners list object itself, so code that adds, removes or replaces
     * owners calls notifyDataSetChanged on it afterwards for the horizontal list to redraw the
     * change.
     */
    private static OwnersMandatesAdapter ownerAdapter;
    private Context context;
    /**
     * Host activity cast in onCreate. It supplies the fragment manager for the dialogs, the system
     * services for vibration, and the context used to load drawables, colours and tile images.
     */
    private static AddCheckAccountActivity parentActivity;
    /**
     * Business type of the request, read in onCreateView. It chooses the owner hint text and is
     * passed to every owner and staff dialog under the key "businessType".
     */
    private static BusinessType businessType;

    /**
     * The nine mandate tiles, three per level a, b and c. A tile's tag holds the TypeOfAuthoriser
     * placed on it or null when it is empty: the drag listeners treat null as free, the level
     * watchers update only tagged tiles, and every removal path resets the tag to null when it
     * clears a tile.
     */
    private LinearLayout auth_a1, auth_a2, auth_a3;
    private LinearLayout auth_b1, auth_b2, auth_b3;
    private LinearLayout auth_c1, auth_c2, auth_c3;
    /**
     * Image views found inside each tile by the shared id tile_image, so each tile has its own;
     * they are cleared with clearImage whenever the tile's authoriser leaves and redrawn by
     * addAuthoriser or a tile move.
     */
    private TileImageView auth_img_a1, auth_img_a2, auth_img_a3;
    private TileImageView auth_img_b1, auth_img_b2, auth_img_b3;
    private TileImageView auth_img_c1, auth_img_c2, auth_img_c3;
    /**
     * Title views found inside each tile by the shared id tile_title; they show the authoriser's
     * preferred name and are set to empty text when the tile is cleared.
     */
    private TextView a1_authoriser_name, a2_authoriser_name, a3_authoriser_name;
    private TextView b1_authoriser_name, b2_authoriser_name, b3_authoriser_name;
    private TextView c1_authoriser_name, c2_authoriser_name, c3_authoriser_name;

    /**
     * One amount field per level. Their watchers copy a typed value onto the authorisers of the
     * level's tagged tiles, and a drop or tile move reads the field through parseLevelAmount to
     * give the authoriser its amount.
     */
    private EditText levelAAmount, levelBAmount, levelCAmount;
    private ImageButton addOwn;
    /**
     * Trash icons for the two support slots. Each opens a confirmation that clears its slot,
     * removes the member from the staff lists and, when an authoriser has the same phone, clears
     * that authoriser's tile too.
     */
    private ImageView deleteSupport1, deleteSupport2;


    /**
     * Default preferences, giving the theme in onCreateView and the stored base URL in
     * addButtonClicked and onActivityResult. FindImageId reassigns it from its own context in
     * onPostExecute.
     */
    private SharedPreferences sharedPreferences;
    private Bundle initData;
    private TextView addOwnerHint;

    /**
     * Authoriser built from a support member when that member's slot starts a drag, because a
     * slot's tag is a TypeOfAccountStaffAndStatus rather than an authoriser. onDragListener drags
     * it in place of the tag, onFabDragListener refuses drags while it is set, and DRAG_ENDED on a
     * mandate tile sets it back to null.
     */
    private TypeOfAuthoriser draggedStaff;
    /**
     * Staff on the two support tiles. The edit path of addButtonClicked finds a member through
     * its slot's tile tag.
     */
    private List<TypeOfAccountStaffAndStatus> supportStaff = new ArrayList<>();

    /**
     * Owners shown in the horizontal list. onViewCreated makes it either a fresh list built from
     * the backend owner response or the request's own list object; in the second case edits to it
     * change the request's list even before setOwners is called.
     */
    private static List<TypeOfOwnerRoleAndStatus> owners = new ArrayList<>();
    private static String mode = "AddBusiness";
    /**
     * Authorisers placed on tiles. When restored it is the request's own list object; with nothing
     * saved it is a new list handed to the request. Listeners change it and then call
     * setAuthorisers and model.select so observers of the model see the new state.
     */
    private List<TypeOfAuthoriser> authorisers;

    private RecyclerView ownersView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Support slot images. An empty slot shows the plus drawable shrunk to 0.3 scale; a filled
     * slot is set to full scale with alpha 0.6 and shows either the member's picture or the
     * silhouette.
     */
    private TileImageView sup1, sup2;
    private TextView supportTitle1, supportTitle2;
    private LinearLayout support_1, support_2;

    /**
     * Texts of the two support slots. The phone views keep the member's country code as their tag,
     * beside the number they show.
     */
    private TextView supportPhone1, supportPhone2, supportRole1, supportRole2;
    /**
     * Containers of the two support slots. Their tag holds the member in that slot or null; a
     * non-null tag switches a slot click to edit mode and is read by the delete dialogs, the
     * long-click drag and the edit branch of addButtonClicked.
     */
    private RelativeLayout supportStaff1, supportStaff2;

    private List<LegalEntityAndFees> legalEntityAndFeesList;

    private Vibrator vibrator;

    /**
     * Request shared through the activity's view model. Changes on this page are written onto it
     * and then published with model.select.
     */
    private TypeOfBusinessCheckAccountRequest request;
    private SharedAddBusinessCheckModel model;
    private BZApplication state;

    /**
     * Factory Method
     * Creates a new Instance of this fragmet
     * with the page information provided.
     *
     * @param bundle
     * @return AddCheckAccountFragment3Business
     */
    public static AddCheckAccountFragment3Business create(Bundle bundle) {
        // Keeps the bundle in the static pageData and also sets it as the arguments, so onCreate
        // gets the same bundle back through getArguments; the new instance is stored in
        // thisFragment before it is returned.
        pageData = bundle;
        thisFragment = new AddCheckAccountFragment3Business();
        thisFragment.setArguments(bundle);
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get data from previous views (if any)
        pageData = getArguments();
        // The host must be AddCheckAccountActivity; any other activity makes this cast throw
        // ClassCastException.
        parentActivity = (AddCheckAccountActivity) getActivity();
        // mode is static and outlives earlier instances, so it is reset here on every creation.
        mode = "AddBusiness";
        context = getActivity();
        // The model is scoped to the activity, so this fragment gets the same
        // SharedAddBusinessCheckModel instance as other code using that activity as owner, and so
        // shares its request with them.
        model = new ViewModelProvider(parentActivity).get(SharedAddBusinessCheckModel.class);
        // Takes the model's current request. onCreateView and onViewCreated dereference it without
        // a null check, so the model must already hold a request when this page is created.
        request = model.getRequest().getValue();
        state = (BZApplication) parentActivity.getApplicationContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initData = pageData.getBundle("initData");

        // Requires the request to carry a who-is-this response with its business type, read once
        // per view creation.
        businessType = request.getWhoIsThisResponse().getWhoIsThis().getBusinessType();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);

        // Set colors based on theme selected
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorSubToolbarBackgroundLight);
            toolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorToolbarBackgroundLight);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
        } else {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowDark);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorSubToolbarBackgroundDark);
            toolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorToolbarBackgroundDark);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
        }

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        final View contentView = inflater.inflate(R.layout.fragment_addbusiness_page_5, container, false);

        Drawable infoIcon = ContextCompat.getDrawable(context, R.drawable.ic_question_info);
        Drawable buttonIcon = ContextCompat.getDrawable(context, R.drawable.ic_fat_add);
        Drawable roleButtonIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_auth);
        Drawable rubbishIcon = ContextCompat.getDrawable(context, R.drawable.ic_rubbish_small);

        addOwn = contentView.findViewById(R.id.add_ownersBtn);
        deleteSupport1 = contentView.findViewById(R.id.delete_support_1);
        deleteSupport2 = contentView.findViewById(R.id.delete_support_2);

        DrawableCompat.wrap(infoIcon);
        DrawableCompat.wrap(buttonIcon);
        DrawableCompat.wrap(roleButtonIcon);
        DrawableCompat.wrap(rubbishIcon);

        // The info icon takes the toolbar icon colour while the add and arrow icons take the
        // sub-toolbar background colour; the tinted drawables are the ones then set on the views
        // below.
        DrawableCompat.setTint(infoIcon, colorToolbarIconTint);
        DrawableCompat.setTint(buttonIcon, subToolbarBackground);
        DrawableCompat.setTint(roleButtonIcon, subToolbarBackground);
        DrawableCompat.setTint(rubbishIcon, colorToolbarIconTint);

        // Both support delete icons get the same drawable object, so they share its tint.
        deleteSupport1.setImageDrawable(rubbishIcon);
        deleteSupport2.setImageDrawable(rubbishIcon);
        ((ImageView) contentView.findViewById(R.id.arrow_head)).setImageDrawable(roleButtonIcon);
        ((ImageView) contentView.findViewById(R.id.arrow_head_c)).setImageDrawable(roleButtonIcon);

        addOwn.setImageDrawable(buttonIcon);

        // Clears any old item views and adapter before onViewCreated attaches a new
        // OwnersMandatesAdapter.
        ownersView = contentView.findViewById(R.id.owners_and_officials);
        ownersView.removeAllViewsInLayout();
        ownersView.setAdapter(null);

        deleteOwner = contentView.findViewById(R.id.delete_owner);
        deleteLevelA = contentView.findViewById(R.id.delete_authoriser_a);
        deleteLevelB = contentView.findViewById(R.id.delete_authoriser_b);
        deleteLevelC = contentView.findViewById(R.id.delete_authoriser_c);
        // One drawable tinted with colorPlusTint is shared by the four delete buttons.
        Drawable deleteFab = ContextCompat.getDrawable(context, R.drawable.ic_rubbish_small);
        DrawableCompat.wrap(deleteFab);
        DrawableCompat.setTint(deleteFab, colorPlusTint);
        deleteOwner.setImageDrawable(deleteFab);
        deleteLevelA.setImageDrawable(deleteFab);
        deleteLevelB.setImageDrawable(deleteFab);
        deleteLevelC.setImageDrawable(deleteFab);

        // Hide all the fabs
        animateFab(deleteOwner, false);
        // animateFab with false moves each button to translationX 500 px over half a second; a
        // long click on a draggable item or tile later moves the relevant one back to zero
        // translation.
        animateFab(deleteLevelA, false);
        animateFab(deleteLevelB, false);
        animateFab(deleteLevelC, false);

        infoIcon.setBounds(0, 50, 10, 50);
        ((TextView) contentView.findViewById(R.id.header_1)).setCompoundDrawablesWithIntrinsicBounds(null, null, infoIcon, null);
        ((TextView) contentView.findViewById(R.id.header_2)).setCompoundDrawablesWithIntrinsicBounds(null, null, infoIcon, null);
        ((TextView) contentView.findViewById(R.id.header_3)).setCompoundDrawablesWithIntrinsicBounds(null, null, infoIcon, null);
        // Padding in raw pixels: 20 on the left, top and bottom, 10 on the right beside the info
        // icon.
        contentView.findViewById(R.id.header_1).setPadding(20, 20, 10, 20);
        contentView.findViewById(R.id.header_2).setPadding(20, 20, 10, 20);
        contentView.findViewById(R.id.header_3).setPadding(20, 20, 10, 20);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Plus sign tinted with colorPlusTint. It is the picture of an empty support slot here and
        // is set again when a support member is deleted from a slot.
        final Drawable plus = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_plus));
        DrawableCompat.setTint(plus, colorPlusTint);

        auth_a1 = view.findViewById(R.id.a_one);
        auth_a2 = view.findViewById(R.id.a_two);
        auth_a3 = view.findViewById(R.id.a_three);
        auth_b1 = view.findViewById(R.id.b_one);
        auth_b2 = view.findViewById(R.id.b_two);
        auth_b3 = view.findViewById(R.id.b_three);
        auth_c1 = view.findViewById(R.id.c_one);
        auth_c2 = view.findViewById(R.id.c_two);
        auth_c3 = view.findViewById(R.id.c_three);

        // Each tile layout contains its own tile_image and tile_title, so lookups are done inside
        // the tile rather than in the whole view, which would find only one of them.
        auth_img_a1 = auth_a1.findViewById(R.id.tile_image);
        auth_img_a2 = auth_a2.findViewById(R.id.tile_image);
        auth_img_a3 = auth_a3.findViewById(R.id.tile_image);
        auth_img_b1 = auth_b1.findViewById(R.id.tile_image);
        auth_img_b2 = auth_b2.findViewById(R.id.tile_image);
        auth_img_b3 = auth_b3.findViewById(R.id.tile_image);
        auth_img_c1 = auth_c1.findViewById(R.id.tile_image);
        auth_img_c2 = auth_c2.findViewById(R.id.tile_image);
        auth_img_c3 = auth_c3.findViewById(R.id.tile_image);

        a1_authoriser_name = auth_a1.findViewById(R.id.tile_title);
        a2_authoriser_name = auth_a2.findViewById(R.id.tile_title);
        a3_authoriser_name = auth_a3.findViewById(R.id.tile_title);
        b1_authoriser_name = auth_b1.findViewById(R.id.tile_title);
        b2_authoriser_name = auth_b2.findViewById(R.id.tile_title);
        b3_authoriser_name = auth_b3.findViewById(R.id.tile_title);
        c1_authoriser_name = auth_c1.findViewById(R.id.tile_title);
        c2_authoriser_name = auth_c2.findViewById(R.id.tile_title);
        c3_authoriser_name = auth_c3.findViewById(R.id.tile_title);

        sup1 = view.findViewById(R.id.tile_support_image_1);
        sup2 = view.findViewById(R.id.tile_support_image_2);
        // Empty support slots show the plus at 0.3 scale; restoring or adding a member sets scale
        // 1 and alpha 0.6, and deleting the member returns the slot to 0.3 with full alpha.
        sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sup1.setScaleX(0.3f);
        sup1.setScaleY(0.3f);
        sup2.setScaleX(0.3f);
        sup2.setScaleY(0.3f);
        sup2.setImageDrawable(plus);
        sup1.setImageDrawable(plus);

        support_1 = view.findViewById(R.id.greybar_1);
        support_2 = view.findViewById(R.id.greybar_2);
        // Slot details stay hidden until a member fills the slot, through the restore below or a
        // lookup result in FindImageId.
        support_1.setVisibility(View.GONE);
        support_2.setVisibility(View.GONE);

        supportStaff1 = view.findViewById(R.id.support1);
        supportStaff2 = view.findViewById(R.id.support2);
        supportTitle1 = view.findViewById(R.id.support1_title);
        supportPhone1 = view.findViewById(R.id.support1_phone);
        supportRole1 = view.findViewById(R.id.support1_roll);
        supportTitle2 = view.findViewById(R.id.support2_title);
        supportPhone2 = view.findViewById(R.id.support2_phone);
        supportRole2 = view.findViewById(R.id.support2_roll);

        levelAAmount = view.findViewById(R.id.levelA_intput);
        levelBAmount = view.findViewById(R.id.levelB_intput);
        levelCAmount = view.findViewById(R.id.levelC_intput);

        addOwnerHint = view.findViewById(R.id.boo_hint);

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard for this window as the page's view is created.
        inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        sup1.setOnClickListener(view2 -> {
            // Launch add staff dialog fragment
            Bundle intentData = new Bundle();
            intentData.putInt(PARAM_CONTENT_VIEW, R.layout.layout_addstaff_fragment);
            intentData.putSerializable("businessType", businessType);
            // With slot 1 empty the dialog opens to add a member; with a member on the slot it
            // receives that member and the action becomes the edit action, matching the action
            // names addButtonClicked branches on.
            String action = "addbusinesscheck_add_staff";
            if (supportStaff1.getTag() != null) {
                intentData.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff1.getTag());
                action = "addbusinesscheck_edit_staff";
            }
            // This is the slot number, 1 or 2. Staff results come back with this 1-based position.
            // FindImageId uses it to choose sup1 or sup2, and the edit branch of addButtonClicked
            // reads the tag of that slot's tile.
            intentData.putInt("supportStaff", 1);

            AddOwnerStaffFragment addStaff = AddOwnerStaffFragment.create(intentData);

            FragmentManager manager = parentActivity.getSupportFragmentManager();
            manager.setFragmentResultListener(action, thisFragment, ((requestKey, result) -> {
                Log.w(TAG, "Moet nou hieso gebeer...");
            }));

            // The action string is also the dialog's fragment tag.
            addStaff.show(manager, action);
        });

        // Same flow as the sup1 click for slot 2: it reads supportStaff2's tag and sends slot
        // number 2.
        sup2.setOnClickListener(view2 -> {
            // Launch add staff dialog fragment
            Bundle intentData = new Bundle();
            intentData.putInt(PARAM_CONTENT_VIEW, R.layout.layout_addstaff_fragment);
            intentData.putSerializable("businessType", businessType);
            String action = "addbusinesscheck_add_staff";
            if (supportStaff2.getTag() != null) {
                intentData.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff2.getTag());
                action = "addbusinesscheck_edit_staff";
            }
            intentData.putInt("supportStaff", 2);

            AddOwnerStaffFragment addStaff = AddOwnerStaffFragment.create(intentData);

            FragmentManager manager = parentActivity.getSupportFragmentManager();
            manager.setFragmentResultListener(action, thisFragment, ((requestKey, result) -> {
                Log.w(TAG, "Moet nou hieso gebeer...");
            }));

            addStaff.show(manager, action);
        });

        // Get the initData on which this page should initialise
        legalEntityAndFeesList = (ArrayList<LegalEntityAndFees>) pageData.getSerializable("legalEntityAndFees");
        Log.e(TAG, "Mode: " + mode);

        // If there are owners received from backend (in case we lost the current info) then use these exiting owners
        if (!request.getOwnerResponse().getOwners().isEmpty() && (request.getOwners() == null || request.getOwners().isEmpty())) {

            owners = new ArrayList<>();
            Log.e("FRAG3", "Getting owners from initData!!");
            for (OwnerRoleAndStatus owner : request.getOwnerResponse().getOwners()) {
                // Put in adapter to show the owners list and show it on the screen
                TypeOfOwnerRoleAndStatus newOwner = new TypeOfOwnerRoleAndStatus();
                // Fields are copied one by one; the business type comes from the response as a
                // whole, and the customer and user ids come from the request, converted to
                // BigInteger.
                newOwner.setPreferredName(owner.getPreferredName());
                newOwner.setFudiciary(owner.isFudiciary());
                newOwner.setFudiciaryType(owner.getFudiciaryType());
                newOwner.setSurname(owner.getSurname());
                newOwner.setName(owner.getName());
                newOwner.setImage(owner.getImage());
                newOwner.setRoles(owner.getRoles());
                newOwner.setPhoneNumber(owner.getPhoneNumber());
                newOwner.setPhoneCountryCode(owner.getPhoneCountryCode());
                newOwner.setMandatedOffical(owner.getMandatedOffical());
                newOwner.setBusinessType(request.getOwnerResponse().getBusinessType());
                newOwner.setCustomerId(BigInteger.valueOf(request.getCustomerId()));
                newOwner.setUserId(BigInteger.valueOf(request.getUserId()));
                newOwner.setDateOfBirth(owner.getDateOfBirth());
                newOwner.setIdOrPassportNumber(owner.getIdOrPassportNumber());
                newOwner.setNationality(owner.getNationality());
                newOwner.setForeigner(owner.isForeigner());
                newOwner.setValidIDNumber(owner.isValidIDNumber());
                newOwner.setImage(owner.getImage());
                newOwner.setGender(owner.getGender());
                owners.add(newOwner);
            }
            // The request now holds the same list object as owners, so later in-place edits to
            // owners reach it too.
            request.setOwners(owners);
        } else if (request.getOwners() != null && !request.getOwners().isEmpty()) {
            // Use the existing owners on the request
            Log.e("FRAG3", "Getting owners from request!!");
            // Shares the request's list rather than copying it. If neither branch runs, the static
            // owners keeps whatever list an earlier instance left in it.
            owners = request.getOwners();
        }
        // Publishes the request once the owners are settled.
        model.select(request);

        // PTY_LTD, CC_CLOSED_CORPORATION and SOLE_OWNER each get their own hint text; any other
        // business type keeps the hint text from the layout.
        if (businessType.equals(BusinessType.PTY_LTD)) {
            addOwnerHint.setText(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_pty_header));
        } else if (businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
            addOwnerHint.setText(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_cc_header));
        } else if (businessType.equals(BusinessType.SOLE_OWNER)) {
            addOwnerHint.setText(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_sole_header));
        }

        Log.e(TAG, "Owners: " + owners.size());
        for (TypeOfOwnerRoleAndStatus own : owners) {
            Log.d("OWNER", "Owner: " + own.getPreferredName() + "  " + own.getName() + " " + own.getRoles());
        }

        // The adapter receives the same owners list. A click opens the owner dialog; a long click
        // starts dragging the owner toward a mandate tile or the delete-owner button.
        ownerAdapter = new OwnersMandatesAdapter(parentActivity, owners, new OwnersMandatesAdapter.OnOwnerItemClickListener() {

            @Override
            public void onItemClicked(TypeOfOwnerRoleAndStatus owner, View view) {
                Bundle intentData = new Bundle();
                intentData.putInt(PARAM_CONTENT_VIEW, R.layout.layout_add_owner);
                intentData.putSerializable("businessType", businessType);
                // Starts in add mode. Only an owner whose preferred name starts with none of the
                // three listed prefixes is sent to the dialog in edit mode, with the owner object
                // and its index.
                String action = "addbusinesscheck_add_owner";

                // Pass the owner to the form
                if (!owner.getPreferredName().startsWith("who owns ") && !owner.getPreferredName().startsWith("directors of") && !owner.getPreferredName().startsWith("members of ")) {

                    Log.e(TAG, "Owner name: " + owner.getPreferredName());

                    if (mode.equals("EditBusiness")) {
                        // get the profile account parameter
                        Long profileAccount = getArguments().getLong("profileAccount", 0L);
                        intentData.putLong("profileAccount", profileAccount);
                    }

                    intentData.putSerializable("owner", owner);

                    // Find position of owner and set position
                    for (int i = 0; i < owners.size(); i++) {
                        // The index is the first entry whose preferred name, country code and
                        // number all match ignoring case; if none matches, no position is put in
                        // the bundle. Example: a clicked owner equal on all three fields to the
                        // entry at index 2 sends position 2, and an edit result carrying it
                        // replaces owners[2] in FindImageId.
                        TypeOfOwnerRoleAndStatus own = owners.get(i);
                        if (own.getPreferredName().equalsIgnoreCase(owner.getPreferredName())
                                && own.getPhoneCountryCode().equalsIgnoreCase(owner.getPhoneCountryCode())
                                && own.getPhoneNumber().equalsIgnoreCase(owner.getPhoneNumber())) {
                            // addButtonClicked reads this value back under "position" from the
                            // dialog's result; without it the edit branch defaults to -1 and does
                            // nothing.
                            intentData.putInt("position", i);
                            break;
                        }
                    }

                    Log.d("OWNER", "Owner: " + owner);
                    // The edit action makes addButtonClicked update the owner at the sent position
                    // instead of adding a new one.
                    action = "addbusinesscheck_owner_edit";
                }

                AddOwnerStaffFragment addOwner = AddOwnerStaffFragment.create(intentData);
                FragmentManager manager = parentActivity.getSupportFragmentManager();
                manager.setFragmentResultListener(action, thisFragment, ((requestKey, result) -> {
                    Log.w(TAG, "Moet nou hieso gebeer...");
                }));
                addOwner.show(manager, action);
            }


            @Override
            public void onItemLongClick(TypeOfOwnerRoleAndStatus owner, View view) {

                // Do not delete the placeholder tile
                if (!owner.getName().equals("placeholder")) {
                    // Brings the delete-owner button into view for this drag; DRAG_ENDED in the
                    // tile listener and in the button's own listener slides it out again.
                    animateFab(deleteOwner, true);

                    // Provide vibration feedback when dragging starts
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        // Vibrates for 400 ms at amplitude 255, the highest amplitude
                        // VibrationEffect accepts: through VibratorManager on API 31 and later,
                        // through VibrationEffect on API 26 to 30, and with the plain millisecond
                        // call below that.
                        VibratorManager vm = (VibratorManager) parentActivity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        vm.getDefaultVibrator().vibrate(VibrationEffect.createOneShot(400, 255));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Vibrator v = (Vibrator) parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        //deprecated in API 26
                        Vibrator v = (Vibrator) parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(400);
                    }

                    View.DragShadowBuilder shadowBuilder = new FullsizeShadowBuilder(view);
                    // Clip text is two digits, the first 1 when the owner is a foreigner and the
                    // second 1 when fiduciary; a foreign, non-fiduciary owner gives "10". The
                    // listeners in this class read the owner from the view tag, not from this
                    // clip.
                    ClipData clipData = ClipData.newPlainText("BF", ((owner.isForeigner()) ? "1" : "0") + ((owner.isFudiciary()) ? "1" : "0"));

                    // Convert owner to TypeOfAuthoriser object
                    TypeOfAuthoriser authoriser = new TypeOfAuthoriser();
                    // The owner's integer position becomes the authoriser's position text, for
                    // example 3 gives "3". onFabDragListener parses it back with Integer.parseInt,
                    // and a drop on a mandate tile replaces it with a tile code such as "a1".
                    authoriser.setPreferredName(owner.getPreferredName());
                    authoriser.setPosition(String.valueOf(owner.getPosition()));
                    authoriser.setName(owner.getName());
                    authoriser.setPhoneCountryCode(owner.getPhoneCountryCode());
                    authoriser.setPhoneNumber(owner.getPhoneNumber());
                    authoriser.setImage(owner.getImage());
                    authoriser.setBusinessType(owner.getBusinessType());
                    authoriser.setMandatedOfficial(owner.getMandatedOffical());

                    // The tag carries the converted authoriser. The drag's local state is this
                    // item view, so the drop listeners reach the authoriser through
                    // getLocalState() followed by getTag().
                    view.setTag(authoriser);

                    // Flags 0 keep the drag inside this app's window.
                    view.startDragAndDrop(clipData, shadowBuilder, view, 0);
                }
            }
        });

        // Show the owners and mandates
        LinearLayoutManager layoutManager = new LinearLayoutManager(parentActivity, RecyclerView.HORIZONTAL, false);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ownersView.setLayoutManager(layoutManager);
        // The adapter is shown through a horizontal LinearLayoutManager, one owner item after
        // another.
        ownersView.setAdapter(ownerAdapter);

        // Opens the add-owner dialog through clickOnAddOwner.
        addOwn.setOnClickListener(clickOnAddOwner);


        // Initialise required icons and colors
        Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
        // Silhouette tinted with the primary dark text colour, used for restored staff whose image
        // id is "defaultPerson".
        BitmapDrawable personDrawable = new BitmapDrawable(getResources(), bm1);
        int tint3 = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
        DrawableCompat.wrap(personDrawable).setTint(tint3);

        // Restore previously added support staff members
        if (request.getStaffList() != null && !request.getStaffList().isEmpty()) {

            // Get the data for staff members and input them in the app
            TypeOfAccountStaffAndStatus staff1 = request.getStaffList().get(0);

            // Slot 1 shows the first member of the saved staff list at full scale and 0.6 alpha.
            sup1.setScaleX(1f);
            sup1.setScaleY(1f);
            sup1.setAlpha(0.6f);
            // The image id "defaultPerson" means no picture, so the silhouette is shown fitted;
            // any other id is loaded through setImageURL and cropped to fill the slot.
            if (staff1.getImage().getImageId().equals("defaultPerson")) {
                sup1.setImageDrawable(personDrawable);
                sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                sup1.setImageURL(parentActivity, staff1.getImage().getImageId(), staff1.getImage().isFace(), true, null);
                sup1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            support_1.setVisibility(View.VISIBLE);
            Log.w(TAG, staff1.getName());
            supportTitle1.setText(staff1.getName());
            supportPhone1.setText(staff1.getPhoneNumber());
            supportPhone1.setTag(staff1.getPhoneCountryCode());
            supportRole1.setText(staff1.getStaffType());
            // The tag marks slot 1 as occupied; long clicks on both the container and the image
            // start dragging the member toward a mandate tile.
            supportStaff1.setTag(staff1);
            supportStaff1.setOnLongClickListener(supportStaffLongClick);
            sup1.setOnLongClickListener(supportStaffLongClick);
            // supportStaff is rebuilt from the saved list. Only its first two entries are shown
            // and copied, so a longer saved list is reduced to two entries when supportStaff is
            // later written back to the request.
            supportStaff = new ArrayList<>();

            supportStaff.add(staff1);

            // Slot 2 is filled only when the saved list has a second entry.
            if (request.getStaffList().size() > 1) {

                // Get the data for staff members and input them in the app
                TypeOfAccountStaffAndStatus staff2 = request.getStaffList().get(1);

                // Same restore as slot 1, for the second saved member.
                sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                sup2.setScaleX(1f);
                sup2.setScaleY(1f);
                sup2.setAlpha(0.6f);
                if (staff2.getImage().getImageId().equals("defaultPerson")) {
                    sup2.setImageDrawable(personDrawable);
                    sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    sup2.setImageURL(parentActivity, staff2.getImage().getImageId(), staff2.getImage().isFace(), true, null);
                    sup2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                support_2.setVisibility(View.VISIBLE);
                Log.w(TAG, staff2.getName());
                supportTitle2.setText(staff2.getName());
                supportPhone2.setText(staff2.getPhoneNumber());
                supportPhone2.setTag(staff2.getPhoneCountryCode());
                supportRole2.setText(staff2.getStaffType());
                supportStaff2.setTag(staff2);
                supportStaff2.setOnLongClickListener(supportStaffLongClick);
                sup2.setOnLongClickListener(supportStaffLongClick);

                supportStaff.add(staff2);
            }
        } else {

            // reset the staff list on the request
            request.setStaffList(new ArrayList<>());
        }

        // Restore previously added authorisers
        if (request.getAuthorisers() != null && !request.getAuthorisers().isEmpty()) {
            // Reuses the request's authoriser list object, so changes made through authorisers are
            // visible on the request even before setAuthorisers is called.
            authorisers = request.getAuthorisers();

            Locale locale = Locale.getDefault();
            // When the logged-in user's idd equals 27 the amounts are formatted with the en-ZA
            // locale; otherwise the device's default locale is used.
            if (AccountsActivity.loggedInUser.getIdd() == 27) {
                locale = new Locale("en", "ZA");
            }

            // Currency format with exactly two decimals, rounded down; for example 99.999 gets
            // 99.99 as its number part rather than 100.00.
            NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
            formatter.setRoundingMode(RoundingMode.FLOOR);

            // Sort existing authorisers
            if (mode.equals("EditBusiness")) {
                // Make a TreeMap to hold the automatically sorted amounts
                // and mandate levels
                Map<BigDecimal, String> sortedAmounts = new TreeMap<>();

                // Process the list of mandate authorisers
                for (Authoriser auth : authorisers) {
                    sortedAmounts.put(auth.getAuthAmount(), "");
                }

                // Calculate the mandate levels
                if (!authorisers.isEmpty()) {
                    String mandateLevel = "b";
                    for (Map.Entry<BigDecimal, String> entry : sortedAmounts.entrySet()) {
                        entry.setValue(mandateLevel);
                        if (mandateLevel.equals("b")) {
                            levelBAmount.setText(formatter.format(entry.getKey()).replace(",", ".").replaceAll("\\s", ""));
                        } else {
                            levelAAmount.setText(formatter.format(entry.getKey()).replace(",", ".").replaceAll("\\s", ""));
                        }
                        System.out.println(entry.getKey() + " => " + entry.getValue());
                        mandateLevel = "a";
                    }

                    // sort authorisers list according to authAmounts
                    Collections.sort(authorisers, (o1, o2) -> o1.getAuthAmount().compareTo(o2.getAuthAmount()));

                    // Tag the authorisers with their mandate level
                    final BigDecimal zero = new BigDecimal(0);
                    int posA = 0, posB = 0;
                    for (int i = authorisers.size() - 1; i >= 0; i--) {
                        String ml = sortedAmounts.get((authorisers.get(i).getAuthAmount() != null) ? authorisers.get(i).getAuthAmount() : zero);
                        if (ml.equals("a")) {
                            authorisers.get(i).setPosition(ml + (++posA));
                        } else {
                            authorisers.get(i).setPosition(ml + (++posB));
                        }
                    }
                }
            }

            // Loop through each mandate authoriser and put it in the levels
            for (TypeOfAuthoriser auth : authorisers) {
                // Each authoriser writes its amount into its level's field, so the last one of a
                // level in list order decides the text shown.
                BigDecimal amount = (auth.getAuthAmount() != null) ? auth.getAuthAmount() : BigDecimal.ZERO;
                // Positions are matched ignoring case, so "A1" and "a1" pick the same tile. The
                // tag set in each branch marks the tile as occupied for the drag listeners and the
                // level watchers.
                if (auth.getPosition().equalsIgnoreCase("a1")) {
                    // The formatted text has commas turned into dots and then R and whitespace
                    // removed; for instance the text "R1 000,00" would become "1000.00". The level
                    // watchers are attached only after this loop, so these setText calls change no
                    // authoriser's amount.
                    levelAAmount.setText(formatter.format(amount)
                            .replace(",", ".").replaceAll("[R\\s]", ""));
                    auth_a1.setTag(auth);
                } else if (auth.getPosition().equalsIgnoreCase("a2")) {
                    levelAAmount.setText(formatter.format(amount)
                            .replace(",", ".").replaceAll(CONST_CURRENCY_FIX, ""));
                    auth_a2.setTag(auth);
                } else if (auth.getPosition().equalsIgnoreCase("a3")) {
                    levelAAmount.setText(formatter.format(amount)
                            .replace(",", ".")
                            .replaceAll(CONST_CURRENCY_FIX, ""));
                    auth_a3.setTag(auth);
                } else if (auth.getPosition().equalsIgnoreCase("b1")) {
                    levelBAmount.setText(formatter.format(amount)
                            .replace(",", ".")
                            .replaceAll(CONST_CURRENCY_FIX, ""));
                    auth_b1.setTag(auth);
                } else if (auth.getPosition().equalsIgnoreCase("b2")) {
                    levelBAmount.setText(formatter.format(amount)
                            .replace(",", ".")
                            .replaceAll(CONST_CURRENCY_FIX, ""));
                    auth_b2.setTag(auth);
                } else if (auth.getPosition().equalsIgnoreCase("b3")) {
                    levelBAmount.setText(formatter.format(amount)
                            .replace(",", ".")
                            .replaceAll(CONST_CURRENCY_FIX, ""));
                    auth_b3.setTag(auth);
                } else if (auth.getPosition().equalsIgnoreCase("c1")) {
                    levelCAmount.setText(formatter.format(amount)
                            .replace(",", ".")
                            .replaceAll(CONST_CURRENCY_FIX, ""));
                    auth_c1.setTag(auth);
                } else if (auth.getPosition().equalsIgnoreCase("c2")) {
                    levelCAmount.setText(formatter.format(amount)
                            .replace(",", ".")
                            .replaceAll(CONST_CURRENCY_FIX, ""));
                    auth_c2.setTag(auth);
                } else if (auth.getPosition().equalsIgnoreCase("c3")) {
                    levelCAmount.setText(formatter.format(amount)
                            .replace(",", ".")
                            .replaceAll(CONST_CURRENCY_FIX, ""));
                    auth_c3.setTag(auth);
                }
                // Draws the authoriser's name and picture on the tile chosen by its position and
                // makes that tile long-clickable for dragging.
                addAuthoriser(auth);
            }
        } else {
            // With nothing saved, a new empty list is started and handed to the request, so later
            // additions reach the request directly.
            authorisers = new ArrayList<>();
            // reset the authorisers list on the request
            request.setAuthorisers(authorisers);
        }
        // Publishes the request with the restored or emptied staff and authoriser lists.
        model.select(request);

        // Fires on every edit of the level A field. Typing 500 calls it with "5", "50" and "500",
        // and each call writes the value to the level's authorisers and publishes the request.
        // Clearing the field skips the update, so the last non-empty value stays on the
        // authorisers.
        levelAAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set all A level authorisers current amount
                if (s.length() > 0) {
                    // For each occupied A tile, the tagged authoriser is removed from the list,
                    // given the parsed amount and appended again, so it moves to the end of the
                    // list; the tag is then set back to the same object.
                    if (auth_a1.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_a1.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_a1.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_a2.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_a2.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_a2.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_a3.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_a3.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_a3.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    // Publishes the request once the A tiles are updated.
                    request.setAuthorisers(authorisers);
                    model.select(request);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same flow as the level A watcher, for the three B tiles.
        levelBAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set all B level authorisers current amount
                if (s.length() > 0) {
                    // Occupied B tiles get the typed amount in the same remove, update and append
                    // order as level A; Double.valueOf yields the same number as
                    // Double.parseDouble here.
                    if (auth_b1.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_b1.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.valueOf(levelBAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_b1.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_b2.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_b2.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.valueOf(levelBAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_b2.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_b3.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_b3.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.valueOf(levelBAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_b3.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    request.setAuthorisers(authorisers);
                    model.select(request);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same flow as the level A watcher, for the three C tiles.
        levelCAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Set all C level authorisers current amount
                    if (auth_c1.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_c1.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_c1.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_c2.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_c2.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_c2.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_c3.getTag() != null) {
                        try {
                            TypeOfAuthoriser auth = (TypeOfAuthoriser) auth_c3.getTag();
                            authorisers.remove(auth);
                            auth.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString())));
                            authorisers.add(auth);
                            auth_c3.setTag(auth);
                        } catch (Exception e) {
                        }
                    }
                    request.setAuthorisers(authorisers);
                    model.select(request);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Asks before removing the member on slot 1. The plain message is replaced when the member
        // also holds a mandate tile, so the user sees that the authoriser goes too.
        deleteSupport1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm deletion of this support
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
                // The member comes from slot 1's tag, and the dialog reads its name, so the slot
                // must be filled when this runs.
                TypeOfAccountStaffAndStatus supportStaffMember = (TypeOfAccountStaffAndStatus) supportStaff1.getTag();
                builder.setTitle(getResources().getString(R.string.delete_owners_mandates_staff_popup_title))
                        .setMessage(String.format(getString(R.string.delete_owners_mandates_staff_popup_message), supportStaffMember.getName()))
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_question_amber)
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        });
                // A member counts as an authoriser when name, country code and number all match
                // one ignoring case. The level letter is the first character of its position in
                // upper case, so "c2" shows "C".
                for (TypeOfAuthoriser authoriser : authorisers) {
                    if (supportStaffMember.getName().equalsIgnoreCase(authoriser.getName()) && supportStaffMember.getPhoneCountryCode().equalsIgnoreCase(authoriser.getPhoneCountryCode()) && supportStaffMember.getPhoneNumber().equalsIgnoreCase(authoriser.getPhoneNumber())) {
                        builder.setMessage(String.format(getString(R.string.delete_owners_mandates_staffandauthoriser_popup_message), supportStaffMember.getName(), supportStaffMember.getName(), authoriser.getPosition().substring(0, 1).toUpperCase()));
                        break;
                    }
                }
                // Confirming puts the slot back to its empty look: plus sign at 0.3 scale and full
                // alpha, details hidden, tags and long clicks removed.
                builder.setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialog, which) -> {
                    // Remove staff from view

                    sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    sup1.setScaleX(0.3f);
                    sup1.setScaleY(0.3f);
                    sup1.clearImage();
                    sup1.setImageDrawable(plus);
                    sup1.setAlpha(1f);
                    support_1.setVisibility(View.GONE);
                    supportTitle1.setText("");
                    supportPhone1.setText("");
                    supportPhone1.setTag(null);
                    supportRole1.setText("");
                    supportStaff1.setTag(null);
                    supportStaff1.setOnLongClickListener(null);
                    sup1.setOnLongClickListener(null);

                    // Persist the removal from owner list
                    request.getStaffList().remove(supportStaffMember);
                    // The member leaves both the request's list and supportStaff; after a restore
                    // or an earlier change these may be the same list object, since supportStaff
                    // is handed to the request.
                    supportStaff.remove(supportStaffMember);

                    // The authoriser to clear is found by country code and number with exact
                    // comparison, without the name check used for the message.
                    for (TypeOfAuthoriser authoriser : authorisers) {
                        if (authoriser.getPhoneCountryCode().equals(supportStaffMember.getPhoneCountryCode()) && authoriser.getPhoneNumber().equals(supportStaffMember.getPhoneNumber())) {
                            // The loop stops with break right after this removal, so the for-each
                            // iterator is not used again on the changed list.
                            authorisers.remove(authoriser);

                            // Remove it from Amount
                            if (authoriser.getPosition().equalsIgnoreCase("a1")) {
                                // The matching tile is reset: tag null, image and name cleared,
                                // drop note shown and long click removed, so it reads as free to
                                // the drag listeners.
                                auth_a1.setTag(null);
                                auth_img_a1.clearImage();
                                a1_authoriser_name.setText("");
                                auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a1.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("a2")) {
                                auth_a2.setTag(null);
                                auth_img_a2.clearImage();
                                a2_authoriser_name.setText("");
                                auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a2.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("a3")) {
                                auth_a3.setTag(null);
                                auth_img_a3.clearImage();
                                a3_authoriser_name.setText("");
                                auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a3.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("b1")) {
                                auth_b1.setTag(null);
                                auth_img_b1.clearImage();
                                b1_authoriser_name.setText("");
                                auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b1.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("b2")) {
                                auth_b2.setTag(null);
                                auth_img_b2.clearImage();
                                b2_authoriser_name.setText("");
                                auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b2.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("b3")) {
                                auth_b3.setTag(null);
                                auth_img_b3.clearImage();
                                b3_authoriser_name.setText("");
                                auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b3.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("c1")) {
                                auth_c1.setTag(null);
                                auth_img_c1.clearImage();
                                c1_authoriser_name.setText("");
                                auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c1.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("c2")) {
                                auth_c2.setTag(null);
                                auth_img_c2.clearImage();
                                c2_authoriser_name.setText("");
                                auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c2.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("c3")) {
                                auth_c3.setTag(null);
                                auth_img_c3.clearImage();
                                c3_authoriser_name.setText("");
                                auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c3.setOnLongClickListener(null);
                            }
                            break;
                        }
                    }
                    // Publishes the request with the updated authorisers and staff list.
                    request.setAuthorisers(authorisers);

                    // Persist the removal
                    request.setStaffList(supportStaff);
                    model.select(request);
                    dialog.dismiss();
                });

                builder.create().show();
            }
        });


        // Same removal as slot 1, for the member on slot 2.
        deleteSupport2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm deletion of this support
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
                TypeOfAccountStaffAndStatus supportStaffMember = (TypeOfAccountStaffAndStatus) supportStaff2.getTag();
                builder.setTitle(getResources().getString(R.string.delete_owners_mandates_staff_popup_title))
                        .setMessage(String.format(getString(R.string.delete_owners_mandates_staff_popup_message), supportStaffMember.getName()))
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_question_amber)
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            dialog.dismiss();
                        });
                for (TypeOfAuthoriser authoriser : authorisers) {
                    if (supportStaffMember.getName().equalsIgnoreCase(authoriser.getName()) && supportStaffMember.getPhoneCountryCode().equalsIgnoreCase(authoriser.getPhoneCountryCode()) && supportStaffMember.getPhoneNumber().equalsIgnoreCase(authoriser.getPhoneNumber())) {
                        // Upper-casing before taking the first character gives the same letter as
                        // the slot 1 message.
                        builder.setMessage(String.format(getString(R.string.delete_owners_mandates_staffandauthoriser_popup_message), supportStaffMember.getName(), supportStaffMember.getName(), authoriser.getPosition().toUpperCase().substring(0, 1)));
                        break;
                    }
                }
                // Confirming resets slot 2 and removes the member and any authoriser with the same
                // country code and number, as for slot 1.
                builder.setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialog, which) -> {
                    // Remove staff from view
                    sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    sup2.setScaleX(0.3f);
                    sup2.setScaleY(0.3f);
                    sup2.clearImage();
                    sup2.setImageDrawable(plus);
                    sup2.setAlpha(1f);
                    support_2.setVisibility(View.GONE);
                    supportTitle2.setText("");
                    supportPhone2.setText("");
                    supportPhone2.setTag(null);
                    supportRole2.setText("");
                    supportStaff2.setTag(null);
                    supportStaff2.setOnLongClickListener(null);
                    sup2.setOnLongClickListener(null);

                    // Persist the removal from owner list
                    request.getStaffList().remove(supportStaffMember);
                    supportStaff.remove(supportStaffMember);

                    for (TypeOfAuthoriser authoriser : authorisers) {
                        if (authoriser.getPhoneCountryCode().equals(supportStaffMember.getPhoneCountryCode()) && authoriser.getPhoneNumber().equals(supportStaffMember.getPhoneNumber())) {
                            // Removal is followed by break, so the for-each does not advance over
                            // the changed list.
                            authorisers.remove(authoriser);

                            // Remove it from A Amount
                            if (authoriser.getPosition().equalsIgnoreCase("a1")) {
                                auth_a1.setTag(null);
                                auth_img_a1.clearImage();
                                a1_authoriser_name.setText("");
                                auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a1.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("a2")) {
                                auth_a2.setTag(null);
                                auth_img_a2.clearImage();
                                a2_authoriser_name.setText("");
                                auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a2.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("a3")) {
                                auth_a3.setTag(null);
                                auth_img_a3.clearImage();
                                a3_authoriser_name.setText("");
                                auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a3.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("b1")) {
                                // Remove it from B Amount
                                auth_b1.setTag(null);
                                auth_img_b1.clearImage();
                                b1_authoriser_name.setText("");
                                auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b1.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("b2")) {
                                auth_b2.setTag(null);
                                auth_img_b2.clearImage();
                                b2_authoriser_name.setText("");
                                auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b2.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("b3")) {
                                auth_b3.setTag(null);
                                auth_img_b3.clearImage();
                                b3_authoriser_name.setText("");
                                auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b3.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("c1")) {
                                auth_c1.setTag(null);
                                auth_img_c1.clearImage();
                                c1_authoriser_name.setText("");
                                auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c1.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("c2")) {
                                auth_c2.setTag(null);
                                auth_img_c2.clearImage();
                                c2_authoriser_name.setText("");
                                auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c2.setOnLongClickListener(null);
                            } else if (authoriser.getPosition().equalsIgnoreCase("c3")) {
                                auth_c3.setTag(null);
                                auth_img_c3.clearImage();
                                c3_authoriser_name.setText("");
                                auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c3.setOnLongClickListener(null);
                            }

                            break;
                        }
                    }
                    request.setAuthorisers(authorisers);

                    // Persist the removal
                    request.setStaffList(supportStaff);
                    model.select(request);
                    dialog.dismiss();
                });

                builder.create().show();

            }
        });

        // All nine tiles share one drag listener, which tells them apart by v.getId().
        auth_a1.setOnDragListener(onDragListener);
        auth_a2.setOnDragListener(onDragListener);
        auth_a3.setOnDragListener(onDragListener);
        auth_b1.setOnDragListener(onDragListener);
        auth_b2.setOnDragListener(onDragListener);
        auth_b3.setOnDragListener(onDragListener);
        auth_c1.setOnDragListener(onDragListener);
        auth_c2.setOnDragListener(onDragListener);
        auth_c3.setOnDragListener(onDragListener);

        // The delete-owner button handles only owner drags; onFabDragListener declines
        // mandate-tile, support-slot and placeholder drags when they start.
        deleteOwner.setOnDragListener(onFabDragListener);

        // The three level delete buttons share one listener, which picks the level from the
        // dragged tile rather than from the button.
        deleteLevelA.setOnDragListener(onAuthoriserFabDragListener);
        deleteLevelB.setOnDragListener(onAuthoriserFabDragListener);
        deleteLevelC.setOnDragListener(onAuthoriserFabDragListener);
    }

    /**
     * Starts dragging a support member toward a mandate tile, from either the slot container or
     * its image.
     */
    private View.OnLongClickListener supportStaffLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Offset in Miliseconds when vibration starts and stops
            long[] pattern = {0, 50};

            // Provide vibration feedback when dragging starts
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // The pattern {0, 50} means no delay and then 50 ms of vibration; repeat index -1
                // plays it once. The three branches cover API 31 and later, 26 to 30, and older
                // versions.
                VibratorManager vm = (VibratorManager) parentActivity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                vm.getDefaultVibrator().vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Vibrator v2 = (Vibrator) parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                v2.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                //deprecated in API 26
                Vibrator v2 = (Vibrator) parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                v2.vibrate(pattern, -1);
            }

            View supportTile = null;

            // A long click on a slot image climbs three parents to the view whose tag holds the
            // member, so both entry points drag the same view.
            if (v.getId() == R.id.tile_support_image_1 || v.getId() == R.id.tile_support_image_2) {
                supportTile = (View) v.getParent().getParent().getParent();
            } else {
                supportTile = v;
            }
            View.DragShadowBuilder shadowBuilder = new FullsizeShadowBuilder(supportTile);
            // The clip is empty; drop handling reads the member through draggedStaff and the
            // local-state view.
            ClipData clipData = ClipData.newPlainText("", "");
            // draggedStaff is set before startDragAndDrop, so every listener's DRAG_STARTED
            // already sees it. It carries name, phone and image, with no preferred name or
            // position.
            draggedStaff = new TypeOfAuthoriser();
            draggedStaff.setName(((TypeOfAccountStaffAndStatus) supportTile.getTag()).getName());
            draggedStaff.setPhoneCountryCode(((TypeOfAccountStaffAndStatus) supportTile.getTag()).getPhoneCountryCode());
            draggedStaff.setPhoneNumber(((TypeOfAccountStaffAndStatus) supportTile.getTag()).getPhoneNumber());
            draggedStaff.setImage(((TypeOfAccountStaffAndStatus) supportTile.getTag()).getImage());
            // The local state is the slot view; onDragListener recognises it by the slot ids and
            // then uses draggedStaff as the dragged authoriser.
            supportTile.startDragAndDrop(clipData, shadowBuilder, supportTile, 0);
            return false;
        }
    };

    /**
     * Starts moving an authoriser from its tile: it shows the delete button of the tile's level,
     * vibrates briefly and drags the tile itself, whose tag is the authoriser.
     */
    private View.OnLongClickListener authoriserLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            boolean result = false;

            // Set the delete authoriser icon according to the position
            if (v.getId() == auth_a1.getId() || v.getId() == auth_a2.getId() || v.getId() == auth_a3.getId()) {
                animateFab(deleteLevelA, true);
            } else if (v.getId() == auth_b1.getId() || v.getId() == auth_b2.getId() || v.getId() == auth_b3.getId()) {
                animateFab(deleteLevelB, true);
            } else if (v.getId() == auth_c1.getId() || v.getId() == auth_c2.getId() || v.getId() == auth_c3.getId()) {
                animateFab(deleteLevelC, true);
            }

            // Offset in Miliseconds when vibration starts and stops
            long[] pattern = {0, 50};

            // Provide vibration feedback when dragging starts
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                VibratorManager vm = (VibratorManager) parentActivity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                vm.getDefaultVibrator().vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Vibrator v2 = (Vibrator) parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                v2.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                //deprecated in API 26
                Vibrator v2 = (Vibrator) parentActivity.getSystemService(Context.VIBRATOR_SERVICE);
                v2.vibrate(pattern, -1);
            }

            View.DragShadowBuilder shadowBuilder = new FullsizeShadowBuilder(v);
            ClipData clipData = ClipData.newPlainText("", "");
            // The tile is both shadow source and local state, so the drop listeners know which
            // tile to empty and which authoriser it held.
            v.startDragAndDrop(clipData, shadowBuilder, v, 0);
            result = false;

            return result;
        }
    };

    /**
     * Drag listener of the nine mandate tiles. STARTED accepts the drag, ENTERED draws a preview
     * on an empty tile, EXITED clears that preview, DROP places, moves or refuses an authoriser,
     * and ENDED hides the delete-owner button and clears draggedStaff.
     */
    private View.OnDragListener onDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean result = false;
            final int action = event.getAction();
            // The local state is the dragged view: an owner item, a support slot or a mandate
            // tile.
            View view = (View) event.getLocalState();
            TypeOfAuthoriser draggedTile;

            // For support slots the dragged item is draggedStaff; for owner items and mandate
            // tiles it is the view's TypeOfAuthoriser tag.
            if (view.getId() == supportStaff1.getId() || view.getId() == supportStaff2.getId()) {
                View parentView = (View) view.getParent().getParent().getParent();
                view = parentView;
                draggedTile = draggedStaff;
            } else {
                draggedTile = (TypeOfAuthoriser) view.getTag();
            }

            // Silhouette used when a moved authoriser has the "defaultPerson" image; it is rebuilt
            // on each drag event this listener receives.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
            BitmapDrawable personDrawable = new BitmapDrawable(getResources(), bm);
            int tint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
            DrawableCompat.wrap(personDrawable).setTint(tint);


            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Returning true keeps this tile receiving the drag's later events.
                    result = true;
                    break;
                // Hovering over an empty tile draws the dragged authoriser there through
                // addAuthoriser, as a preview, and then gives it back its own position and
                // parameters. The tile tag stays null, so DRAG_EXITED can wipe the preview and
                // DROP still sees the tile as free.
                case DragEvent.ACTION_DRAG_ENTERED:            // 5
                    final int tileId = v.getId();
                    if (v.getTag() == null) {
                        // The old position and parameters are saved so the preview does not move
                        // the authoriser. Example: an authoriser on b2 hovered over empty a1 is
                        // drawn on a1 by addAuthoriser and then gets "b2" and "position:b2" back.
                        final String previousPosition = draggedTile.getPosition();
                        final String previousParameters = draggedTile.getParameters();
                        if (tileId == R.id.a_one) {
                            draggedTile.setPosition("a1");
                            draggedTile.setParameters("position:a1");
                        } else if (tileId == R.id.a_two) {
                            draggedTile.setPosition("a2");
                            draggedTile.setParameters("position:a2");
                        } else if (tileId == R.id.a_three) {
                            draggedTile.setPosition("a3");
                            draggedTile.setParameters("position:a3");
                        } else if (tileId == R.id.b_one) {
                            draggedTile.setPosition("b1");
                            draggedTile.setParameters("position:b1");
                        } else if (tileId == R.id.b_two) {
                            draggedTile.setPosition("b2");
                            draggedTile.setParameters("position:b2");
                        } else if (tileId == R.id.b_three) {
                            draggedTile.setPosition("b3");
                            draggedTile.setParameters("position:b3");
                        } else if (tileId == R.id.c_one) {
                            draggedTile.setPosition("c1");
                            draggedTile.setParameters("position:c1");
                        } else if (tileId == R.id.c_two) {
                            draggedTile.setPosition("c2");
                            draggedTile.setParameters("position:c2");
                        } else if (tileId == R.id.c_three) {
                            draggedTile.setPosition("c3");
                            draggedTile.setParameters("position:c3");
                        }
                        addAuthoriser(draggedTile);
                        draggedTile.setPosition(previousPosition);
                        draggedTile.setParameters(previousParameters);
                        // A preview gives the tile no long-click until a drop places the person.
                        v.setOnLongClickListener(null);
                    }
                    result = false;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:              // 4
                    // Slides the delete-owner button out and clears draggedStaff, so a later drag
                    // starts without a staff member.
                    result = false;
                    animateFab(deleteOwner, false);
                    draggedStaff = null;
                    break;
                case DragEvent.ACTION_DROP:                    // 3
                    final int tileId2 = v.getId();
                    // Only an empty tile takes a drop; a drop on an occupied tile goes straight to
                    // the end of this case and changes nothing.
                    if (v.getTag() == null) {
                        if (authorisers == null) {
                            // Guards the list before the existence check and additions below.
                            authorisers = new ArrayList<>();
                        }

                        // Check if this authoriser already exist based on name, phone number and countrycode
                        boolean alreadyExist = false;
                        // An authoriser already exists when name, country code and number all
                        // match one ignoring case. A tile being moved is already in the list, so
                        // it takes the move branch below rather than being added twice.
                        for (TypeOfAuthoriser auth : authorisers) {
                            if (auth.getName().equalsIgnoreCase(draggedTile.getName())
                                    && auth.getPhoneCountryCode().equalsIgnoreCase(draggedTile.getPhoneCountryCode())
                                    && auth.getPhoneNumber().equalsIgnoreCase(draggedTile.getPhoneNumber())) {
                                alreadyExist = true;
                                break;
                            }
                        }

                        if (!alreadyExist) {
                            if (tileId2 == R.id.a_one) {
                                draggedTile.setPosition("a1");
                                draggedTile.setParameters("position:a1");
                                // The amount is read from the level's field as it is at drop time,
                                // and empty text or text that is not a plain decimal number gives
                                // 0.0. For example, "2500.5" gives 2500.5.
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                                // The tag marks the tile as taken. The picture and name drawn by
                                // the DRAG_ENTERED preview stay, because DRAG_EXITED clears only
                                // tiles whose tag is null.
                                auth_a1.setTag(draggedTile);

                                auth_img_a1.postInvalidate();

                                // Make the tile draggable
                                auth_a1.setOnLongClickListener(authoriserLongClick);
                            } else if (tileId2 == R.id.a_two) {
                                draggedTile.setPosition("a2");
                                draggedTile.setParameters("position:a2");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                                auth_a2.setTag(draggedTile);

                                auth_img_a2.postInvalidate();

                                // Make the tile draggable
                                auth_a2.setOnLongClickListener(authoriserLongClick);
                            } else if (tileId2 == R.id.a_three) {
                                draggedTile.setPosition("a3");
                                draggedTile.setParameters("position:a3");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                                auth_a3.setTag(draggedTile);

                                auth_img_a3.postInvalidate();

                                // Make the tile draggable
                                auth_a3.setOnLongClickListener(authoriserLongClick);
                            } else if (tileId2 == R.id.b_one) {
                                draggedTile.setPosition("b1");
                                draggedTile.setParameters("position:b1");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                                auth_b1.setTag(draggedTile);

                                auth_img_b1.postInvalidate();

                                // Make the tile draggable
                                auth_b1.setOnLongClickListener(authoriserLongClick);
                            } else if (tileId2 == R.id.b_two) {
                                draggedTile.setPosition("b2");
                                draggedTile.setParameters("position:b2");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                                auth_b2.setTag(draggedTile);

                                auth_img_b2.postInvalidate();

                                // Make the tile draggable
                                auth_b2.setOnLongClickListener(authoriserLongClick);
                            } else if (tileId2 == R.id.b_three) {
                                draggedTile.setPosition("b3");
                                draggedTile.setParameters("position:b3");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                                auth_b3.setTag(draggedTile);

                                auth_img_b3.postInvalidate();

                                // Make the tile draggable
                                auth_b3.setOnLongClickListener(authoriserLongClick);
                            } else if (tileId2 == R.id.c_one) {
                                draggedTile.setPosition("c1");
                                draggedTile.setParameters("position:c1");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                                auth_c1.setTag(draggedTile);

                                auth_img_c1.postInvalidate();

                                // Make the tile draggable
                                auth_c1.setOnLongClickListener(authoriserLongClick);
                            } else if (tileId2 == R.id.c_two) {
                                draggedTile.setPosition("c2");
                                draggedTile.setParameters("position:c2");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                                auth_c2.setTag(draggedTile);

                                auth_img_c2.postInvalidate();

                                // Make the tile draggable
                                auth_c2.setOnLongClickListener(authoriserLongClick);
                            } else if (tileId2 == R.id.c_three) {
                                draggedTile.setPosition("c3");
                                draggedTile.setParameters("position:c3");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                                auth_c3.setTag(draggedTile);

                                auth_img_c3.postInvalidate();

                                // Make the tile draggable
                                auth_c3.setOnLongClickListener(authoriserLongClick);
                            }

                            // The new authoriser joins the list and the request is published.
                            authorisers.add(draggedTile);
                            request.setAuthorisers(authorisers);
                            model.select(request);

                            // The owner matching the authoriser by preferred name, number and
                            // country code gets the role Authoriser added if missing: "Director"
                            // becomes "Director,Authoriser" and an empty role text becomes
                            // "Authoriser". A staff drag carries no preferred name, so no owner
                            // matches it.
                            for (int i = 0; i < owners.size(); i++) {
                                TypeOfOwnerRoleAndStatus own = owners.get(i);
                                if (own.getPreferredName().equals(draggedTile.getPreferredName())
                                        && own.getPhoneNumber().equals(draggedTile.getPhoneNumber())
                                        && own.getPhoneCountryCode().equals(draggedTile.getPhoneCountryCode())) {

                                    // Make sure the roles do not include Authoriser...
                                    if (!own.getRoles().contains("Authoriser")) {
                                        if (own.getRoles().length() > 0) {
                                            own.setRoles(own.getRoles() + ",Authoriser");
                                        } else {
                                            own.setRoles("Authoriser");
                                        }

                                        // Removing and re-inserting at index i keeps the owner's
                                        // place in the list while the adapter redraws it.
                                        owners.remove(own);
                                        owners.add(i, own);
                                        ownerAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }

                            result = false;
                            break;
                        }

                        // Drag and drop between tiles
                        if ((tileId2 == auth_a1.getId() || tileId2 == auth_a2.getId() || tileId2 == auth_a3.getId()
                                || tileId2 == auth_b1.getId() || tileId2 == auth_b2.getId() || tileId2 == auth_b3.getId()
                                || tileId2 == auth_c1.getId() || tileId2 == auth_c2.getId() || tileId2 == auth_c3.getId()) &&
                                (view.getId() == auth_a1.getId() || view.getId() == auth_a2.getId() || view.getId() == auth_a3.getId() ||
                                        view.getId() == auth_b1.getId() || view.getId() == auth_b2.getId() || view.getId() == auth_b3.getId() ||
                                        view.getId() == auth_c1.getId() || view.getId() == auth_c2.getId() || view.getId() == auth_c3.getId()) &&
                                v.getTag() == null) {

                            // Movement from tile to another tile
                            LinearLayout oldView = (LinearLayout) view;
                            // Moves an authoriser between two tiles; the condition above requires
                            // the source and target both to be mandate tiles and the target to be
                            // empty.
                            LinearLayout newView = (LinearLayout) v;

                            // The target takes the source's tag before the source is cleared; the
                            // tag is set again below once position and amount are updated.
                            newView.setTag(oldView.getTag());

                            TileImageView oldImageView = oldView.findViewById(R.id.tile_image);
                            TileImageView newImageView = newView.findViewById(R.id.tile_image);
                            TextView oldTitle = oldView.findViewById(R.id.tile_title);
                            TextView newTitle = newView.findViewById(R.id.tile_title);

                            // Both images are cleared, the source shows its drop note again and
                            // loses its long click, and the target gets the title, picture and
                            // long click.
                            oldImageView.clearImage();
                            newImageView.clearImage();

                            oldTitle.setText("");
                            newTitle.setText(draggedTile.getPreferredName());

                            oldView.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            newView.findViewById(R.id.drop_note).setVisibility(View.GONE);

                            oldView.setOnLongClickListener(null);
                            oldView.setTag(null);
                            newView.setOnLongClickListener(authoriserLongClick);

                            oldView.postInvalidate();
                            newView.postInvalidate();

                            // Generate the icon for this owner and his name
                            newImageView.setScaleX(1f);
                            newImageView.setScaleY(1f);
                            // The picture is redrawn from the authoriser's image: the silhouette
                            // at 0.6 alpha for "defaultPerson" in any case, otherwise the image
                            // loaded by id at full alpha.
                            if (draggedTile.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                                newImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                newImageView.setAlpha(0.6f);
                                newImageView.setImageDrawable(personDrawable);
                            } else {
                                newImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                newImageView.setAlpha(1f);
                                newImageView.setImageURL(parentActivity, draggedTile.getImage().getImageId(), draggedTile.getImage().isFace(), true, null);
                            }

                            oldView.postInvalidate();
                            newView.postInvalidate();

                            // Start the amount from the new view not the old view
                            if (newView.getId() == auth_a1.getId()) {
                                draggedTile.setPosition("a1");
                                draggedTile.setParameters("position:a1");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                            } else if (newView.getId() == auth_a2.getId()) {
                                draggedTile.setPosition("a2");
                                draggedTile.setParameters("position:a2");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                            } else if (newView.getId() == auth_a3.getId()) {
                                draggedTile.setPosition("a3");
                                draggedTile.setParameters("position:a3");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                            } else if (newView.getId() == auth_b1.getId()) {
                                draggedTile.setPosition("b1");
                                draggedTile.setParameters("position:b1");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                            } else if (newView.getId() == auth_b2.getId()) {
                                draggedTile.setPosition("b2");
                                draggedTile.setParameters("position:b2");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                            } else if (newView.getId() == auth_b3.getId()) {
                                draggedTile.setPosition("b3");
                                draggedTile.setParameters("position:b3");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                            } else if (newView.getId() == auth_c1.getId()) {
                                draggedTile.setPosition("c1");
                                draggedTile.setParameters("position:c1");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                            } else if (newView.getId() == auth_c2.getId()) {
                                draggedTile.setPosition("c2");
                                draggedTile.setParameters("position:c2");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                            } else if (newView.getId() == auth_c3.getId()) {
                                draggedTile.setPosition("c3");
                                draggedTile.setParameters("position:c3");
                                draggedTile.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                            }
                            newView.setTag(draggedTile);

                            // The list entry with the same preferred name, country code and number
                            // is swapped for the moved authoriser, and the loop stops right after
                            // the change.
                            for (TypeOfAuthoriser auth : authorisers) {
                                if (auth.getPreferredName().equalsIgnoreCase(draggedTile.getPreferredName())
                                        && auth.getPhoneCountryCode().equalsIgnoreCase(draggedTile.getPhoneCountryCode())
                                        && auth.getPhoneNumber().equalsIgnoreCase(draggedTile.getPhoneNumber())) {
                                    authorisers.remove(auth);
                                    authorisers.add(draggedTile);
                                    break;
                                }
                            }

                            request.setAuthorisers(authorisers);
                            model.select(request);

                            result = false;
                            break;
                        }

                        // Give an alert and do not continue with the drag and drop
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                        builder.setCancelable(false)
                                .setIcon(R.drawable.ic_exclamation_amber)
                                .setMessage(String.format("%s is already an authoriser and cannot be added again", draggedTile.getPreferredName()))
                                .setTitle("Existing authoriser")
                                .setNegativeButton("OK", (dialog, which) -> {
                                    dialog.dismiss();
                                });
                        builder.create().show();
                        result = true;
                        switch (tileId2) {
                            case R.id.a_one:
                                auth_a1.setTag(null);
                                auth_img_a1.clearImage();
                                a1_authoriser_name.setText("");
                                auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a1.setOnLongClickListener(null);
                                break;
                            case R.id.a_two:
                                auth_a2.setTag(null);
                                auth_img_a2.clearImage();
                                a2_authoriser_name.setText("");
                                auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a2.setOnLongClickListener(null);
                                break;
                            case R.id.a_three:
                                auth_a3.setTag(null);
                                auth_img_a3.clearImage();
                                a3_authoriser_name.setText("");
                                auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_a3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_a3.setOnLongClickListener(null);
                                break;
                            case R.id.b_one:
                                auth_b1.setTag(null);
                                auth_img_b1.clearImage();
                                b1_authoriser_name.setText("");
                                auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b1.setOnLongClickListener(null);
                                break;
                            case R.id.b_two:
                                auth_b2.setTag(null);
                                auth_img_b2.clearImage();
                                b2_authoriser_name.setText("");
                                auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b2.setOnLongClickListener(null);
                                break;
                            case R.id.b_three:
                                auth_b3.setTag(null);
                                auth_img_b3.clearImage();
                                b3_authoriser_name.setText("");
                                auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_b3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_b3.setOnLongClickListener(null);
                                break;
                            case R.id.c_one:
                                auth_c1.setTag(null);
                                auth_img_c1.clearImage();
                                c1_authoriser_name.setText("");
                                auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c1.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c1.setOnLongClickListener(null);
                                break;
                            case R.id.c_two:
                                auth_c2.setTag(null);
                                auth_img_c2.clearImage();
                                c2_authoriser_name.setText("");
                                auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c2.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c2.setOnLongClickListener(null);
                                break;
                            case R.id.c_three:
                                auth_c3.setTag(null);
                                auth_img_c3.clearImage();
                                c3_authoriser_name.setText("");
                                auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                auth_img_c3.postInvalidate();

                                // Deactivate the drag and drop
                                auth_c3.setOnLongClickListener(null);
                                break;
                            // A tile id outside the nine only republishes the request.
                            default:
                                request.setAuthorisers(authorisers);
                                model.select(request);
                                result = false;
                                break;
                        }
                        break;
                    }
                    // Reached when the target tile is occupied; the drop is ignored.
                    result = false;
                    break;
                // Leaving a tile clears the preview drawn by DRAG_ENTERED, but only while the
                // tile's tag is null, so placed authorisers stay drawn.
                case DragEvent.ACTION_DRAG_EXITED:            // 6
                    final int tileId3 = v.getId();

                    if (tileId3 == auth_a1.getId()) {
                        if (auth_a1.getTag() == null) {
                            auth_img_a1.clearImage();
                            a1_authoriser_name.setText("");
                            auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a1.postInvalidate();
                        }
                    } else if (tileId3 == auth_a2.getId()) {
                        if (auth_a2.getTag() == null) {
                            auth_img_a2.clearImage();
                            a2_authoriser_name.setText("");
                            auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a2.postInvalidate();
                        }
                    } else if (tileId3 == auth_a3.getId()) {
                        if (auth_a3.getTag() == null) {
                            auth_img_a3.clearImage();
                            a3_authoriser_name.setText("");
                            auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a3.postInvalidate();
                        }
                    } else if (tileId3 == auth_b1.getId()) {
                        if (auth_b1.getTag() == null) {
                            auth_img_b1.clearImage();
                            b1_authoriser_name.setText("");
                            auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b1.postInvalidate();
                        }
                    } else if (tileId3 == auth_b2.getId()) {
                        if (auth_b2.getTag() == null) {
                            auth_img_b2.clearImage();
                            b2_authoriser_name.setText("");
                            auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b2.postInvalidate();
                        }
                    } else if (tileId3 == auth_b3.getId()) {
                        if (auth_b3.getTag() == null) {
                            auth_img_b3.clearImage();
                            b3_authoriser_name.setText("");
                            auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b3.postInvalidate();
                        }
                    } else if (tileId3 == auth_c1.getId()) {
                        if (auth_c1.getTag() == null) {
                            auth_img_c1.clearImage();
                            c1_authoriser_name.setText("");
                            auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c1.postInvalidate();
                        }
                    } else if (tileId3 == auth_c2.getId()) {
                        if (auth_c2.getTag() == null) {
                            auth_img_c2.clearImage();
                            c2_authoriser_name.setText("");
                            auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c2.postInvalidate();
                        }
                    } else if (tileId3 == auth_c3.getId()) {
                        if (auth_c3.getTag() == null) {
                            auth_img_c3.clearImage();
                            c3_authoriser_name.setText("");
                            auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c3.postInvalidate();
                        }
                    }
                    result = false;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    // Drag amd drop on delete owner FAB
    private View.OnDragListener onFabDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean result = false;
            final int action = event.getAction();
            final View view = (View) event.getLocalState();

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:

                    // Start the feedback when the dragging start
                    Log.e(TAG, "Drag started");

                    // Only accept owner tiles that are not the placeholder
                    if (view.getTag() != null && !(view.getId() == auth_a1.getId() || view.getId() == auth_a2.getId() || view.getId() == auth_a3.getId()
                            || view.getId() == auth_b1.getId() || view.getId() == auth_b2.getId() || view.getId() == auth_b3.getId()
                            || view.getId() == auth_c1.getId() || view.getId() == auth_c2.getId() || view.getId() == auth_c3.getId())
                            && draggedStaff == null) {
                        // The owner item's tag is the authoriser built by onItemLongClick, whose
                        // position is the owner's integer position as text, so Integer.parseInt
                        // succeeds here. Mandate tiles and support slots are kept out by the
                        // condition above, support slots through draggedStaff.
                        TypeOfAuthoriser draggedTile = (TypeOfAuthoriser) view.getTag();

                        // Convert draggedTile to TypeOfOwnerRoleAndStatus object
                        TypeOfOwnerRoleAndStatus ownerOrMandate = new TypeOfOwnerRoleAndStatus();
                        ownerOrMandate.setBusinessType(draggedTile.getBusinessType());
                        ownerOrMandate.setName(draggedTile.getName());
                        ownerOrMandate.setPreferredName(draggedTile.getPreferredName());
                        ownerOrMandate.setPosition(Integer.parseInt(draggedTile.getPosition()));
                        ownerOrMandate.setPhoneCountryCode(draggedTile.getPhoneCountryCode());
                        ownerOrMandate.setPhoneNumber(draggedTile.getPhoneNumber());
                        ownerOrMandate.setMandatedOffical(draggedTile.isMandatedOfficial());

                        Log.e(TAG, String.format("Init authoriser %s", ownerOrMandate.getPreferredName()));

                        // Placeholder items are refused; any other owner makes the button accept
                        // the drag.
                        if (!ownerOrMandate.getName().equals("placeholder")) {
                            result = true;
                            break;
                        }
                    }
                    result = false;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:

                    // Enable of disable the delete owner indicator
                    Log.e(TAG, "Drag ended");
                    // Ending the drag shrinks the button back and slides it out.
                    animateFabSize(deleteOwner, false);

                    animateFab(deleteOwner, false);
                    result = false;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:            // 5

                    // Enable or disable the delete owner indicator
                    Log.e(TAG, "Drag entered");
                    // Hovering enlarges the button as a sign that dropping here deletes.
                    animateFabSize(deleteOwner, true);
                    result = false;
                    break;
                case DragEvent.ACTION_DRAG_EXITED:            // 6
                    Log.e(TAG, "Drag exit");

                    // Enable or disable the delete owner indicator
                    animateFabSize(deleteOwner, false);

                    result = false;
                    break;
                case DragEvent.ACTION_DROP:                    // 3
                    // A drop runs the same owner-only test as DRAG_STARTED before deleting
                    // anything.
                    Log.e(TAG, "Dropped!");

                    // Not a support member tile and not authorisers' tiles, then continue
                    if (view.getTag() != null && !(view.getId() == auth_a1.getId() || view.getId() == auth_a2.getId() || view.getId() == auth_a3.getId()
                            || view.getId() == auth_b1.getId() || view.getId() == auth_b2.getId() || view.getId() == auth_b3.getId()
                            || view.getId() == auth_c1.getId() || view.getId() == auth_c2.getId() || view.getId() == auth_c3.getId())
                            && draggedStaff == null) {
                        // The tag again gives the authoriser made from the dragged owner; its
                        // preferred name, phone and mandated-official flag drive the checks below.
                        TypeOfAuthoriser draggedTile = (TypeOfAuthoriser) view.getTag();

                        // Convert draggedTile to TypeOfOwnerRoleAndStatus object
                        TypeOfOwnerRoleAndStatus ownerOrMandateToDelete = new TypeOfOwnerRoleAndStatus();
                        ownerOrMandateToDelete.setBusinessType(draggedTile.getBusinessType());
                        ownerOrMandateToDelete.setPreferredName(draggedTile.getPreferredName());
                        ownerOrMandateToDelete.setPhoneCountryCode(draggedTile.getPhoneCountryCode());
                        ownerOrMandateToDelete.setPhoneNumber(draggedTile.getPhoneNumber());
                        ownerOrMandateToDelete.setMandatedOffical(draggedTile.isMandatedOfficial());

                        Log.e(TAG, String.format("Init authoriser %s", ownerOrMandateToDelete.getPreferredName()));
                        // set default to false
                        boolean existMO = false;

                        // Check if there is another MO apart from this one being deleted
                        if (ownerOrMandateToDelete.getMandatedOffical() != null && ownerOrMandateToDelete.getMandatedOffical()) {
                            // Looks for another mandated official, skipping owners whose preferred
                            // name or number matches the one being deleted. Example: with
                            // officials on owners 1 and 3, deleting owner 1 finds owner 3 and is
                            // allowed; with owner 1 as the only official, the delete is refused.
                            for (TypeOfOwnerRoleAndStatus ownerOrMandate : owners) {

                                if (ownerOrMandate.getPreferredName().equalsIgnoreCase(ownerOrMandateToDelete.getPreferredName())
                                        || ownerOrMandate.getPhoneNumber().equalsIgnoreCase(ownerOrMandateToDelete.getPhoneNumber())) {
                                    continue;
                                }
                                if (ownerOrMandate.getMandatedOffical()) {
                                    Log.e(TAG, "There is another MO");
                                    // There another MO other than the current
                                    existMO = true;
                                    break;
                                }
                            }
                        }

                        // Check if this is the last MO
                        if (!existMO && ownerOrMandateToDelete.getMandatedOffical() != null && ownerOrMandateToDelete.getMandatedOffical()) {
                            // This is the last MO and cannot be removed
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                            // The last mandated official cannot be deleted; this dialog only
                            // explains why, and nothing changes.
                            builder.setCancelable(false)
                                    .setIcon(R.drawable.ic_exclamation_amber)
                                    .setMessage(String.format("Cannot delete the only mandated official. Please make sure a different mandated official exist before deleting!", draggedTile.getPreferredName()))
                                    .setTitle("Mandated official")
                                    .setNegativeButton("OK", (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                            builder.create().show();
                        } else if (existMO || ownerOrMandateToDelete.getMandatedOffical() == null || !ownerOrMandateToDelete.getMandatedOffical()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                            builder.setTitle(getResources().getString(R.string.delete_owners_mandates_owner_popup_title))
                                    .setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_owner_popup_message), ownerOrMandateToDelete.getPreferredName()));
                            // If an authoriser has the same country code and number, the message
                            // also names its level, the first letter of its position in upper
                            // case.
                            for (TypeOfAuthoriser auth : authorisers) {
                                if (auth.getPhoneCountryCode().equals(ownerOrMandateToDelete.getPhoneCountryCode()) && auth.getPhoneNumber().equals(ownerOrMandateToDelete.getPhoneNumber())) {
                                    Log.e(TAG, "Authoriser position? " + auth.getPosition());
                                    builder.setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_ownerandauthoriser_popup_message), ownerOrMandateToDelete.getPreferredName(), ownerOrMandateToDelete.getPreferredName(), auth.getPosition().substring(0, 1).toUpperCase()));
                                    break;
                                }
                            }
                            // On confirmation the owner is found by preferred name, number and
                            // country code ignoring case and removed; the authoriser with the same
                            // country code and number is then removed and its tile cleared.
                            builder.setIcon(R.drawable.ic_question_amber).setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialog, which) -> {
                                TypeOfOwnerRoleAndStatus ownerToDelete = null;
                                for (TypeOfOwnerRoleAndStatus owner : owners) {
                                    if (owner.getPreferredName().equalsIgnoreCase(ownerOrMandateToDelete.getPreferredName()) && owner.getPhoneNumber().equalsIgnoreCase(ownerOrMandateToDelete.getPhoneNumber()) && owner.getPhoneCountryCode().equalsIgnoreCase(ownerOrMandateToDelete.getPhoneCountryCode())) {
                                        // Remove from owners
                                        ownerToDelete = owner;
                                        break;
                                    }
                                }
                                owners.remove(ownerToDelete);
                                // break after the removal stops the loop before the iterator is
                                // used on the changed list.
                                for (TypeOfAuthoriser authoriser : authorisers) {
                                    if (authoriser.getPhoneCountryCode().equals(ownerOrMandateToDelete.getPhoneCountryCode()) && authoriser.getPhoneNumber().equals(ownerOrMandateToDelete.getPhoneNumber())) {
                                        authorisers.remove(authoriser);

                                        // Remove it from A Amount
                                        if (authoriser.getPosition().equalsIgnoreCase("a1")) {
                                            auth_a1.setTag(null);
                                            auth_img_a1.clearImage();
                                            a1_authoriser_name.setText("");
                                            auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_a1.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_a1.setOnLongClickListener(null);
                                        } else if (authoriser.getPosition().equalsIgnoreCase("a2")) {

                                            auth_a2.setTag(null);
                                            auth_img_a2.clearImage();
                                            a2_authoriser_name.setText("");
                                            auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_a2.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_a2.setOnLongClickListener(null);
                                        } else if (authoriser.getPosition().equalsIgnoreCase("a3")) {
                                            auth_a3.setTag(null);
                                            auth_img_a3.clearImage();
                                            a3_authoriser_name.setText("");
                                            auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_a3.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_a3.setOnLongClickListener(null);
                                        } else if (authoriser.getPosition().equalsIgnoreCase("b1")) {
                                            // Remove it from B Amount
                                            auth_b1.setTag(null);
                                            auth_img_b1.clearImage();
                                            b1_authoriser_name.setText("");
                                            auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_b1.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_b1.setOnLongClickListener(null);
                                        } else if (authoriser.getPosition().equalsIgnoreCase("b2")) {
                                            auth_b2.setTag(null);
                                            auth_img_b2.clearImage();
                                            b2_authoriser_name.setText("");
                                            auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_b2.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_b2.setOnLongClickListener(null);
                                        } else if (authoriser.getPosition().equalsIgnoreCase("b3")) {
                                            auth_b3.setTag(null);
                                            auth_img_b3.clearImage();
                                            b3_authoriser_name.setText("");
                                            auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_b3.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_b3.setOnLongClickListener(null);
                                        } else if (authoriser.getPosition().equalsIgnoreCase("c1")) {
                                            auth_c1.setTag(null);
                                            auth_img_c1.clearImage();
                                            c1_authoriser_name.setText("");
                                            auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_c1.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_c1.setOnLongClickListener(null);
                                        } else if (authoriser.getPosition().equalsIgnoreCase("c2")) {
                                            auth_c2.setTag(null);
                                            auth_img_c2.clearImage();
                                            c2_authoriser_name.setText("");
                                            auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_c2.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_c2.setOnLongClickListener(null);
                                        } else if (authoriser.getPosition().equalsIgnoreCase("c3")) {
                                            auth_c3.setTag(null);
                                            auth_img_c3.clearImage();
                                            c3_authoriser_name.setText("");
                                            auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                            auth_img_c3.postInvalidate();

                                            // Deactivate the drag and drop
                                            auth_c3.setOnLongClickListener(null);
                                        }
                                        break;
                                    }
                                }
                                // The list redraws and the request gets the new owners and
                                // authorisers before it is published.
                                ownerAdapter.notifyDataSetChanged();
                                request.setOwners(owners);
                                request.setAuthorisers(authorisers);
                                model.select(request);
                                dialog.dismiss();
                            })
                                    .setNegativeButton("Cancel", (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                            builder.create().show();
                        }
                    }
                    result = false;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    // Drag amd drop on Authorisers delete FABs
    private View.OnDragListener onAuthoriserFabDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean result = false;
            final int action = event.getAction();
            String authoriserLevel = "";
            final View view = (View) event.getLocalState();

            // The level comes from the dragged view; any view that is not an A or C tile, owner
            // items and support slots included, counts as level B.
            if (view.getId() == auth_a1.getId() || view.getId() == auth_a2.getId() || view.getId() == auth_a3.getId()) {
                authoriserLevel = "A";
            } else if (view.getId() == auth_c1.getId() || view.getId() == auth_c2.getId() || view.getId() == auth_c3.getId()) {
                authoriserLevel = "C";
            } else {
                authoriserLevel = "B";
            }

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Accepting at the start keeps these buttons receiving the drag's later
                    // events.
                    result = true;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:            // 5

                    // Enable or disable the delete authoriser indicator
                    if (authoriserLevel.equalsIgnoreCase("A")) {
                        // All three buttons share this listener, so entering any of them enlarges
                        // the button of the dragged tile's level.
                        animateFabSize(deleteLevelA, true);
                    } else if (authoriserLevel.equalsIgnoreCase("B")) {
                        animateFabSize(deleteLevelB, true);
                    } else {
                        animateFabSize(deleteLevelC, true);
                    }
                    result = false;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:            // 4
                    // The level's button is shrunk back and slid out when the drag ends.
                    if (authoriserLevel.equalsIgnoreCase("A")) {
                        animateFabSize(deleteLevelA, false);

                        // Hide the fab
                        animateFab(deleteLevelA, false);
                    } else if (authoriserLevel.equalsIgnoreCase("B")) {
                        animateFabSize(deleteLevelB, false);

                        // Hide the fab
                        animateFab(deleteLevelB, false);
                    } else {
                        animateFabSize(deleteLevelC, false);

                        // Hide the fab
                        animateFab(deleteLevelC, false);
                    }

                    result = false;
                    break;
                case DragEvent.ACTION_DRAG_EXITED:            // 6
                    if (authoriserLevel.equalsIgnoreCase("A")) {
                        animateFabSize(deleteLevelA, false);
                    } else if (authoriserLevel.equalsIgnoreCase("B")) {
                        animateFabSize(deleteLevelB, false);
                    } else {
                        animateFabSize(deleteLevelC, false);
                    }

                    result = false;
                    break;
                case DragEvent.ACTION_DROP:                    // 3

                    // Confirm deletion of the authoriser
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                    Log.e(TAG, "Delete owner " + ((TypeOfAuthoriser) view.getTag()).getPreferredName());
                    builder.setTitle("Remove authoriser")
                            .setMessage("This action will remove authoriser " + ((TypeOfAuthoriser) view.getTag()).getPreferredName() + ". Are you sure?")
                            .setIcon(R.drawable.ic_question_amber)
                            .setPositiveButton("Yes", (dialog, which) -> {
                                // Removes the first authoriser matching preferred name, number and
                                // country code ignoring case, then clears the tile the drag came
                                // from.
                                TypeOfAuthoriser draggedTile = (TypeOfAuthoriser) view.getTag();
                                for (TypeOfAuthoriser authoriser : authorisers) {
                                    if (authoriser.getPreferredName().equalsIgnoreCase(draggedTile.getPreferredName()) && authoriser.getPhoneNumber().equalsIgnoreCase(draggedTile.getPhoneNumber()) && authoriser.getPhoneCountryCode().equalsIgnoreCase(draggedTile.getPhoneCountryCode())) {
                                        // remove from authorisers
                                        authorisers.remove(authoriser);
                                        break;
                                    }
                                }

                                // Remove by specific view
                                if (view.getId() == auth_a1.getId()) {
                                    // The source tile is emptied: tag null, image and name
                                    // cleared, drop note shown and long click removed.
                                    auth_a1.setTag(null);
                                    auth_img_a1.clearImage();
                                    a1_authoriser_name.setText("");
                                    auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_a1.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_a1.setOnLongClickListener(null);
                                } else if (view.getId() == auth_a2.getId()) {
                                    auth_a2.setTag(null);
                                    auth_img_a2.clearImage();
                                    a2_authoriser_name.setText("");
                                    auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_a2.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_a2.setOnLongClickListener(null);
                                } else if (view.getId() == auth_a3.getId()) {
                                    auth_a3.setTag(null);
                                    auth_img_a3.clearImage();
                                    a3_authoriser_name.setText("");
                                    auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_a3.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_a3.setOnLongClickListener(null);
                                } else if (view.getId() == auth_b1.getId()) {
                                    auth_b1.setTag(null);
                                    auth_img_b1.clearImage();
                                    b1_authoriser_name.setText("");
                                    auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_b1.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_b1.setOnLongClickListener(null);
                                } else if (view.getId() == auth_b2.getId()) {
                                    auth_b2.setTag(null);
                                    auth_img_b2.clearImage();
                                    b2_authoriser_name.setText("");
                                    auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_b2.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_b2.setOnLongClickListener(null);
                                } else if (view.getId() == auth_b3.getId()) {
                                    auth_b3.setTag(null);
                                    auth_img_b3.clearImage();
                                    b3_authoriser_name.setText("");
                                    auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_b3.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_b3.setOnLongClickListener(null);
                                } else if (view.getId() == auth_c1.getId()) {
                                    auth_c1.setTag(null);
                                    auth_img_c1.clearImage();
                                    c1_authoriser_name.setText("");
                                    auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_c1.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_c1.setOnLongClickListener(null);
                                } else if (view.getId() == auth_c2.getId()) {
                                    auth_c2.setTag(null);
                                    auth_img_c2.clearImage();
                                    c2_authoriser_name.setText("");
                                    auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_c2.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_c2.setOnLongClickListener(null);
                                } else if (view.getId() == auth_c3.getId()) {
                                    auth_c3.setTag(null);
                                    auth_img_c3.clearImage();
                                    c3_authoriser_name.setText("");
                                    auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                                    auth_img_c3.postInvalidate();

                                    // Deactivate the drag and drop
                                    auth_c3.setOnLongClickListener(null);
                                }
                                // Publishes the request without the removed authoriser.
                                request.setAuthorisers(authorisers);
                                model.select(request);
                                dialog.dismiss();
                            })
                            .setNegativeButton("No", ((dialog, which) -> {
                                dialog.dismiss();
                            }));
                    builder.create().show();
                    result = false;
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    /**
     * Opens the owner dialog in add mode. The dialog gets thisFragment as its target with request
     * code 0 and is shown with the add-owner action as its tag.
     */
    private View.OnClickListener clickOnAddOwner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Launch add owner dialog fragment
            Bundle intentData = new Bundle();
            intentData.putInt(PARAM_CONTENT_VIEW, R.layout.layout_add_owner);
            intentData.putSerializable("businessType", businessType);

            AddOwnerStaffFragment addOwner = AddOwnerStaffFragment.create(intentData);
            FragmentManager manager = parentActivity.getSupportFragmentManager();
            addOwner.setTargetFragment(thisFragment, 0);
            addOwner.show(manager, "addbusinesscheck_add_owner");
        }
    };

    /**
     * Handles a dialog result by its action: add or edit an owner, add or edit a support member.
     * Duplicates are refused with a dialog before any lookup; an accepted result ends in a
     * FindImageId lookup by phone, whose onPostExecute puts the member on screen and writes the
     * lists to the request.
     */
    @Override
    public void addButtonClicked(Intent data) {

        Log.e(TAG, "Inside addButtonClicked of Fragment");

        // check for the current environment to send the right URL
        String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

        // set it to the proper baseURL used by phoenix
        if (baseURL.contains("dev02.")) {
            // The stored base URL is replaced by one of four lookup base URLs according to the
            // environment marker it contains; with no marker it is used as it is.
            baseURL = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (baseURL.contains("api-qa.")) {
            baseURL = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (baseURL.contains("api.")) {
            baseURL = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (baseURL.contains("int01.")) {
            baseURL = getResources().getString(R.string.service_phoenix_intURL);
        }
        // Full lookup URL: the chosen base followed by the friend-find path resource.
        String phoenixURL = baseURL + getResources().getString(R.string.url_phoenix_friend_find);
        Log.e(TAG, "Action: " + data.getAction());
        // Routes on the action string of the result; an action matching none of the four branches
        // does nothing.
        if (data.getAction().equals("addbusinesscheck_add_owner")) {

            Log.e(TAG, "Adding owner");

            // New owners start with status Invited; the lookup later sets the status returned by
            // the server.
            TypeOfOwnerRoleAndStatus newOwner = new TypeOfOwnerRoleAndStatus();
            newOwner.setName(data.getStringExtra("owner_name"));
            newOwner.setPhoneNumber(data.getStringExtra("owner_phone"));
            newOwner.setPhoneCountryCode(data.getStringExtra("owner_idd"));
            newOwner.setStatus("Invited");

            Log.e(TAG, "Owner : " + data.getStringExtra("owner_name"));
            Log.e(TAG, "Phone : " + data.getStringExtra("owner_phone"));
            Log.e(TAG, "Ph idd: " + data.getStringExtra("owner_idd"));

            // Add multiple roles as single string delimited by a comma
            List<TypeOfOwnerRole> roleList = (List<TypeOfOwnerRole>) data.getSerializableExtra("roles");
            // Role texts are joined with commas, and the owner is a mandated official when any
            // role's getRole maps to A_MANDATED_OFFICIAL. Example: roles with texts "Director" and
            // "Shareholder" give "Director,Shareholder".
            StringBuilder roles = new StringBuilder();

            newOwner.setMandatedOffical(false);

            for (TypeOfOwnerRole item : roleList) {
                if (roles.length() > 0) {
                    roles.append(",");
                }
                roles.append(item.getText());

                // Set Mandated Official status to true
                if (OwnerRoleType.getOwnerRoleTypeFromString(item.getRole()) == OwnerRoleType.A_MANDATED_OFFICIAL) {
                    newOwner.setMandatedOffical(true);
                }
            }
            newOwner.setRoles(roles.toString());

            boolean existing = false;

            // A duplicate is an owner with exactly the same number and country code; the name is
            // not compared, so the same phone under another name is still refused.
            for (TypeOfOwnerRoleAndStatus newOwn : owners) {
                if (newOwn.getPhoneNumber().equals(newOwner.getPhoneNumber()) && newOwn.getPhoneCountryCode().equals(newOwner.getPhoneCountryCode())) {
                    existing = true;
                    break;
                }
            }

            // On a duplicate the dialog is shown and the method returns, so no lookup runs and the
            // list is unchanged.
            if (existing) {
                // Give an alert and do not continue
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(false)
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setMessage(String.format("Official %s with number %s already exist.", newOwner.getName(), data.getStringExtra("owner_phone")))
                        .setTitle("Existing official")
                        .setNegativeButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                        });
                builder.create().show();
                return;
            }

            // Looks up the phone and adds the owner when the answer comes; no position is passed,
            // so FindImageId appends the owner.
            Log.e(TAG, "Redirecting to find image on 195");
            // Find if this friend is onboarding on Zero and get his photo if so
            new FindImageId(parentActivity).execute(phoenixURL, newOwner);

        } else if (data.getAction().equals("addbusinesscheck_owner_edit")) {
            // A missing position gives -1 and the result is ignored.
            int position = data.getIntExtra("position", -1);
            if (position > -1) {
                // The owner at that index is changed in place, so the list and any other holder of
                // the object see the new values at once.
                TypeOfOwnerRoleAndStatus updatedOwner = owners.get(position);
                updatedOwner.setName(data.getStringExtra("owner_name"));
                updatedOwner.setPhoneNumber(data.getStringExtra("owner_phone"));
                updatedOwner.setPhoneCountryCode(data.getStringExtra("owner_idd"));
                updatedOwner.setStatus("Invited");

                // Add multiple roles as single string delimited by a comma
                List<TypeOfOwnerRole> roleList = (List<TypeOfOwnerRole>) data.getSerializableExtra("roles");
                StringBuilder roles = new StringBuilder();

                // Mandated-official status is recomputed from the new roles; here each role's text
                // is what getOwnerRoleTypeFromString receives.
                updatedOwner.setMandatedOffical(false);

                for (TypeOfOwnerRole item : roleList) {
                    if (roles.length() > 0) {
                        roles.append(",");
                    }
                    roles.append(item.getText());

                    // Set Mandated Official status to true
                    if (OwnerRoleType.getOwnerRoleTypeFromString(item.getText()) == OwnerRoleType.A_MANDATED_OFFICIAL) {
                        updatedOwner.setMandatedOffical(true);
                    }
                }
                updatedOwner.setRoles(roles.toString());

                // The image goes back to "defaultPerson" before the lookup, which replaces it with
                // the server's image or a default one.
                Image image = new Image();
                image.setImageId("defaultPerson");
                image.setFace(false);

                updatedOwner.setImage(image);

                Log.e(TAG, "Redirecting to find image on 229");
                // Find if this friend is onboarding on Zero and get his photo if so
                new FindImageId(parentActivity).execute(phoenixURL, updatedOwner, position);
            }
        } else if (data.getAction().equals("addbusinesscheck_add_staff")) {
            // Staff was added from the staff dialog
            TypeOfAccountStaffAndStatus newStaff = new TypeOfAccountStaffAndStatus();
            // New staff start with status Invited and the role chosen in the dialog.
            newStaff.setName(data.getStringExtra("staff_name"));
            newStaff.setPhoneNumber(data.getStringExtra("staff_phone"));
            newStaff.setPhoneCountryCode(data.getStringExtra("staff_idd"));
            newStaff.setStatus("Invited");
            newStaff.setStaffType(data.getStringExtra("staff_role"));

            // Default image with empty bytes until the lookup returns a picture.
            Image staffImage = new Image();
            staffImage.setImageBytes(new byte[0]);
            staffImage.setFace(false);
            staffImage.setImageId("defaultPerson");

            newStaff.setImage(staffImage);

            // On API 33 and later the typed getSerializableExtra is used; older versions cast the
            // untyped result.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                newStaff.setBusinessType(data.getSerializableExtra("businessType", BusinessType.class));
            } else {
                newStaff.setBusinessType((BusinessType) data.getSerializableExtra("businessType"));
            }

            // Verify that this staff member does not already exist
            boolean existing = false;
            // A duplicate needs the same name ignoring case and exactly the same number and
            // country code; the same phone under another name is accepted.
            for (TypeOfAccountStaffAndStatus newStf : supportStaff) {
                if (newStf.getName().equalsIgnoreCase(newStaff.getName())
                        && newStf.getPhoneNumber().equals(newStaff.getPhoneNumber())
                        && newStf.getPhoneCountryCode().equals(newStaff.getPhoneCountryCode())) {
                    existing = true;
                    break;
                }
            }

            // On a duplicate the dialog is shown and the method returns before the lookup;
            // otherwise the lookup gets the slot number from "position", which decides the slot
            // FindImageId fills.
            if (existing) {
                // Give an alert and do not continue
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(false)
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setMessage(String.format("Staff with number %s already exist.", data.getStringExtra("staff_phone")))
                        .setTitle("Existing staff")
                        .setNegativeButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                        });
                builder.create().show();
                return;
            }

            // Find if this friend is onboarding on Zero and get his photo if so
            new FindImageId(parentActivity).execute(phoenixURL, newStaff, data.getIntExtra("position", -1));

        } else if (data.getAction().equals("addbusinesscheck_edit_staff")) {
            // We are updating a staff. Update the update staff object
            int position = data.getIntExtra("position", -1);
            if (position > -1) {
                // position is the 1-based slot number, and updatedStaff is the member held by that
                // slot's tile. It is also the list element itself, so these edits take effect
                // before the lookup.
                TypeOfAccountStaffAndStatus updatedStaff = (TypeOfAccountStaffAndStatus) ((position == 1) ? supportStaff1.getTag() : supportStaff2.getTag());
                updatedStaff.setName(data.getStringExtra("staff_name"));
                updatedStaff.setPhoneNumber(data.getStringExtra("staff_phone"));
                updatedStaff.setPhoneCountryCode(data.getStringExtra("staff_idd"));
                updatedStaff.setStatus("Invited");
                updatedStaff.setStaffType(data.getStringExtra("staff_role"));

                // Find if this friend is onboarding on Zero and get his photo if so
                new FindImageId(parentActivity).execute(phoenixURL, updatedStaff, data.getIntExtra("position", -1));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds a staff member from the result extras and looks up its phone, passing the slot
        // from "position" as addButtonClicked does.
        super.onActivityResult(requestCode, resultCode, data);

        Log.w(TAG, "Inside onActivityResult of Fragment need to edit staff");

        // edit the staff member details
        TypeOfAccountStaffAndStatus staff = new TypeOfAccountStaffAndStatus();
        staff.setName(data.getStringExtra("staff_name"));
        // String.valueOf turns a missing idd extra into the text "null".
        staff.setPhoneCountryCode(String.valueOf(data.getStringExtra("staff_idd")));
        staff.setPhoneNumber(data.getStringExtra("staff_phone"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            staff.setBusinessType(data.getSerializableExtra("businessType", BusinessType.class));
        } else {
            staff.setBusinessType((BusinessType) data.getSerializableExtra("businessType"));
        }
        staff.setStaffType(data.getStringExtra("staff_role"));

        // check for the current environment to send the right URL
        String baseURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

        // set it to the proper baseURL used by phoenix
        if (baseURL.contains("dev02.")) {
            // Same base URL mapping as addButtonClicked.
            baseURL = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (baseURL.contains("api-qa.")) {
            baseURL = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (baseURL.contains("api.")) {
            baseURL = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (baseURL.contains("int01.")) {
            baseURL = getResources().getString(R.string.service_phoenix_intURL);
        }
        String phoenixURL = baseURL + getResources().getString(R.string.url_phoenix_friend_find);

        new FindImageId(parentActivity).execute(phoenixURL, staff, data.getIntExtra("position", -1));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Slide or animates a Fab to the right or left
     * position on the screen to indicate availability
     *
     * @param fab Floating Action button to slide out
     * @param in  True : slide in, False: Slide out
     */
    private void animateFab(View fab, boolean in) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Log.e("ADAPTER", "Screen width: " + width);
        // Rotation is reset before the slide starts.
        fab.setRotation(0f);

        if (!in) {
            // Hiding moves the button to translationX 500 px over 500 ms; showing returns it to 0
            // over 1000 ms.
            ObjectAnimator moveOut = ObjectAnimator.ofFloat(fab, "translationX", 500f);
            moveOut.setDuration(500);
            moveOut.start();
        } else {
            ObjectAnimator fromScreen = ObjectAnimator.ofFloat(fab, "translationX", 0f);
            fromScreen.setDuration(1000);
            fromScreen.start();
        }
    }

    /**
     * Enlarges or shrinks a Floating Action Button
     *
     * @param fab    FloatingActionButton to shrink or enlarge
     * @param shrink True: Enlarge, False: Shrink
     */
    private void animateFabSize(View fab, boolean shrink) {

        // Both animations are loaded on each call; true starts the big one and false the normal
        // one.
        Animation normal = AnimationUtils.loadAnimation(context, R.anim.owner_delete_fab_normal);
        Animation big = AnimationUtils.loadAnimation(context, R.anim.owner_delete_fab_big);

        if (shrink) {
            fab.startAnimation(big);
        } else {
            fab.startAnimation(normal);
        }
    }


    /**
     * Reads a level amount field as a number. Empty text or text that is not a plain decimal
     * number gives 0.0.
     */
    static double parseLevelAmount(EditText field) {
        // Double.parseDouble ignores surrounding whitespace, so " 250 " gives 250.0, while "1,500"
        // throws and gives 0.0.
        String text = field.getText().toString();
        try {
            return (text.length() > 0) ? Double.parseDouble(text) : 0.0;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Draws an authoriser on its tile by position: name, hidden drop note, long click for
     * dragging, and a picture. Callers are the restore in onViewCreated, which passes saved
     * authorisers, and DRAG_ENTERED, which passes the dragged one with a temporary position.
     */
    private void addAuthoriser(TypeOfAuthoriser auth) {
        Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
        BitmapDrawable personDrawable = new BitmapDrawable(getResources(), bm1);
        int tint3 = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
        DrawableCompat.wrap(personDrawable).setTint(tint3);

        // Business picture read as a raw resource stream and tinted like the silhouette, used for
        // image id "defaultBusiness".
        Bitmap bm2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_whoisthis_1));
        BitmapDrawable defaultAccountDrawable = new BitmapDrawable(getResources(), bm2);
        DrawableCompat.wrap(defaultAccountDrawable);
        DrawableCompat.setTint(defaultAccountDrawable, tint3);

        // Nothing is drawn for a null authoriser or a null position.
        if (auth != null && auth.getPosition() != null) {


            // The image steps below use the view picked here, so the position must be one of a1 to
            // c3, in any letter case.
            TileImageView authImageView = null;
            if (auth.getPosition().equalsIgnoreCase("a1")) {
                authImageView = auth_img_a1;
                a1_authoriser_name.setText(auth.getPreferredName());
                auth_a1.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_a1.setOnLongClickListener(authoriserLongClick);
            } else if (auth.getPosition().equalsIgnoreCase("a2")) {
                authImageView = auth_img_a2;
                a2_authoriser_name.setText(auth.getPreferredName());
                auth_a2.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_a2.setOnLongClickListener(authoriserLongClick);
            } else if (auth.getPosition().equalsIgnoreCase("a3")) {
                authImageView = auth_img_a3;
                a3_authoriser_name.setText(auth.getPreferredName());
                auth_a3.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_a3.setOnLongClickListener(authoriserLongClick);
            } else if (auth.getPosition().equalsIgnoreCase("b1")) {
                authImageView = auth_img_b1;
                b1_authoriser_name.setText(auth.getPreferredName());
                auth_b1.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_b1.setOnLongClickListener(authoriserLongClick);
            } else if (auth.getPosition().equalsIgnoreCase("b2")) {
                authImageView = auth_img_b2;
                b2_authoriser_name.setText(auth.getPreferredName());
                auth_b2.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_b2.setOnLongClickListener(authoriserLongClick);
            } else if (auth.getPosition().equalsIgnoreCase("b3")) {
                authImageView = auth_img_b3;
                b3_authoriser_name.setText(auth.getPreferredName());
                auth_b3.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_b3.setOnLongClickListener(authoriserLongClick);
            } else if (auth.getPosition().equalsIgnoreCase("c1")) {
                authImageView = auth_img_c1;
                c1_authoriser_name.setText(auth.getPreferredName());
                auth_c1.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_c1.setOnLongClickListener(authoriserLongClick);
            } else if (auth.getPosition().equalsIgnoreCase("c2")) {
                authImageView = auth_img_c2;
                c2_authoriser_name.setText(auth.getPreferredName());
                auth_c2.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_c2.setOnLongClickListener(authoriserLongClick);
            } else if (auth.getPosition().equalsIgnoreCase("c3")) {
                authImageView = auth_img_c3;
                c3_authoriser_name.setText(auth.getPreferredName());
                auth_c3.findViewById(R.id.drop_note).setVisibility(View.GONE);
                auth_c3.setOnLongClickListener(authoriserLongClick);
            }

            // Generate the icon for this authoriser
            authImageView.clearImage();
            // "defaultPerson" is matched ignoring case and "defaultBusiness" exactly; both are
            // fitted at 0.6 alpha, while a real image is cropped and fully opaque.
            if (auth.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                authImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                authImageView.setScaleX(1f);
                authImageView.setScaleY(1f);
                authImageView.setAlpha(0.6f);
                authImageView.setImageDrawable(personDrawable);
            } else if (auth.getImage().getImageId().equals("defaultBusiness")) {
                authImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                authImageView.setScaleX(1f);
                authImageView.setScaleY(1f);
                authImageView.setAlpha(0.6f);
                authImageView.setImageDrawable(defaultAccountDrawable);
            } else {
                authImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                authImageView.setScaleX(1f);
                authImageView.setScaleY(1f);
                authImageView.setAlpha(1f);
                authImageView.setImageURL(parentActivity, auth.getImage().getImageId(), auth.getImage().isFace(), true, null);
            }
            authImageView.postInvalidate();

        }
    }


    /**
     * Looks up an owner or staff member by phone number and
     * updates the screen with the returned image and status.
     */
    private class FindImageId extends BackgroundTask {

        private Context context;
        private FindImageId thisClass;
        /**
         * Lookup request carrying device info, user id, phone number and country code, sent as
         * JSON.
         */
        private GenericPhoneRequest mRequest;
        private String dataToSubmit;
        private TypeOfOwnerRoleAndStatus owner;
        private TypeOfAccountStaffAndStatus staff;
        /**
         * Canonical class name of the member passed in; both steps branch on it.
         */
        private String canonClassName;
        /**
         * Slot number 1 or 2 for staff; list index, or -1 to append, for owners.
         */
        private int memberID;


        /**
         * Associate the context with the AsyncTask;
         *
         * @param context Context of the Activity where this task will run.
         */
        FindImageId(Context context) {
            // Keeps the context for device info, resources and file storage.
            super(context);
            this.context = context;
            this.thisClass = this;
        }

        /**
         * params[0] is the URL and params[1] the member; params[2] must be an Integer for staff
         * and is optional for owners. Makes the HTTP call and returns the response text, or a
         * built error response, for onPostExecute.
         */
        @Override
        protected Object startInBackground(Object... params) {
            // Build the request to look up this phone number
            mRequest = new GenericPhoneRequest();
            // Device info is built from the logged-in user's number and idd.
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));

            // start preparing the data to send for processing
            String url = params[0].toString();

            // Construct data
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

            canonClassName = params[1].getClass().getCanonicalName();

            if (canonClassName.equals(CONST_ACCSTAFFSTATUS)) {
                staff = (TypeOfAccountStaffAndStatus) params[1];

                mRequest.setPhoneNumber(staff.getPhoneNumber());
                mRequest.setPhoneCountryCode(String.valueOf(staff.getPhoneCountryCode()));

                // For staff the third parameter is required; it is unboxed from Integer.
                memberID = (int) params[2];

            } else if (canonClassName.equals(CONST_OWNERROLESTATUS)) {
                Log.e(TAG, "Inside FindImage for owner");
                owner = (TypeOfOwnerRoleAndStatus) params[1];

                mRequest.setPhoneCountryCode(owner.getPhoneCountryCode());
                mRequest.setPhoneNumber(owner.getPhoneNumber());

                if (params.length > 2) {
                    // Owners carry an index only when edited; without one memberID is -1 and the
                    // owner is appended.
                    memberID = (int) params[2];
                } else {
                    memberID = -1;
                }
            }

            Log.e(TAG, "TypeOfClass " + canonClassName);

            StringBuilder responseString = new StringBuilder();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Serialised with the shared custom Gson and sent as trimmed UTF-8 bytes.
            dataToSubmit = GsonHelper.customGson.toJson(mRequest);
            try {
                baos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));

                URL urlObj = new URL(url);
                Log.v(TAG, "Connecting to: " + params[0]);

                int ch;
                HttpURLConnection urlConnection = null;
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");

                Log.i(TAG, "Submitting   : " + dataToSubmit);
                int postLen = baos.toByteArray().length;
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Language", "en-US");
                // Content-Length is the byte count of the body written below, and the bearer token
                // comes from AccountsActivity.accessToken.
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postLen));
                urlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Connect and read each time out after 15 seconds; a timeout lands in the
                // IOException branch.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(baos.toByteArray());
                wr.flush();

                int code = urlConnection.getResponseCode();

                if (code == HttpURLConnection.HTTP_OK) {
                    InputStreamReader in;
                    // A gzip body is unzipped; the reader uses the platform default charset and
                    // reads one char at a time.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(urlConnection.getInputStream());
                    }

                    while ((ch = in.read()) != -1) {
                        responseString.append((char) ch);
                    }
                    in.close();
                } else {
                    // A non-200 status becomes a FindFriendResponse with NETWORK_ERROR and "[code]
                    // message", so onPostExecute parses one format. Example: status 503 with
                    // message Service Unavailable gives "[503] Service Unavailable".
                    FindFriendResponse respObj = new FindFriendResponse();
                    respObj.setErrorCode(ErrorCode.NETWORK_ERROR);
                    respObj.setErrorCodeMessage(String.format("[%s] %s", code, urlConnection.getResponseMessage()));
                    String json = GsonHelper.customGson.toJson(respObj);
                    responseString.append(json);
                }

                urlConnection.disconnect();
            } catch (IOException ioe) {

                // An I/O failure becomes an IO_ERROR response whose message is the exception text
                // after a fixed bracketed code.
                FindFriendResponse respObj = new FindFriendResponse();
                respObj.setErrorCode(ErrorCode.IO_ERROR);
                respObj.setErrorCodeMessage(String.format("[%s] %s", 2041, ioe.getLocalizedMessage()));
                String json = GsonHelper.customGson.toJson(respObj);
                responseString.append(json);
                ioe.printStackTrace();
            }
            // The builder holds the server body or the built error JSON; onPostExecute calls
            // toString on it.
            return responseString;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Parses the text as FindFriendResponse. SUCCESS shows the returned picture and stores
            // the member, INVALID_PHONENUMBER uses the default person, and any other code shows an
            // error dialog.
            Log.i(TAG, result.toString());

            // Parse the response from API
            Gson gson = GsonHelper.customGson;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            FindFriendResponse mResponse = gson.fromJson(result.toString(), FindFriendResponse.class);

            // The error code is numeric and compared with enum ordinals, so the ErrorCode order
            // must match the server's numbering.
            if (mResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {

                Image staffImage = null;
                if (canonClassName.equals(CONST_ACCSTAFFSTATUS)) {
                    // Staff success: the member gets the server image and status and is placed on
                    // its slot.
                    staffImage = mResponse.getFriend().getImage();

                    // Save the returned image locally
                    byte[] imageBytes = mResponse.getFriend().getImage().getImageBytes();
                    String imageId = mResponse.getFriend().getImage().getImageId();

                    // The picture is written to the app's private image folder as imageId plus
                    // ".bmp" only when both bytes and id are present; a write failure is printed
                    // and the flow goes on.
                    if (imageBytes.length > 0 && !imageId.isEmpty()) {
                        // Save the image in the memory
                        File myDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);

                        if (!myDir.exists()) {
                            myDir.mkdirs();
                        }

                        // Write the contents to the file
                        File file = new File(myDir + File.separator + imageId + ".bmp");
                        OutputStream os = null;
                        try {
                            os = new BufferedOutputStream(new FileOutputStream(file));
                            os.write(imageBytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Verify which staff member this is
                    if (memberID == 1) {
                        // The slot is chosen by memberID; a value other than 1 or 2 stores the
                        // member without drawing it.
                        sup1.clearImage();
                        sup1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        sup1.setScaleX(1f);
                        sup1.setScaleY(1f);
                        sup1.setAlpha(0.6f);
                        sup1.setImageURL(parentActivity, staffImage.getImageId(), staffImage.isFace(), true, null);

                        support_1.setVisibility(View.VISIBLE);
                        supportTitle1.setText(staff.getName());
                        supportPhone1.setText(staff.getPhoneNumber());
                        supportPhone1.setTag(staff.getPhoneCountryCode());
                        supportRole1.setText(staff.getStaffType());
                        supportStaff1.setTag(staff);
                        supportStaff1.setOnLongClickListener(supportStaffLongClick);
                        sup1.setOnLongClickListener(supportStaffLongClick);
                    } else if (memberID == 2) {

                        sup2.clearImage();
                        sup2.setImageURL(parentActivity, staffImage.getImageId(), staffImage.isFace(), true, null);
                        sup2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        sup2.setScaleX(1f);
                        sup2.setScaleY(1f);
                        sup2.setAlpha(0.6f);

                        support_2.setVisibility(View.VISIBLE);
                        supportTitle2.setText(staff.getName());
                        supportPhone2.setText(staff.getPhoneNumber());
                        supportPhone2.setTag(staff.getPhoneCountryCode());
                        supportRole2.setText(staff.getStaffType());
                        supportStaff2.setTag(staff);
                        supportStaff2.setOnLongClickListener(supportStaffLongClick);
                        sup2.setOnLongClickListener(supportStaffLongClick);
                    }

                    // Save the staff
                    staff.setImage(staffImage);
                    // Status comes from the server's answer.
                    staff.setStatus(mResponse.getFriend().getStatus());

                    // If this is an existing staff (existing implies that phone number and name must match)
                    String uniqueTag = staff.getPhoneCountryCode() + staff.getPhoneNumber();
                    // Identity is country code plus number together with the name. Example: an
                    // edited member whose object is already in supportStaff matches itself, is
                    // removed and re-added, so it moves to the end; a new member matches nothing
                    // and is appended.
                    String uniqueStaffTag = staff.getName();

                    for (TypeOfAccountStaffAndStatus staffMember : supportStaff) {
                        String uniqueCheck = staffMember.getPhoneCountryCode() + staffMember.getPhoneNumber();
                        String uniqueCheckStaff = staffMember.getName();

                        if (uniqueTag.equals(uniqueCheck) && uniqueStaffTag.equals(uniqueCheckStaff)) {

                            // Existing support staff person was edited
                            supportStaff.remove(staffMember);
                            break;
                        }
                    }

                    // Add the staff to the list of support
                    supportStaff.add(staff);

                    // Persist the new addition
                    request.setStaffList(supportStaff);
                    // Publishes the staff list.
                    model.select(request);

                } else if (canonClassName.equals(CONST_OWNERROLESTATUS)) {
                    // Get the owner image
                    staffImage = mResponse.getFriend().getImage();
                    // Owner success: the owner takes the server image and status.
                    owner.setImage(staffImage);
                    owner.setStatus(mResponse.getFriend().getStatus());

                    // Save the returned image locally
                    byte[] imageBytes = mResponse.getFriend().getImage().getImageBytes();
                    String imageId = mResponse.getFriend().getImage().getImageId();

                    if (imageBytes.length > 0 && !imageId.isEmpty()) {
                        // Save the image in the memory
                        File myDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);

                        if (!myDir.exists()) {
                            myDir.mkdirs();
                        }

                        // Write the contents to the file
                        File file = new File(myDir + File.separator + imageId + ".bmp");
                        OutputStream os = null;
                        try {
                            os = new BufferedOutputStream(new FileOutputStream(file));
                            os.write(imageBytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Verify if the member ID exists
                    if (memberID > -1) {
                        // With an index the owner replaces the entry there; without one it is
                        // appended. Example: memberID 2 puts the edited owner back at index 2.
                        owners.remove(memberID);
                        owners.add(memberID, owner);
                    } else {
                        owners.add(owner);
                    }

                    ownerAdapter.notifyDataSetChanged();
                    // Scrolls the list to its last item, where an appended owner appears.
                    ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                    // Persist the new addition
                    request.setOwners(owners);
                    model.select(request);
                }

            } else if (mResponse.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.ordinal()) {

                // Not a known user, so use the default person image
                Image defaultImage = new Image();
                // Unknown number: a default person image with empty bytes.
                defaultImage.setFace(false);
                defaultImage.setImageId("defaultPerson");
                defaultImage.setImageBytes(new byte[0]);

                Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                BitmapDrawable personDrawable = new BitmapDrawable(getResources(), bm1);
                int tint3 = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                DrawableCompat.wrap(personDrawable).setTint(tint3);
                Bitmap bm = personDrawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                if (canonClassName.equals(CONST_ACCSTAFFSTATUS)) {
                    if (memberID == 1) {
                        // set the values on the previously deleted staff object on screen
                        sup1.clearImage();
                        sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        sup1.setScaleX(1f);
                        sup1.setScaleY(1f);
                        sup1.setAlpha(0.6f);
                        // Deferred with post onto slot 1's queue: the silhouette bitmap is
                        // compressed to JPEG at quality 100, written as defaultPerson.jpg in the
                        // image folder, and the slot then shows the silhouette and the member's
                        // details.
                        sup1.post(() -> {
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            defaultImage.setImageBytes(stream.toByteArray());

                            // save the default person
                            File myDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);

                            if (!myDir.exists()) {
                                myDir.mkdirs();
                            }

                            // Write the contents to the file
                            File file = new File(myDir + File.separator + "defaultPerson" + ".jpg");
                            OutputStream os = null;
                            try {
                                os = new BufferedOutputStream(new FileOutputStream(file));
                                os.write(defaultImage.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            sup1.clearImage();
                            sup1.setImageDrawable(personDrawable);
                            support_1.setVisibility(View.VISIBLE);
                            supportTitle1.setText(staff.getName());
                            supportPhone1.setText(staff.getPhoneNumber());
                            supportPhone1.setTag(staff.getPhoneCountryCode());
                            supportRole1.setText(staff.getStaffType());
                            supportStaff1.setTag(staff);
                            supportStaff1.setOnLongClickListener(supportStaffLongClick);
                            sup1.setOnLongClickListener(supportStaffLongClick);
                        });
                    } else if (memberID == 2) {

                        // set the values on the previously deleted staff object on screen
                        sup2.clearImage();
                        sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        sup2.setScaleX(1f);
                        sup2.setScaleY(1f);
                        sup2.setAlpha(0.6f);
                        // Same deferred save and display for slot 2.
                        sup2.post(() -> {
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            defaultImage.setImageBytes(stream.toByteArray());

                            // save the default person
                            File myDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);

                            if (!myDir.exists()) {
                                myDir.mkdirs();
                            }

                            // Write the contents to the file
                            File file = new File(myDir + File.separator + "defaultPerson" + ".jpg");
                            OutputStream os = null;
                            try {
                                os = new BufferedOutputStream(new FileOutputStream(file));
                                os.write(defaultImage.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            sup2.clearImage();
                            sup2.setImageDrawable(personDrawable);
                            support_2.setVisibility(View.VISIBLE);
                            supportTitle2.setText(staff.getName());
                            supportPhone2.setText(staff.getPhoneNumber());
                            supportPhone2.setTag(staff.getPhoneCountryCode());
                            supportRole2.setText(staff.getStaffType());
                            supportStaff2.setTag(staff);
                            supportStaff2.setOnLongClickListener(supportStaffLongClick);
                            sup2.setOnLongClickListener(supportStaffLongClick);
                        });
                    }

                    // Makes sure the request has a list; supportStaff then drops the member if
                    // present and appends it, so it ends up last, and becomes the request's list.
                    if (request.getStaffList() == null) {
                        request.setStaffList(new ArrayList<>());
                    }
                    supportStaff.remove(staff);
                    supportStaff.add(staff);
                    request.setStaffList(supportStaff);
                    model.select(request);
                } else if (canonClassName.equals(CONST_OWNERROLESTATUS)) {
                    // Use the default owner image
                    owner.setImage(defaultImage);

                    // Verify if the member ID exists
                    if (memberID > -1) {
                        // Same index rule as the success path: replace at memberID or append.
                        owners.remove(memberID);
                        owners.add(memberID, owner);
                    } else {
                        owners.add(owner);
                    }

                    ownerAdapter.notifyDataSetChanged();
                    ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                    // Persist the new addition
                    request.setOwners(owners);
                    model.select(request);
                }
            } else {
                // Show an error pop up
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(true)
                        .setMessage(String.format("[%s] %s", mResponse.getErrorCode(), mResponse.getErrorCodeMessage()))
                        .setTitle("Invite Error!")
                        .setIcon(R.drawable.ic_question_amber)
                        .setNeutralButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                        });
                builder.create().show();
            }
        }
    }

}
