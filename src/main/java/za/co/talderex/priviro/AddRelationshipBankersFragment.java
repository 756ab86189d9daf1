/*
 * Manages a screen with two slots for relationship bankers. Each slot shows a photo tile, name,
 * phone and role; clicking the tile opens a staff dialog, and a delete icon clears the slot. When
 * the view is created, up to two entries from the parent activity's relationshipBankers are copied
 * into the slots. Each of those, and each member added or edited later through addButtonClicked,
 * goes through a FindImageId phone lookup, which fills its slot, stores the member in the shared
 * static supportStaff list and rebuilds the activity's relationshipBankers from that list. A
 * slot's RelativeLayout tag holds its current member and decides between add and edit.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Static fields belong to the class, not to an instance, so every new instance made through create
 * or attached by the framework overwrites parentActivity, thisFragment, submitButton and
 * profileAccount for all of them.
 */
public class AddRelationshipBankersFragment extends Fragment implements AddOwnerInterface {
    /**
     * Static data
     */
    private static AddRelationshipBankersActivity parentActivity;
    /**
     * Members currently shown in the slots. Slot 1 is inserted at index 0 and slot 2 after it when
     * slot 1 is present. The list is replaced with an empty one each time the view is created and
     * is copied into the activity's relationshipBankers after every lookup that adds a member.
     */
    private static List<TypeOfAccountStaffAndStatus> supportStaff = new ArrayList<TypeOfAccountStaffAndStatus>();
    private static String TAG = "RELATIONSHIPBANKER";
    /**
     * Passed as the lifecycle owner of the fragment result listeners registered in the tile click
     * handlers. It is set by create and again by onAttach.
     */
    private static AddRelationshipBankersFragment thisFragment;
    /**
     * Looked up in the activity layout rather than in this fragment's view. Its text becomes
     * "Update" whenever the member list is changed here.
     */
    private static Button submitButton;
    /**
     * Fetched again from the activity before each use and used only to hide the soft keyboard
     * against the container's window token.
     */
    private InputMethodManager imm;
    /**
     * Parent container handed to onCreateView. Its window token is what every keyboard-hiding call
     * in this class uses.
     */
    private ViewGroup viewContainer;
    /**
     * Argument key for the layout resource id that onCreateView inflates. The click handlers write
     * the same key literally when they build the staff dialog's arguments.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private Bundle pageData;
    private TileImageView entityImage;
    private TextView accountName;
    private TextView accountBalance;

    private SharedPreferences sharedPreferences;

    /**
     * Theme-dependent colours, resolved in onCreateView from the stored "theme" preference before
     * onViewCreated tints the icons.
     */
    private int popupBackground;
    private int formIconColorTint;
    private int colorDropDownArrowTint;
    private int colorToolbarIconTint;
    private int colorPlusTint;
    private ActivityResultLauncher<Intent> activityResult;

    /**
     * Application object, cast from the activity's application context in onCreateView.
     */
    private BZApplication state;
    private static ProfileAccount profileAccount;
    /**
     * Two sets of slot views, with suffix 1 or 2 naming the slot. support_1 and support_2 are the
     * bars that are visible only while a slot holds a member. supportStaff1 and supportStaff2
     * carry that member as their tag, and the text views show its name, phone number and role.
     */
    private LinearLayout support_1, support_2;
    private RelativeLayout supportStaff1, supportStaff2;
    private TextView supportTitle1, supportPhone1, supportRole1, supportTitle2, supportPhone2, supportRole2;
    /**
     * Delete icons. Each opens a confirmation that empties its own slot and removes the member
     * from both lists.
     */
    private ImageView deleteSupport1, deleteSupport2;
    /**
     * Slot tiles. They show a shrunken plus while empty and the member's picture, at full scale
     * and 0.6 alpha, once a lookup has filled them.
     */
    private TileImageView sup1, sup2;

    /**
     * Creates the relationship bankers fragment view
     *
     * @param pageData Bundle with resources to show
     * @return AddRelationshipBankersFragment::class reference
     */
    public static AddRelationshipBankersFragment create(Bundle pageData) {
        // The bundle must carry the layout id under "content_view", because onCreateView inflates
        // it. The new instance also becomes the static thisFragment.
        thisFragment = new AddRelationshipBankersFragment();
        thisFragment.setArguments(pageData);
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageData = getArguments();
        // Registration stays in onCreate because the Activity Result API accepts registrations
        // only before the fragment is started. The callback reads the result code and keeps
        // nothing from it.
        activityResult = this
                .registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> result.getResultCode());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Keeps the static thisFragment pointing at the instance actually being attached,
        // including one the framework recreates without going through create.
        thisFragment = this;
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be an AddRelationshipBankersActivity. Its dirty flag and
        // relationshipBankers list are read and written throughout this class.
        parentActivity = (AddRelationshipBankersActivity) getActivity();
        state = (BZApplication) parentActivity.getApplicationContext();
        viewContainer = container;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open by the previous screen, using the container's window token
        // because the fragment's own view does not exist yet.
        imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        String color = sharedPreferences.getString("theme", "DARK");
        // Any stored value other than "LIGHT" selects the dark colours, including the default
        // "DARK" returned for a missing key. The plus tint is the same half-white in both themes.
        if (color.equals("LIGHT")) {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterLight);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
        } else {
            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowDark);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            popupBackground = ContextCompat.getColor(parentActivity, R.color.colorFormBackgroundLighterDark);
            colorPlusTint = ContextCompat.getColor(parentActivity, R.color.colorWhiteHalf);
        }

        // getInt returns 0 when the key is absent, so the layout id has to be supplied in the
        // arguments for inflation to work.
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }

    /**
     * Wires both slots, resets them to the empty plus state and then refills them from the
     * activity's relationshipBankers. The listeners are attached before the early return below, so
     * the slots respond to clicks even when there is nothing to load.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Drawable delete = ContextCompat.getDrawable(parentActivity, R.drawable.ic_rubbish_small);
        Drawable plus = ContextCompat.getDrawable(parentActivity, R.drawable.ic_plus);
        Drawable person = ContextCompat.getDrawable(parentActivity, R.drawable.ic_person_outline);
        Drawable drawable1 = DrawableCompat.wrap(delete);
        DrawableCompat.setTint(drawable1, colorToolbarIconTint);
        Drawable drawable2 = DrawableCompat.wrap(plus);
        DrawableCompat.setTint(drawable2, colorPlusTint);
        Drawable drawable3 = DrawableCompat.wrap(person);
        DrawableCompat.setTint(drawable3, colorToolbarIconTint);

        // Searched in the activity's view hierarchy rather than in view, because the submit button
        // belongs to the activity layout.
        submitButton = parentActivity.findViewById(R.id.submit_btn);

        deleteSupport1 = view.findViewById(R.id.delete_support_1);
        deleteSupport2 = view.findViewById(R.id.delete_support_2);

        sup1 = view.findViewById(R.id.tile_support_image_1);
        sup2 = view.findViewById(R.id.tile_support_image_2);

        support_1 = view.findViewById(R.id.greybar_1);
        support_2 = view.findViewById(R.id.greybar_2);

        supportStaff1 = view.findViewById(R.id.support1);
        supportStaff2 = view.findViewById(R.id.support2);

        supportTitle1 = view.findViewById(R.id.support1_title);
        supportPhone1 = view.findViewById(R.id.support1_phone);
        supportRole1 = view.findViewById(R.id.support1_roll);

        supportTitle2 = view.findViewById(R.id.support2_title);
        supportPhone2 = view.findViewById(R.id.support2_phone);
        supportRole2 = view.findViewById(R.id.support2_roll);

        deleteSupport1.setImageDrawable(delete);
        deleteSupport2.setImageDrawable(delete);

        sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // A scale of 0.3 shrinks the plus icon inside the tile. Both lookup branches set the scale
        // back to 1.0 when a member is shown.
        sup1.setScaleX(0.3f);
        sup1.setScaleY(0.3f);
        sup2.setScaleX(0.3f);
        sup2.setScaleY(0.3f);

        sup2.setImageDrawable(plus);
        sup1.setImageDrawable(plus);

        // Both member bars stay hidden until a lookup fills the slot, and the delete handlers hide
        // them again.
        support_1.setVisibility(View.GONE);
        support_2.setVisibility(View.GONE);

        submitButton.setEnabled(true);

        /**
         * Click handler for support 1
         */
        sup1.setOnClickListener(view1 -> { /* Show add staff */
            //--- Force-hide the soft keyboard
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
            Bundle arguments = new Bundle(); //-- Always create a new staff fragment
            arguments.putInt("content_view",
                    R.layout.layout_addstaff_fragment);
            arguments.putSerializable("businessType", BusinessType.NOT_USED);
            String fragmentTag;
            // A non-null tag means the slot already holds a member, so the dialog opens in edit
            // mode with that member. The chosen tag string is also one of the two actions that
            // addButtonClicked branches on.
            if (supportStaff1.getTag() != null) {
                arguments.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff1.getTag());
                fragmentTag = "editcheck_edit_staff";
            } else {
                fragmentTag = "editcheck_add_staff";
            }
            // Slot number handed to the dialog. addButtonClicked expects the slot number 1 or 2 in
            // its "position" extra and uses it to pick the slot to fill or edit.
            arguments.putInt("supportStaff", 1); // Support staff 1
            AddOwnerStaffFragment addOwnerStaff = AddOwnerStaffFragment.create(arguments);
            FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
            // The listener body is empty. All handling of staff results in this class happens in
            // addButtonClicked, and registering with thisFragment ties the listener to that
            // fragment's lifecycle.
            fragmentManager.setFragmentResultListener(fragmentTag, thisFragment,
                    (requestKey, result) -> {
                    });
            // The dialog is shown under the same add or edit tag, so the fragment manager can find
            // it by that string.
            addOwnerStaff.show(fragmentManager, fragmentTag);
            Log.e(TAG, "Action: " + fragmentTag);
        });
        /**
         * Click handler for support 2
         */
        sup2.setOnClickListener(view1 -> { /* Show add staff */
            //--- Force-hide the soft keyboard
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
            Bundle arguments = new Bundle(); //-- Always create a new staff fragment
            arguments.putInt("content_view",
                    R.layout.layout_addstaff_fragment);
            arguments.putSerializable("businessType", BusinessType.NOT_USED);
            String fragmentTag;
            // Same flow as slot 1, but supportStaff2's tag decides between add and edit and the
            // slot number is 2.
            if (supportStaff2.getTag() != null) {
                arguments.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff2.getTag());
                fragmentTag = "editcheck_edit_staff";
            } else {
                fragmentTag = "editcheck_add_staff";
            }
            arguments.putInt("supportStaff", 2); // Support staff 2
            AddOwnerStaffFragment addOwnerStaff = AddOwnerStaffFragment.create(arguments);
            FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
            fragmentManager.setFragmentResultListener(fragmentTag, thisFragment,
                    (requestKey, result) -> {
                    });
            addOwnerStaff.show(fragmentManager, fragmentTag);
        });
        /* ------------------------------------------------------------------------------------------
         *  DELETE BUTTON 1
         * ------------------------------------------------------------------------------------------
         */
        deleteSupport1.setOnClickListener(view1 -> {
            AlertDialog.Builder alertDialogBuilder;
            String theme = sharedPreferences.getString("theme", "DARK");
            if (theme.equals("LIGHT")) {
                alertDialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle_Light);
            } else
                alertDialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle_Dark);

            // The slot tag must hold a member here, because its name is read for the confirmation
            // text.
            TypeOfAccountStaffAndStatus staff =
                    (TypeOfAccountStaffAndStatus) supportStaff1.getTag();
            // Not cancelable, so the dialog closes only through Cancel or Yes.
            alertDialogBuilder.setCancelable(false)
                    .setMessage("Sure you want to delete " + staff.getName() + "?")
                    .setTitle("Delete relationship banker?")
                    .setIcon(R.drawable.ic_question_amber)
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }).setPositiveButton("Yes", (dialog, which) -> {
                // Reset support 1 to initial state
                sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Restores the tile to the empty plus state set up in onViewCreated. It then
                // clears every text, tag and long-click listener that a lookup may have set.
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
                // Remove this staff member
                supportStaff.remove(staff);
                supportStaff1.setTag(null); // Reset relationship banker
                // Sets the activity's dirty flag and relabels the submit button, as every other
                // change in this class does.
                parentActivity.dirty = true;
                submitButton.setText("Update");
                Log.w(TAG, "Staff length before " + parentActivity.relationshipBankers.size());
                // Always drops index 0 of the activity list, which is slot 1's position. For
                // example, [A, B] becomes [B].
                parentActivity.relationshipBankers.remove(0); //-- Remove first element
                Log.w(TAG, "Staff length after " + parentActivity.relationshipBankers.size());
            });
            AlertDialog deleteDialog = alertDialogBuilder.create();
            deleteDialog.show();
        }); //--- Add Delete on Click listener
        /* ------------------------------------------------------------------------------------------
         *  DELETE BUTTON 2
         * ------------------------------------------------------------------------------------------
         */
        deleteSupport2.setOnClickListener(view1 -> {
            AlertDialog.Builder alertDialogBuilder;
            String theme = sharedPreferences.getString("theme", "DARK");
            if (theme.equals("LIGHT")) {
                alertDialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle_Light);
            } else
                alertDialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle_Dark);
            // Same confirmation as slot 1, reading the member from supportStaff2's tag.
            TypeOfAccountStaffAndStatus staff =
                    (TypeOfAccountStaffAndStatus) supportStaff2.getTag();
            alertDialogBuilder.setCancelable(false)
                    .setMessage("Sure you want to delete " + staff.getName() + "?")
                    .setTitle("Delete relationship banker?")
                    .setIcon(R.drawable.ic_question_amber)
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }).setPositiveButton("Yes", (dialog, which) -> {
                // Reset support 2 to initial state
                sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                sup2.setScaleX(0.3f);
                sup2.setScaleY(0.3f);
                // Resets slot 2's tile and fields exactly as the slot 1 handler does for its own
                // views.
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
                // Remove this staff member
                supportStaff.remove(staff);
                parentActivity.dirty = true;
                submitButton.setText("Update");
                Log.w(TAG, "Staff length before " + parentActivity.relationshipBankers.size());
                // Slot 2 sits at index 1 when both slots are filled, and at index 0 when it is the
                // only entry. [A, B] loses B, while [B] alone becomes empty.
                if (parentActivity.relationshipBankers.size() > 1) {
                    parentActivity.relationshipBankers.remove(1);
                    Log.w(TAG, "Remove the second one...");
                } else {
                    parentActivity.relationshipBankers.remove(0); //-- Remove first element
                    Log.w(TAG, "Remove the first one...");
                }
                Log.w(TAG, "Staff length after " + parentActivity.relationshipBankers.size());
            });
            AlertDialog deleteDialog = alertDialogBuilder.create();
            deleteDialog.show();
        });
        /*
         * Populate support/relationship bankers
         */
        String url = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        // Maps the stored MAIN_URL to a phoenix base URL by the host fragment it contains, and the
        // first match wins. For example, a stored URL containing "api-qa." picks
        // service_phoenix_qaURL, and a URL matching none of the fragments is used as it is.
        if (url.contains("dev02.")) {
            url = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (url.contains("api-qa.")) {
            url = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (url.contains("api.")) {
            url = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (url.contains("int01.")) {
            url = getResources().getString(R.string.service_phoenix_intURL);
        }

        //-- Lookup the friend
        String find_friend_url = url + getResources().getString(R.string.url_phoenix_friend_find);

        // Reset before refilling, so the lookups started from this view add to an empty list.
        // Returning early afterwards leaves both slots as plus tiles.
        supportStaff = new ArrayList<TypeOfAccountStaffAndStatus>(); //-- Re-initialise
        if (parentActivity.relationshipBankers == null || parentActivity.relationshipBankers.isEmpty()) {
            return;
        }
        // Slot 1 takes index 0. Only name, phone country code, phone number and staff type are
        // copied, and the status is fixed to "Invited".
        AccountStaffAndStatus staff = parentActivity.relationshipBankers.get(0);
        TypeOfAccountStaffAndStatus supportStaff1_ = new TypeOfAccountStaffAndStatus();
        supportStaff1_.setStatus("Invited");
        supportStaff1_.setName(staff.getName());
        supportStaff1_.setPhoneCountryCode(staff.getPhoneCountryCode());
        supportStaff1_.setPhoneNumber(staff.getPhoneNumber());
        supportStaff1_.setStaffType(staff.getStaffType());
        // The tag is set before the lookup, so a click during the 50 ms delay already opens the
        // dialog in edit mode with this member.
        supportStaff1.setTag(supportStaff1_);
        // Posted with a 50 ms delay on the tile's message queue. The task's arguments are the
        // service URL, the member and the slot number, in that order.
        sup1.postDelayed(() -> {
            FindImageId findImageId = new FindImageId(parentActivity);
            findImageId.execute(find_friend_url, supportStaff1_, 1);
        }, 50);
        //--- Second member
        if (parentActivity.relationshipBankers.size() > 1) {
            staff = parentActivity.relationshipBankers.get(1);
            TypeOfAccountStaffAndStatus supportStaff2_ = new TypeOfAccountStaffAndStatus();
            supportStaff2_.setStatus("Invited");
            supportStaff2_.setName(staff.getName());
            supportStaff2_.setPhoneCountryCode(staff.getPhoneCountryCode());
            supportStaff2_.setPhoneNumber(staff.getPhoneNumber());
            supportStaff2_.setStaffType(staff.getStaffType());
            supportStaff2.setTag(supportStaff2_);
            sup2.postDelayed(() -> {
                FindImageId findImageId = new FindImageId(parentActivity);
                findImageId.execute(find_friend_url, supportStaff2_, 2);
            }, 50);
        }
    }

    /**
     * Handles a result from the staff dialog. The intent action chooses between add and edit, the
     * extras carry the member, and either path ends in a FindImageId lookup that places the member
     * in the slot given by the "position" extra.
     */
    @Override
    public void addButtonClicked(Intent intent) {
        // Same host-fragment mapping to a phoenix base URL as in onViewCreated.
        String url = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (url.contains("dev02.")) {
            url = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (url.contains("api-qa.")) {
            url = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (url.contains("api.")) {
            url = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (url.contains("int01.")) {
            url = getResources().getString(R.string.service_phoenix_intURL);
        }
        String find_friend_url = url + getResources().getString(R.string.url_phoenix_friend_find);
        // Is -1 when the extra is missing. Such a value skips the edit branch below, and a lookup
        // run with it fills neither slot.
        int position = intent.getIntExtra("position", -1);
        Log.w(TAG, "Position: " + position);
        if (intent.getAction().equals("editcheck_add_staff")) {
            TypeOfAccountStaffAndStatus supportStaff_ = new TypeOfAccountStaffAndStatus();
            supportStaff_.setName(intent.getStringExtra("staff_name"));
            supportStaff_.setPhoneNumber(intent.getStringExtra("staff_phone"));
            supportStaff_.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
            supportStaff_.setStatus("Invited");
            supportStaff_.setStaffType(intent.getStringExtra("staff_role"));
            // Get a default image
            Image image = new Image();
            image.setImageBytes(new byte[0]);
            image.setFace(false);
            image.setImageId("defaultPerson");
            supportStaff_.setImage(image);
            // The typed getSerializableExtra overload exists from API level 33. Older versions use
            // the untyped call with a cast.
            if (Build.VERSION.SDK_INT >= 33) {
                supportStaff_.setBusinessType(intent.getSerializableExtra("businessType", BusinessType.class));
            } else {
                supportStaff_.setBusinessType((BusinessType) intent.getSerializableExtra("businessType"));
            }

            // The duplicate key is the country code followed by the number, without the name. For
            // example, "27" and "821234567" give "27821234567", and any member already in
            // supportStaff with that key blocks the add.
            String newEntryKey = supportStaff_.getPhoneCountryCode() + supportStaff_.getPhoneNumber();
            boolean isStaffExists = false;
            for (TypeOfAccountStaffAndStatus staff : supportStaff) {
                String key = staff.getPhoneCountryCode() + staff.getPhoneNumber();
                if (newEntryKey.equals(key)) {
                    isStaffExists = true;
                    break;
                }
            }
            if (isStaffExists) {
                String message = parentActivity.getResources().getString(R.string.relationshipbanker_is_existing);
                // Anchored on the submit button and styled orange with white Roboto text and small
                // margins. After showing it the method returns without starting a lookup.
                Snackbar snackbar = Snackbar.make(submitButton, message, Snackbar.LENGTH_LONG);
                View sView = snackbar.getView();
                sView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                TextView textview = snackbar.getView().findViewById(R.id.snackbar_text);
                // The font file is loaded from the app's assets each time the message is shown.
                Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                textview.setTypeface(font);
                snackbar.show();
                return;
            }
            Log.e(TAG, "Before finding image name: " + supportStaff_.getName());
            Log.e(TAG, "Before finding image idd : " + supportStaff_.getPhoneCountryCode());
            Log.e(TAG, "Before findimg image tel : " + supportStaff_.getPhoneNumber());
            Log.w(TAG, "List size: " + supportStaff.size());
            FindImageId findImageId = new FindImageId(parentActivity);
            int pstn = intent.getIntExtra("position", -1);
            // Starts the lookup with the slot from the "position" extra. The submit button reads
            // "Update" right away, before the lookup result arrives.
            findImageId.execute(find_friend_url, supportStaff_, pstn);
            submitButton.setText("Update");
        } else if (intent.getAction().equals("editcheck_edit_staff")) {
            Log.d(TAG, "Inside Edit Staff>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            TypeOfAccountStaffAndStatus oldStaff;
            oldStaff = new TypeOfAccountStaffAndStatus();
            // The old member is rebuilt from the tag of the slot given by position, so position 1
            // or 2 requires that slot's tag to be set.
            if (position == 1) {
                // 1 means current support staff 1
                oldStaff.setName(((TypeOfAccountStaffAndStatus) supportStaff1.getTag()).getName());
                oldStaff.setPhoneCountryCode(((TypeOfAccountStaffAndStatus) supportStaff1.getTag()).getPhoneCountryCode());
                oldStaff.setPhoneNumber(((TypeOfAccountStaffAndStatus) supportStaff1.getTag()).getPhoneNumber());
            } else if (position == 2) {
                // 2 means current support staff 2
                oldStaff.setName(((TypeOfAccountStaffAndStatus) supportStaff2.getTag()).getName());
                oldStaff.setPhoneCountryCode(((TypeOfAccountStaffAndStatus) supportStaff2.getTag()).getPhoneCountryCode());
                oldStaff.setPhoneNumber(((TypeOfAccountStaffAndStatus) supportStaff2.getTag()).getPhoneNumber());
            }
            Log.d(TAG, "Position: " + position);
            Log.d(TAG, "Oldstaff name: " + oldStaff.getName());
            // Only positions 1 and 2 identify a slot to edit. 0 or -1 end the method without
            // changes.
            if (position > 0) { //-- Not a new one
                TypeOfAccountStaffAndStatus supportStaff_ = new TypeOfAccountStaffAndStatus();
                supportStaff_.setName(intent.getStringExtra("staff_name"));
                supportStaff_.setPhoneNumber(intent.getStringExtra("staff_phone"));
                supportStaff_.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
                supportStaff_.setStatus("Invited");
                supportStaff_.setStaffType(intent.getStringExtra("staff_role"));
                Log.e(TAG, "New value name : " + supportStaff_.getName());
                Log.e(TAG, "New value idd  : " + supportStaff_.getPhoneCountryCode());
                Log.e(TAG, "New value tel  : " + supportStaff_.getPhoneNumber());
                Log.e(TAG, "New value type : " + supportStaff_.getStaffType());
                if (Objects.nonNull(oldStaff)) {
                    Log.d(TAG, "Oldstaff Name : " + oldStaff.getName() + "<<");
                    Log.d(TAG, "Oldstaff Phone: " + oldStaff.getPhoneNumber() + "<<");
                    Log.d(TAG, "Oldstaff IDD  : " + oldStaff.getPhoneCountryCode() + "<<");
                    //--- Remove this entry from existing list
                    for (int i = 0; i < supportStaff.size(); i++) {
                        TypeOfAccountStaffAndStatus member = supportStaff.get(i);
                        Log.d(TAG, "Oldstaff1 Name : " + member.getName() + "<<");
                        Log.d(TAG, "Oldstaff1 Phone: " + member.getPhoneNumber() + "<<");
                        Log.d(TAG, "Oldstaff1 IDD: " + member.getPhoneCountryCode() + "<<");
                        if (oldStaff.getPhoneCountryCode().equals(member.getPhoneCountryCode()) &&
                                oldStaff.getPhoneNumber().equals(member.getPhoneNumber())) { //-- Remove
                            Log.w(TAG, "Removing oldStaff from list " + supportStaff.get(i).getName());
                            // Removing at i and breaking at once keeps the index loop valid, and
                            // only the first matching entry is removed.
                            supportStaff.remove(i); //-- Now removed
                            Log.w(TAG, "List size: " + supportStaff.size());
                            // Reset - Has to be removed
                            if (position == 1) {
                                supportStaff1.setTag(null); //-- Clear out
                            } else if (position == 2) {
                                supportStaff2.setTag(null); //-- Clear out
                            }

                            break;
                        }
                    }
                    // The dirty flag and the "Update" label are set whether or not an entry
                    // matched.
                    parentActivity.dirty = true;
                    submitButton.setText("Update");
                    Log.w(TAG, "List size: " + supportStaff.size());
                    for (TypeOfAccountStaffAndStatus staff : supportStaff
                    ) {
                        Log.w("CURRENT", staff.getName());
                    }
                }
                //-- Check if staff already exists
                String newEntryKey = supportStaff_.getPhoneCountryCode() + supportStaff_.getPhoneNumber() + supportStaff_.getName();
                // The list is created if it is null because the lookup replaces it afterwards and
                // other code reads it.
                if (parentActivity.relationshipBankers == null)
                    parentActivity.relationshipBankers =
                            new ArrayList<TypeOfAccountStaffAndStatus>();
                boolean isStaffExists = false;
                for (AccountStaffAndStatus staff : supportStaff) {
                    String key = staff.getPhoneCountryCode() + staff.getPhoneNumber() + staff.getName();
                    if (newEntryKey.equals(key)) {
                        isStaffExists = true;
                        break;
                    }
                }
                if (isStaffExists) {
                    // Shows a long Toast with the entered number and stops before any lookup is
                    // started.
                    Toast.makeText(getContext(), "Staff with number " + intent.getStringExtra("staff_phone") + " already exist.", Toast.LENGTH_LONG).show();
                    return;
                }
                //--- Find the staff ID to show
                Log.e(TAG, "Before finding image name: " + supportStaff_.getName());
                Log.e(TAG, "Before finding image idd : " + supportStaff_.getPhoneCountryCode());
                Log.e(TAG, "Before findimg image tel : " + supportStaff_.getPhoneNumber());
                Log.w(TAG, "List size: " + supportStaff.size());
                FindImageId findImageId = new FindImageId(parentActivity);
                int pstn = intent.getIntExtra("position", -1);
                // Looks up the edited member for the same slot, through the same path as an added
                // member.
                findImageId.execute(find_friend_url, supportStaff_, pstn);
            }
        }
    }

    /**
     * Looks up one member by phone on the friend-find service and applies the answer to slot
     * memberId. execute takes the service URL, the member and the slot number, in that order.
     */
    class FindImageId extends BackgroundTask {
        private GenericPhoneRequest mRequest;
        /**
         * Slot number, 1 or 2, taken from the third task parameter. It decides which set of views
         * onPostExecute updates and where the member goes in supportStaff.
         */
        private int memberId;
        /**
         * Copy of the member being looked up. onPostExecute shows it, tags the slot with it and
         * adds it to supportStaff.
         */
        private TypeOfAccountStaffAndStatus staff;
        /**
         * JSON form of the request, kept so its bytes can be buffered and measured before sending.
         */
        private String dataToSubmit;
        private Context context;

        /**
         * The context is kept for building device info, creating alert dialogs and opening the
         * private image directory.
         */
        FindImageId(Context ctx) {
            super(ctx);
            context = ctx;
            staff = new TypeOfAccountStaffAndStatus();
        }

        /**
         * Builds the request, posts it and returns a StringBuilder holding JSON. On HTTP 200 that
         * is the response body; otherwise it is a serialized FindFriendResponse with NETWORK_ERROR
         * or IO_ERROR, so onPostExecute always parses one format.
         */
        @Override
        protected Object startInBackground(Object... params) {
            mRequest = new GenericPhoneRequest();
            // Device info and user id come from the static logged-in user in AccountsActivity,
            // which must be set before the task runs.
            mRequest.setDeviceInfo(ZeroPreferences.
                    getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            String uRl = params[0].toString();
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            memberId = (int)params[2];
            // A fresh copy of five fields from the passed member. Its status and image are not
            // carried over, and later changes to the UI touch only this copy.
            staff = new TypeOfAccountStaffAndStatus();
            staff.setName(((TypeOfAccountStaffAndStatus) params[1]).getName());
            staff.setPhoneCountryCode(((TypeOfAccountStaffAndStatus) params[1]).getPhoneCountryCode());
            staff.setPhoneNumber(((TypeOfAccountStaffAndStatus) params[1]).getPhoneNumber());
            staff.setStaffType(((TypeOfAccountStaffAndStatus) params[1]).getStaffType());
            staff.setBusinessType(((TypeOfAccountStaffAndStatus) params[1]).getBusinessType());
            Log.w(TAG, "After Transfer of staff: Name  : " + staff.getName());
            Log.w(TAG, "After Transfer of staff: Phone : " + staff.getPhoneNumber());
            Log.w(TAG, "After Transfer of staff: Type  : " + staff.getStaffType());
            mRequest.setPhoneNumber(staff.getPhoneNumber());
            // The request identifies the member by country code and number only. The name and role
            // stay local.
            mRequest.setPhoneCountryCode(String.valueOf(staff.getPhoneCountryCode()));
            memberId = (int)params[2]; // Either 1 or 2 - Number of the staff
            Log.w(TAG, "Member id: " + memberId);
            StringBuilder jsonSb = new StringBuilder();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Gson gson = GsonHelper.customGson;
            dataToSubmit = gson.toJson(mRequest);
            System.out.println(dataToSubmit);
            try {
                // The body goes into a byte buffer first so that its exact UTF-8 length is known
                // for Content-Length before connecting. An empty JSON string leaves the buffer
                // empty.
                if (dataToSubmit.length() > 0) {
                    out.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }
                URL object = new URL(uRl);
                System.out.println("Connecting to: " + params[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Accepting gzip is why the reader below checks Content-Encoding.
                con.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int dataToSubmitLength = out.toByteArray().length;
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Language", "en-US");
                con.setRequestProperty("Content-Length", String.valueOf(dataToSubmitLength));
                // The bearer token is read from the static access token in AccountsActivity at
                // request time.
                con.setRequestProperty("Authorization",
                        "Bearer " + AccountsActivity.accessToken);
                // Allows 15 seconds for connecting and 15 seconds for each read. A timeout
                // surfaces as an IOException and is handled in the catch block below.
                con.setConnectTimeout(15000);
                con.setReadTimeout(15000);
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();
                //--- Write the data out
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(out.toByteArray());
                wr.flush();
                // getResponseCode waits for the reply. Only 200 counts as success, and every other
                // code becomes an error JSON.
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String ze = con.getContentEncoding();
                    Reader reader;
                    // Only the exact value "gzip" is unzipped. Any other or missing encoding is
                    // read as plain text.
                    if ("gzip".equals(ze)) {
                        reader = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        reader = new InputStreamReader(con.getInputStream());
                    }
                    // Reads one character at a time until read returns -1 at the end of the
                    // stream, building the JSON text in jsonSb.
                    for (int ch; (ch = reader.read()) != -1; ) {
                        jsonSb.append((char) ch);
                    }
                    reader.close();
                } else {
                    FindFriendResponse errorResponse = new FindFriendResponse();
                    errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    // The message combines the status code and reason, for example "[500] Internal
                    // Server Error".
                    errorResponse.setErrorCodeMessage(String.format("[%s] %s", responseCode, con.getResponseMessage()));
                    jsonSb.append(gson.toJson(errorResponse));
                }
                con.disconnect();
            } catch (IOException e) {
                // Any I/O failure becomes an IO_ERROR response carrying the exception message.
                // That includes a timeout and a malformed URL, since both are IOExceptions.
                FindFriendResponse errorResponse = new FindFriendResponse();
                errorResponse.setErrorCode(ErrorCode.IO_ERROR);
                errorResponse.setErrorCodeMessage(e.getMessage());
                jsonSb.append(gson.toJson(errorResponse));
                e.printStackTrace();
            }
            return jsonSb;
        }

        /**
         * Parses the JSON and branches three ways. Success fills the slot with the friend's image,
         * INVALID_PHONENUMBER still fills it with a default silhouette, and any other error shows
         * a dialog and leaves the slot as it was.
         */
        @Override
        protected void onPostExecute(Object connectionString) {
            Log.e("OWNER", connectionString.toString());
            Log.w(TAG, "List size: " + supportStaff.size());
            try {
                //---  Gson
                FindFriendResponse response =
                        GsonHelper.customGson.fromJson(connectionString.toString(), FindFriendResponse.class);
                Log.w(TAG, response + "");
                // Error codes arrive as ordinals of ErrorCode, so they are compared against
                // ordinal() rather than against enum constants.
                if (response.getErrorCode() != ErrorCode.SUCCESS.ordinal()) {
                    if (response.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.ordinal()) {
                        Log.d("LISTSIZE_INVALID", "Supportstaff list size: " + supportStaff.size());
                        if (supportStaff.size() > 0) {
                            Log.v("LISTSIZE_INVALID", "Staff: " + supportStaff.get(0).getName());
                        }

                        Log.w(TAG, "After Image of staff: Name  : " + staff.getName());
                        Log.w(TAG, "After Image of staff: Phone : " + staff.getPhoneNumber());
                        Log.w(TAG, "After Image of staff: Type  : " + staff.getStaffType());

                        // Default image with id "defaultPerson". Its bytes stay empty until the
                        // posted block below compresses the silhouette into them.
                        Image image = new Image();
                        image.setFace(false);
                        image.setImageId("defaultPerson");
                        image.setImageBytes(new byte[0]);

                        // The silhouette bitmap is tinted with the dark text colour through a
                        // wrapped drawable, and that drawable is what the tile finally shows.
                        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), mBitmap);
                        Drawable wrapped = DrawableCompat.wrap(drawable);
                        int dark = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
                        DrawableCompat.setTint(wrapped, dark);

                        Bitmap bitmap = drawable.getBitmap();
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        // Slot 1 is shown at full scale with 0.6 alpha, the same look as in the
                        // found-image branch.
                        if (memberId == 1) {
                            sup1.clearImage();
                            sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            sup1.setScaleX(1.0f);
                            sup1.setScaleY(1.0f);
                            sup1.setAlpha(0.6f);
                            // Posted to the tile's queue, so the JPEG encoding at quality 100, the
                            // file write and the image swap run after this method returns.
                            // defaultPerson.jpg is written only when no file by that name exists
                            // yet.
                            sup1.post(() -> {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                                    image.setImageBytes(bs.toByteArray());
                                    // getDir with MODE_PRIVATE returns an app-private directory
                                    // named by the image_folder string, and creates it if needed.
                                    File directory = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                                    if (!directory.exists()) {
                                        directory.mkdirs();
                                    }
                                    String fName = "defaultPerson";
                                    File imgPath = new File(directory + File.separator + fName + ".jpg");
                                    if (!imgPath.exists()) {
                                        //--- Save the file
                                        OutputStream bos = null;
                                        try {
                                            bos = new BufferedOutputStream(new FileOutputStream(imgPath));
                                            bos.write(image.getImageBytes());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (bos != null) {
                                                try {
                                                    bos.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    sup1.clearImage();
                                    sup1.setImageDrawable(drawable);
                            });
                            // Slot 1's bar is shown here at once, while slot 2's bar is made
                            // visible inside its posted block.
                            support_1.setVisibility(View.VISIBLE);
                            supportTitle1.setText(staff.getName());
                            supportPhone1.setText(staff.getPhoneNumber());
                            supportPhone1.setTag(staff.getPhoneCountryCode());
                            supportRole1.setText(staff.getStaffType());

                            // The slot tag and the list hold the same object, which the delete
                            // handlers rely on when they remove it.
                            staff.setImage(image);
                            supportStaff1.setTag(staff);
                            // As in the found-image branch, slot 1 is inserted at index 0 so the
                            // list keeps the on-screen slot order.
                            supportStaff.add(0, staff);
                        }
                        else if (memberId == 2) {
                            Log.w(TAG, "Adding Member 2");
                            sup2.clearImage();
                            sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            sup2.setScaleX(1.0f);
                            sup2.setScaleY(1.0f);
                            sup2.setAlpha(0.6f);
                            sup2.post(() -> {
                                // Same posted encoding, default-file write and image swap as slot
                                // 1, applied to slot 2's tile.
                                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                                image.setImageBytes(bs.toByteArray());
                                File directory = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }
                                String fName = "defaultPerson";
                                File imgPath = new File(directory + File.separator + fName + ".jpg");
                                if (!imgPath.exists()) {
                                    //--- Save the file
                                    OutputStream bos = null;
                                    try {
                                        bos = new BufferedOutputStream(new FileOutputStream(imgPath));
                                        bos.write(image.getImageBytes());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (bos != null) {
                                            try {
                                                bos.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                sup2.clearImage();
                                sup2.setImageDrawable(drawable);
                                support_2.setVisibility(View.VISIBLE);
                            });
                            supportTitle2.setText(staff.getName());
                            supportPhone2.setText(staff.getPhoneNumber());
                            supportPhone2.setTag(staff.getPhoneCountryCode());
                            supportRole2.setText(staff.getStaffType());

                            staff.setImage(image);
                            supportStaff2.setTag(staff);
                            // Slot 2 is appended at the end, so with an empty list it lands at
                            // index 0.
                            supportStaff.add(staff);
                        }
                        // The activity list is replaced, not cleared, with a copy of supportStaff
                        // in its current order.
                        parentActivity.relationshipBankers =
                                new ArrayList<TypeOfAccountStaffAndStatus>();
                        Log.w(TAG, "After Image2: Name  : " + staff.getName());
                        Log.w(TAG, "After Image2: Phone : " + staff.getPhoneNumber());
                        Log.w(TAG, "After Image2: Type  : " + staff.getStaffType());
                        Log.w(TAG, "Support staff size: " + supportStaff.size());
                        if (!supportStaff.isEmpty()) {
                            parentActivity.relationshipBankers.addAll(supportStaff);
                        }
                        for (AccountStaffAndStatus staff_ : parentActivity.relationshipBankers) {
                            Log.d(TAG, "After adding: Name: " + staff_.getName());
                            Log.d(TAG, "After adding: IDD : " + staff_.getPhoneCountryCode());
                            Log.d(TAG, "After adding: Tel : " + staff_.getPhoneNumber());
                            Log.d(TAG, "Role adding: Role : " + staff_.getStaffType());
                        }

                        //--- Force-hide the soft keyboard
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard before this branch returns early, because the shared
                        // hide at the end of the method is skipped.
                        imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);

                        // Returns so that the success handling below, which needs the friend's
                        // image, is skipped.
                        return;
                    }
                    // Reached for any other error code. The dialog shows the numeric code and
                    // message from the response, for example the NETWORK_ERROR built in
                    // startInBackground.
                    AlertDialog.Builder alertDialogBuilder;
                    String theme = sharedPreferences.getString("theme", "DARK");
                    if (theme.equals("LIGHT")) {
                        alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle_Light);
                    } else
                        alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogStyle_Dark);
                    alertDialogBuilder.setCancelable(true)
                            .setMessage(String.format("[%s] %s",
                                    response.getErrorCode(),
                                    response.getErrorCodeMessage()))
                            .setTitle("Invite Error!")
                            .setIcon(R.drawable.ic_question_amber)
                            .setNeutralButton("OK", (dialog, which) -> {
                                dialog.dismiss();
                            });
                    AlertDialog errorDialog = alertDialogBuilder.create();
                    errorDialog.show();
                    // Returning here leaves the slot, supportStaff and the activity list
                    // untouched.
                    return;
                }
                // If the friend or its image is missing, this throws and the catch below ends the
                // method without touching the slot.
                Image image;
                image = response.getFriend().getImage(); //-- Get image
                byte[] imageBytes = response.getFriend().getImage().getImageBytes();
                String imageId = response.getFriend().getImage().getImageId();
                // The image is saved only when the server sent both bytes and an id. Otherwise
                // nothing is written, and the tile is still given the id.
                if (imageBytes.length > 0 && !imageId.isEmpty()) { //-- dump the image
                    File directory = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    String fName = imageId;
                    File imgPath = new File(directory + File.separator + fName + ".jpg");
                    //--- Save the file
                    OutputStream bos = null;
                    try {
                        // The canonical-path check keeps the file inside the image directory. An
                        // id such as "../x" resolves outside it, throws, and is only logged, so
                        // nothing is written.
                        String directoryPath = directory.getCanonicalPath() + File.separator;
                        if (!imgPath.getCanonicalPath().startsWith(directoryPath)) {
                            throw new IOException("Invalid image id: " + imageId);
                        }
                        bos = new BufferedOutputStream(new FileOutputStream(imgPath));
                        bos.write(imageBytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Slot 1 goes to index memberId - 1, which is 0, keeping it ahead of slot 2's
                // entry whichever lookup finished first.
                if (memberId == 1) {
                    sup1.clearImage();
                    sup1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    sup1.setScaleX(1.0f);
                    sup1.setScaleY(1.0f);
                    sup1.setAlpha(0.6f);
                    sup1.setImageURL(parentActivity, image.getImageId(), image.isFace(), true, null);
                    support_1.setVisibility(View.VISIBLE);
                    supportTitle1.setText(staff.getName());
                    supportPhone1.setText(staff.getPhoneNumber());
                    supportPhone1.setTag(staff.getPhoneCountryCode());
                    supportRole1.setText(staff.getStaffType());
                    supportStaff1.setTag(staff);
                    staff.setImage(image);
                    supportStaff.add(memberId - 1, staff);
                }
                else if (memberId == 2) {
                    sup2.clearImage();
                    // Slot 2 gets the same full-scale, 0.6-alpha look and fields as slot 1. Here
                    // the image id is set before the scale type.
                    sup2.setImageURL(parentActivity, image.getImageId(), image.isFace(), true, null);
                    sup2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    sup2.setScaleX(1.0f);
                    sup2.setScaleY(1.0f);
                    sup2.setAlpha(0.6f);
                    support_2.setVisibility(View.VISIBLE);
                    supportTitle2.setText(staff.getName());
                    supportPhone2.setText(staff.getPhoneNumber());
                    supportPhone2.setTag(staff.getPhoneCountryCode());
                    supportRole2.setText(staff.getStaffType());
                    supportStaff2.setTag(staff);
                    staff.setImage(image);
                    // add(1) on an empty list would throw IndexOutOfBoundsException, so slot 2
                    // goes to index 0 when it is the first to arrive.
                    if (supportStaff.isEmpty()) {
                        supportStaff.add(0, staff);
                    } else {
                        supportStaff.add(1, staff);
                    }
                }
                Log.w(TAG, "After adding :" + supportStaff.size());
                // Rebuilds the activity list from supportStaff, exactly as the default-image
                // branch does.
                parentActivity.relationshipBankers =
                        new ArrayList<TypeOfAccountStaffAndStatus>();
                if (!supportStaff.isEmpty()) {
                    parentActivity.relationshipBankers.addAll(supportStaff);
                }
                for (AccountStaffAndStatus staff : parentActivity.relationshipBankers) {
                    Log.d(TAG, "After adding: Name: " + staff.getName());
                    Log.d(TAG, "After adding: IDD : " + staff.getPhoneCountryCode());
                    Log.d(TAG, "After adding: Tel : " + staff.getPhoneNumber());
                    Log.d(TAG, "Role adding: Role : " + staff.getStaffType());
                }
            } catch (Exception jx) {
                jx.printStackTrace();
                return;
            }
            // Kept in its own try block because getActivity() returns null once the fragment is
            // detached, and a failure here needs no handling.
            try {
                //--- Force-hide the soft keyboard
                imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
            } catch (Exception ix) {
            }
        }


    }
}
