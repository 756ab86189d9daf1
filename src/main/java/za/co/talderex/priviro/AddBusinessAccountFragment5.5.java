package za.co.talderex.priviro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Owners, authorisers and support staff page of the add-business flow, also used when editing a
 * business. Owners are a horizontal list. Authorisers sit in three levels, A to C, with three
 * slots each, and each level has one amount. There are up to two support staff. The request, mode,
 * hosting activity and this fragment are static, so every instance shares them. When mode is
 * "EditBusiness", changes go to the edit activity. Otherwise they are saved to the local data
 * source under serial.
 */
public class AddBusinessAccountFragment5 extends Fragment implements AddOwnerInterface, TaskRunner.Callback<Object> {
    private static String mode = "AddBusiness";
    private static AddBusinessAccountFragment5 thisFragment;
    private static AppCompatActivity parentActivity;
    private static Bundle pageData;
    private Context context;
    static ZeroAddBusinessRequest request;
    private static OwnersMandatesAdapter ownerAdapter;
    private TileImageView sup1;
    private TileImageView sup2;
    private RelativeLayout supportStaff1;
    private RelativeLayout supportStaff2;
    private TextView supportTitle1;
    private TextView supportPhone1;
    private TextView supportRole1;
    private TextView supportTitle2;
    private TextView supportPhone2;
    private TextView supportRole2;
    private ImageView deleteSupport1;
    private ImageView deleteSupport2;
    private LinearLayout support_1;
    private LinearLayout support_2;
    private TextView addOwnerHint;
    private EditText levelAAmount;
    private EditText levelBAmount;
    private EditText levelCAmount;

    private static BusinessType businessType;

    private List<TypeOfAuthoriser> authorisers;
    private List<TypeOfOwnerRoleAndStatus> owners;
    private List<LegalEntityAndFees> legalEntityAndFeesList;
    private List<TypeOfAccountStaffAndStatus> supportStaff;

    private ImageButton addOwn;

    private TileImageView auth_img_a1;
    private TextView a1_authoriser_name;
    private TileImageView auth_img_a2;
    private TextView a2_authoriser_name;
    private TileImageView auth_img_a3;
    private TextView a3_authoriser_name;
    private TileImageView auth_img_b1;
    private TextView b1_authoriser_name;
    private TileImageView auth_img_b2;
    private TextView b2_authoriser_name;
    private TileImageView auth_img_b3;
    private TextView b3_authoriser_name;
    private TileImageView auth_img_c1;
    private TextView c1_authoriser_name;
    private TileImageView auth_img_c2;
    private TextView c2_authoriser_name;
    private TileImageView auth_img_c3;
    private TextView c3_authoriser_name;
    private static int colorPlusTint;

    private LinearLayout auth_a1;
    private LinearLayout auth_a2;
    private LinearLayout auth_a3;
    private LinearLayout auth_b1;
    private LinearLayout auth_b2;
    private LinearLayout auth_b3;
    private LinearLayout auth_c1;
    private LinearLayout auth_c2;
    private LinearLayout auth_c3;

    private RecyclerView ownersView;

    private View.OnLongClickListener supportStaffLongClick;
    private CustomFAB deleteOwner;
    private CustomFAB deleteLevelA;
    private CustomFAB deleteLevelB;
    private CustomFAB deleteLevelC;
    private String serial;

    private SharedAddBusinessViewModel model;

    private Vibrator vibrator;
    private ClipboardManager clipboard;

    private View.OnDragListener onDragListener;
    private View.OnDragListener onFabDragListener;
    private View.OnDragListener onAuthoriserFabDragListener;
    private View.OnClickListener clickOnAddOwner;

    private boolean isHelpActive;

    /**
     * Binds all views, then seeds owners, placeholders, support staff and authorisers from the
     * static request. Amount watchers are attached only after the fields are filled, so loading
     * saved amounts does not fire a save.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clipboard = (ClipboardManager) parentActivity.getSystemService(Context.CLIPBOARD_SERVICE);

        // The tinted plus icon is shared by both empty support slots and is put back when a member
        // is deleted.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_plus);
        DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, colorPlusTint);

        auth_a1 = view.findViewById(R.id.a_one);
        auth_a2 = view.findViewById(R.id.a_two);
        auth_a3 = view.findViewById(R.id.a_three);
        auth_b1 = view.findViewById(R.id.b_one);
        auth_b2 = view.findViewById(R.id.b_two);
        auth_b3 = view.findViewById(R.id.b_three);
        auth_c1 = view.findViewById(R.id.c_one);
        auth_c2 = view.findViewById(R.id.c_two);
        auth_c3 = view.findViewById(R.id.c_three);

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
        // Empty slots show the plus icon shrunk to 30%.
        sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sup1.setScaleX(0.3f);
        sup1.setScaleY(0.3f);

        sup2.setScaleX(0.3f);
        sup2.setScaleY(0.3f);

        sup2.setImageDrawable(drawable);
        sup1.setImageDrawable(drawable);

        support_1 = view.findViewById(R.id.greybar_1);
        support_2 = view.findViewById(R.id.greybar_2);
        // The grey detail bars stay hidden until a member fills the slot.
        support_1.setVisibility(View.GONE);
        support_2.setVisibility(View.GONE);

        addOwnerHint = view.findViewById(R.id.boo_hint);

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

        TextView ownerHeader = view.findViewById(R.id.header_1);
        TextView authorisersHeader = view.findViewById(R.id.header_2);
        TextView relationshipHeadder = view.findViewById(R.id.header_3);

        ownerHeader.setOnClickListener(v -> {
            // isHelpActive stops a second tap from starting another owners help request while one
            // is in progress.
            if (!isHelpActive) {
                // The add-business activity and the other host screen use different help texts.
                GetHelpContent getHelpContent0 = (context instanceof AddBusinessAccountActivity) ? new GetHelpContent(parentActivity.getResources().getString(R.string.addbusiness_contenthelp_owners)) : new GetHelpContent(parentActivity.getResources().getString(R.string.authchain_contenthelp_owners));
                TaskRunner taskRunner0 = new TaskRunner();
                isHelpActive = true;
                taskRunner0.executeAsync(getHelpContent0, thisFragment);
            }

        });
        authorisersHeader.setOnClickListener(v -> {
            GetHelpContent getHelpContent1 = (context instanceof AddBusinessAccountActivity) ? new GetHelpContent(parentActivity.getResources().getString(R.string.addbusiness_contenthelp_authorisers)) : new GetHelpContent(parentActivity.getResources().getString(R.string.authchain_contenthelp_authorisers));
            TaskRunner taskRunner1 = new TaskRunner();
            taskRunner1.executeAsync(getHelpContent1, thisFragment);
        });
        relationshipHeadder.setOnClickListener(v -> {
            GetHelpContent getHelpContent2 = (context instanceof AddBusinessAccountActivity) ? new GetHelpContent(parentActivity.getResources().getString(R.string.addbusiness_contenthelp_relationshipbankers)) : new GetHelpContent(parentActivity.getResources().getString(R.string.authchain_contenthelp_relationshipbankers));
            TaskRunner taskRunner2 = new TaskRunner();
            taskRunner2.executeAsync(getHelpContent2, thisFragment);
        });
        sup1.setOnClickListener(view14 -> {
            Bundle data = new Bundle();
            data.putInt("content_view", R.layout.layout_addstaff_fragment);
            data.putSerializable("businessType", businessType);
            String requestCode = "addbusiness_add_staff";
            // A tagged slot already holds a staff member, so the dialog opens that member in edit
            // mode. Otherwise it adds a new one. The request code is also used as the dialog tag.
            if (supportStaff1.getTag() != null) {
                data.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff1.getTag());
                requestCode = "addbusiness_edit_staff";
            }

            // In safe mode the staff dialog is not opened, and a top-anchored orange snackbar is
            // shown in its place. The cast assumes the snackbar sits in a CoordinatorLayout.
            if (((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                String safemodeText = getResources().getString(R.string.safemode_blurp);
                int length = Snackbar.LENGTH_LONG;
                Snackbar snackbar = Snackbar.make(support_1, safemodeText, length);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                TextView textView = (snackbar.getView()).findViewById(R.id.snackbar_text);
                Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                textView.setTypeface(font);
                snackbar.show();

            } else {
                // Tells the dialog which support slot it is filling.
                data.putInt("supportStaff", 1);
                AddOwnerStaffFragment staffFragment = AddOwnerStaffFragment.create(data);
                FragmentManager manager = parentActivity.getSupportFragmentManager();
                manager.setFragmentResultListener(requestCode, thisFragment, (requestKey, result) -> {
                });
                staffFragment.show(manager, requestCode);
            }
        });

        sup2.setOnClickListener(view13 -> {
            Bundle data = new Bundle();
            data.putInt("content_view", R.layout.layout_addstaff_fragment);
            data.putSerializable("businessType", businessType);
            String requestCode = "addbusiness_add_staff";
            if (supportStaff2.getTag() != null) {
                data.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff2.getTag());
                requestCode = "addbusiness_edit_staff";
            }

            // Tells the dialog which support slot it is filling.
            data.putInt("supportStaff", 2);
            if (((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                String safemodeText = getResources().getString(R.string.safemode_blurp);
                int length = Snackbar.LENGTH_LONG;
                Snackbar snackbar = Snackbar.make(support_1, safemodeText, length);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                TextView textView = (snackbar.getView()).findViewById(R.id.snackbar_text);
                Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                textView.setTypeface(font);
                snackbar.show();

            } else {
                AddOwnerStaffFragment staffFragment = AddOwnerStaffFragment.create(data);
                FragmentManager manager = parentActivity.getSupportFragmentManager();
                manager.setFragmentResultListener(requestCode, thisFragment, (requestKey, result) -> {
                });
                staffFragment.show(manager, requestCode);
            }
        });
        legalEntityAndFeesList = (ArrayList<LegalEntityAndFees>) pageData.getSerializable("legalEntityAndFees");

        Log.w("ADDBUSINESS_FRAGMENT5", "Request businessOwners: " + (request.getBusinessOwners() != null ? request.getBusinessOwners().size() : 0));
        Log.w("ADDBUSINESS_FRAGMENT5", "Mode: " + mode);
        Log.w("ADDBUSINESS_FRAGMENT5", "Owners.size: " + owners.size());
        Log.w("ADDBUSINESS_FRAGMENT5", "Banner: " + request.isOwnerBanner());

        TypeOfOwnerRoleAndStatus populateOwnerIfNoneExist;
        // Three cases. If the request already has owners, that list is used as owners, so later
        // additions to owners also land on the request. In add mode with no owners, the logged-in
        // customer is added as the first mandated official and saved. In edit mode with none,
        // owners is left as it is.
        if (request.getBusinessOwners() != null && !request.getBusinessOwners().isEmpty()) {
            Log.i("OWNERS", "TOP ONE!");
            owners = request.getBusinessOwners();
            Log.w("OWNERS AT TOP", "Top Owner 0 ID " + owners.get(0).getImage().getImageId());
        } else if (!mode.equals("EditBusiness")) {
            Log.i("OWNERS", "SECOND ONE!");
            populateOwnerIfNoneExist = new TypeOfOwnerRoleAndStatus();
            String preferredName = ((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getCustomerName();
            String fullName = ((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getCustomerFullName();
            Log.e("ADDBUSINESS_FRAGMENT5", "Customer preferred name: " + preferredName);
            Log.e("ADDBUSINESS_FRAGMENT5", "Customer name: " + fullName);
            if (fullName.contains("\\s\\s")) {
                fullName.replace("\\s\\s", " ");
            }

            // The first whitespace-separated word is the name and the rest is the surname. "Jane
            // Ann Doe" gives "Jane" and "Ann Doe". A single-word name leaves the surname empty.
            String name = fullName.split("\\s")[0].trim();
            String surname = fullName.replace(name, "").trim();

            populateOwnerIfNoneExist.setPreferredName(((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getCustomerName());
            populateOwnerIfNoneExist.setName(name);
            populateOwnerIfNoneExist.setSurname(surname);
            // The phone country code is the user's IDD as text.
            populateOwnerIfNoneExist.setPhoneCountryCode(String.valueOf(AccountsActivity.loggedInUser.getIdd()));
            populateOwnerIfNoneExist.setPhoneNumber(AccountsActivity.loggedInUser.getTelNumber());
            populateOwnerIfNoneExist.setMandatedOffical(true);
            populateOwnerIfNoneExist.setFudiciaryType("Natural person");

            populateOwnerIfNoneExist.setFudiciary(false);
            populateOwnerIfNoneExist.setCustomerId(BigInteger.valueOf(((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getCustomerid()));
            populateOwnerIfNoneExist.setUserId(BigInteger.valueOf(AccountsActivity.loggedInUser.getUserID()));

            Image image = new Image();
            image.setFace(((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getImage().isFace());
            // An image id of "Selfie" takes the image id from the primary account. Otherwise the
            // user's own image id is used. The image bytes always come from the logged-in user.
            if (AccountsActivity.loggedInUser.getImageId().equalsIgnoreCase("Selfie")) {
                image.setImageId(((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getImage().getImageId());
            } else {
                image.setImageId(AccountsActivity.loggedInUser.getImageId());
            }
            image.setImageBytes(AccountsActivity.loggedInUser.getImageData());
            populateOwnerIfNoneExist.setImage(image);
            Log.e("ADDBUSINESS_FRAGMENT5", "Image ID in owners: " + image.getImageId());
            populateOwnerIfNoneExist.setStatus("Active");
            List<OwnerRoleType> rolesList = new ArrayList<>();
            rolesList.add(OwnerRoleType.A_MANDATED_OFFICIAL);
            populateOwnerIfNoneExist.setRoles(OwnerRoleType.A_MANDATED_OFFICIAL.getText());
            owners.add(populateOwnerIfNoneExist);

            // Creates the request list when it is missing, so the default owner is stored on the
            // request as well as in owners.
            if (request.getBusinessOwners() == null || request.getBusinessOwners().isEmpty())
                request.setBusinessOwners(new ArrayList<>());
            request.getBusinessOwners().add(populateOwnerIfNoneExist);
            if (!mode.equals("EditBusiness")) {
                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);
                dataSource.update(request);
                dataSource.close();
            } else {
                Objects.requireNonNull(OwnersMandatesStaffActivity.toolbarSubmit).setText("Update");
                Objects.requireNonNull(OwnersMandatesStaffActivity.model).select(request);
            }
        } else {
            Log.i("OWNERS", "THIRD ONE!");
        }

        // The hint text and the placeholder owners depend on business type. A private company gets
        // "who owns" and "directors of" placeholders, a close corporation gets "members of", and a
        // sole owner gets none. Placeholders are added only on the add-business screen.
        if (businessType.equals(BusinessType.PTY_LTD)) {
            addOwnerHint.setText(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_pty_header));
            boolean mandateAndSignatoryPlaceholder = true;
            Log.e("ADDBUSINESS_FRAGMENT5", "Request.isOwnerPlaceHolder1? " + request.isOwnerPlaceholder1());
            Log.e("ADDBUSINESS_FRAGMENT5", "Request.isOwnerPlaceHolder2? " + request.isOwnerPlaceholder2());
            // The flag stays true only when the request's first placeholder flag is set and no
            // owner's name already starts with "who owns ". With no owners the loop never runs, so
            // the flag stays true whatever the request says.
            for (TypeOfOwnerRoleAndStatus item : owners) {
                if (!request.isOwnerPlaceholder1() || item.getPreferredName().startsWith("who owns ")) {
                    mandateAndSignatoryPlaceholder = false;
                    break;
                }
            }

            boolean otherPlaceholder = true;
            // Same rule for the "directors of " placeholder, driven by the request's second
            // placeholder flag.
            for (TypeOfOwnerRoleAndStatus item : owners) {
                if (!request.isOwnerPlaceholder2() || item.getPreferredName().startsWith("directors of ")) {
                    otherPlaceholder = false;
                    break;
                }
            }

            if (mandateAndSignatoryPlaceholder && (context instanceof AddBusinessAccountActivity)) {
                TypeOfOwnerRoleAndStatus mandateAndSignatoryOwner = new TypeOfOwnerRoleAndStatus();
                mandateAndSignatoryOwner.setPhoneCountryCode("27");
                mandateAndSignatoryOwner.setPhoneNumber("");
                mandateAndSignatoryOwner.setName("placeholder");
                // The trading name must not be null. When it is empty, the registered name is
                // used, giving "who owns <name>?".
                mandateAndSignatoryOwner.setPreferredName(String.format("who owns %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                // Stops the same placeholder being added twice when the view is created again.
                boolean exists = false;
                for (TypeOfOwnerRoleAndStatus item : owners)
                    if (item.getPreferredName().equals(mandateAndSignatoryOwner.getPreferredName())) {
                        exists = true;
                        break;
                    }
                // Only this placeholder, and the close-corporation "members of" one, turns the
                // owner banner on and pushes the request to the shared model. The directors
                // placeholder is added without either.
                if (!exists) {
                    owners.add(mandateAndSignatoryOwner);
                    request.setOwnerBanner(true);
                    model.select(request);
                }
            }

            if (otherPlaceholder && (context instanceof AddBusinessAccountActivity)) {
                TypeOfOwnerRoleAndStatus otherOwner = new TypeOfOwnerRoleAndStatus();
                otherOwner.setPhoneCountryCode("27");
                otherOwner.setPhoneNumber("");
                otherOwner.setName("placeholder");
                otherOwner.setPreferredName(String.format("directors of %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                boolean exists = false;
                for (TypeOfOwnerRoleAndStatus item : owners)
                    if (item.getPreferredName().equals(otherOwner.getPreferredName())) {
                        exists = true;
                        break;
                    }
                if (!exists)
                    owners.add(otherOwner);
            }
        } else if (businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
            addOwnerHint.setText(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_cc_header));
            boolean membersPlaceholder = true;
            // Same rule for the "members of " placeholder, driven by the request's first
            // placeholder flag.
            for (TypeOfOwnerRoleAndStatus item : owners) {
                if (!request.isOwnerPlaceholder1() || item.getPreferredName().startsWith("members of ")) {
                    membersPlaceholder = false;
                    break;
                }
            }

            if (membersPlaceholder && (context instanceof AddBusinessAccountActivity)) {
                TypeOfOwnerRoleAndStatus memberOwner = new TypeOfOwnerRoleAndStatus();
                memberOwner.setPhoneCountryCode("27");
                memberOwner.setPhoneNumber("");
                memberOwner.setName("placeholder");
                memberOwner.setPreferredName(String.format("members of %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                boolean exists = false;
                for (TypeOfOwnerRoleAndStatus item : owners) {
                    if (item.getPreferredName().equals(memberOwner.getPreferredName())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    owners.add(memberOwner);
                    request.setOwnerBanner(true);
                    model.select(request);
                }
            }
        } else if (businessType.equals(BusinessType.SOLE_OWNER)) {
            addOwnerHint.setText(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_sole_header));
        }

        Log.e("ADDBUSINESS_FRAGMENT5", "Owners: " + owners.size());
        for (TypeOfOwnerRoleAndStatus item : owners)
            Log.d("OWNER", "Owner: " + item.getPreferredName() + "  " + item.getName() + " " + item.getRoles());

        OwnersMandatesAdapter.OnOwnerItemClickListener ownerItemClickListener = new OwnersMandatesAdapter.OnOwnerItemClickListener() {
            @Override
            public void onItemClicked(TypeOfOwnerRoleAndStatus owner, View view) {
                if (ownersView.getTag() != null && (boolean) ownersView.getTag()) { // find out if is already clicked before processing again
                    // A tap that arrives while the guard is set is dropped. The guard is scheduled
                    // to clear again after 1.5 seconds.
                    ownersView.postDelayed(() -> ownersView.setTag(null), 1500);
                    return;
                }
                // Marks the list busy so a quick second tap cannot open a second dialog. The mark
                // is cleared 1.5 seconds after this tap is handled.
                ownersView.setTag(true);

                String requestCode;
                Bundle data = new Bundle();
                data.putInt("content_view", R.layout.layout_add_owner);
                data.putSerializable("businessType", businessType);

                Log.e("EDIT_OWNER", "Owner isFudiciary? " + owner.isFudiciary());

                // Placeholder owners are recognised only by the prefix of their preferred name.
                // They open the add-owner dialog with the placeholder flag set.
                if (owner.getPreferredName() != null && (owner.getPreferredName().startsWith("who owns ") || owner.getPreferredName().startsWith("directors of") || owner.getPreferredName().startsWith("members of "))) {
                    Log.w("ADDBUSINESS_FRAGMENT5", "Placeholder clicked!");
                    data.putSerializable("owner", owner);
                    data.putBoolean("placeholder", true);
                    requestCode = "addbusiness_add_owner";
                } else {
                    Log.e("OWNER", "UserId " + owner.getUserId());
                    // Tapping the logged-in user's own tile turns the owner banner off and hides
                    // its tap warning.
                    if (owner.getUserId() != null && owner.getUserId().longValue() == AccountsActivity.loggedInUser.getUserID()) {
                        request.setOwnerBanner(false);
                        view.findViewById(R.id.tap_warn).setVisibility(View.GONE);
                        model.select(request);
                    }

                    requestCode = "addownersmandates_edit_owner";
                    Log.e("ADDBUSINESS_FRAGMENT5", "Owner name: " + owner.getPreferredName());
                    if (mode.equals("EditBusiness") && getArguments() != null)
                        data.putLong("profileAccount", getArguments().getLong("profileAccount"));

                    data.putSerializable("owner", owner);

                    // Finds the clicked owner's index in owners and passes it as "position". A
                    // captured South African (nationality null or "South Africa") has to match.
                    // Fiduciaries match on name and ID or passport number; others match on
                    // preferred name or name, plus phone number. Any other entry ends the search
                    // at its own index: foreign, juristic, or status ON_DOCUMENT_NOT_CAPTURE. If
                    // nothing matches, no position is put.
                    for (int i = 0; i < owners.size(); i++) {
                        TypeOfOwnerRoleAndStatus existingOwner = owners.get(i);

                        if (!existingOwner.getStatus().equalsIgnoreCase("ON_DOCUMENT_NOT_CAPTURE") && (existingOwner.getNationality() == null || existingOwner.getNationality().equalsIgnoreCase("South Africa"))) {
                            // South African natural person
                            if (existingOwner.isFudiciary()) {
                                if (existingOwner.getName().equalsIgnoreCase(owner.getName()) && existingOwner.getIdOrPassportNumber().equalsIgnoreCase(owner.getIdOrPassportNumber())) {
                                    data.putInt("position", i);
                                } else {
                                    continue;
                                }
                            } else {
                                if (existingOwner.getPreferredName() != null && owner.getPreferredName() != null && existingOwner.getPreferredName().equalsIgnoreCase(owner.getPreferredName()) || existingOwner.getName() != null && owner.getName() != null && existingOwner.getName().equalsIgnoreCase(owner.getName())) {
                                    if (existingOwner.getPhoneNumber().equalsIgnoreCase(owner.getPhoneNumber())) {
                                        data.putInt("position", i);
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        } else {
                            // foreign natural person or juristic
                            data.putInt("position", i);
                        }
                        break;
                    }

                    Log.d("OWNER", "Owner: " + owner);
                    // Owners still on document but not captured open the add flow instead of the
                    // edit one.
                    if (owner.getStatus().equalsIgnoreCase("ON_DOCUMENT_NOT_CAPTURE")) {
                        requestCode = "addownersmandates_add_owner";
                    }
                }

                // Safe mode blocks the owner dialog in the same way as the staff dialogs.
                if (((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                    String safemodeText = getResources().getString(R.string.safemode_blurp);
                    int length = Snackbar.LENGTH_LONG;
                    Snackbar snackbar = Snackbar.make(support_1, safemodeText, length);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                    TextView textView = (snackbar.getView()).findViewById(R.id.snackbar_text);
                    Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                    textView.setTypeface(font);
                    snackbar.show();

                } else {
                    AddOwnerStaffFragment fragment = AddOwnerStaffFragment.create(data);

                    FragmentManager manager = parentActivity.getSupportFragmentManager();

                    manager.setFragmentResultListener(requestCode, thisFragment, (requestKey, result) -> {
                        Log.w("ADDBUSINESS_FRAGMENT5", "Returning result on 1396");
                    });
                    fragment.show(manager, requestCode);
                }

                ownersView.postDelayed(() -> ownersView.setTag(null), 1500);
            }

            @Override
            public void onItemLongClick(TypeOfOwnerRoleAndStatus owner, View view) {
                // Placeholder tiles, whose name is "placeholder", cannot be dragged.
                if (!owner.getName().equals("placeholder")) {
                    animateFab(deleteOwner, true);

                    // VibrationEffect needs API 26. It gives a 50 ms pulse at amplitude 10 on the
                    // 1–255 scale. Older devices use the pattern form: no delay, 50 ms on, and -1
                    // for no repeat.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, 10));
                    } else {
                        long[] pattern = {0, 50};
                        vibrator.vibrate(pattern, -1);
                    }

                    FullsizeShadowBuilder shadow = new FullsizeShadowBuilder(view);

                    // Only these fields are copied from the owner. The authoriser's position is
                    // the owner's position as text.
                    TypeOfAuthoriser authoriser = new TypeOfAuthoriser();
                    authoriser.setPreferredName(owner.getPreferredName());
                    authoriser.setPosition(String.valueOf(owner.getPosition()));
                    authoriser.setName(owner.getName());
                    authoriser.setPhoneCountryCode(owner.getPhoneCountryCode());
                    authoriser.setPhoneNumber(owner.getPhoneNumber());
                    authoriser.setImage(owner.getImage());
                    authoriser.setBusinessType(owner.getBusinessType());
                    authoriser.setMandatedOfficial(owner.getMandatedOffical());
                    view.setTag(authoriser);
                    // The clip text carries two flags. The first character is "1" for a foreigner,
                    // the second "1" for a fiduciary, so "10" is a foreign non-fiduciary. The
                    // dragged view is the local state, and its tag holds the owner converted to an
                    // authoriser.
                    view.startDragAndDrop(ClipData.newPlainText("BF", (owner.isForeigner() ? "1" : "0").concat((owner.isFudiciary() ? "1" : "0"))), shadow, view, 0);
                }
            }
        };

        // The adapter is built on owners, so the tiles follow that list.
        ownerAdapter = new OwnersMandatesAdapter(parentActivity, owners, ownerItemClickListener);
        // Owners scroll horizontally.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ownersView.setLayoutManager(linearLayoutManager);
        ownersView.setAdapter(ownerAdapter);
        ownersView.requestLayout();
        ownersView.postInvalidate();

        addOwn.setOnClickListener(clickOnAddOwner);

        // Only the add-business activity shows the owner banner.
        if (context instanceof AddBusinessAccountActivity)
            ownersView.postDelayed(() -> {
                // Delayed so the RecyclerView has laid out the first tile before its tap warning
                // is looked up.
                View tapWarn = ownersView.getLayoutManager().findViewByPosition(0).findViewById(R.id.tap_warn);
                tapWarn.setVisibility((request.isOwnerBanner()) ? View.VISIBLE : View.GONE);
            }, 500);

        // Default silhouette for support staff without an image
        InputStream default_person = getResources().openRawResource(R.raw.ic_person_silhouette_white);
        Bitmap px = BitmapFactory.decodeStream(default_person);
        Drawable defaultPerson = new BitmapDrawable(getResources(), px);
        DrawableCompat.wrap(defaultPerson);
        DrawableCompat.setTint(defaultPerson, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

        // At most two support staff are shown: the first fills slot 1, the second slot 2, and any
        // further entries are not displayed. With none, an empty list is set on the request so
        // later adds and removes have a list to work on.
        if (request.getSupportStaffs() != null && !request.getSupportStaffs().isEmpty()) {
            TypeOfAccountStaffAndStatus populateStaffIfNoneExist = request.getSupportStaffs().get(0);
            // A filled slot shows the picture at full size, dimmed to 60% alpha. An empty slot
            // shows the plus icon at 30% scale.
            sup1.setScaleX(1f);
            sup1.setScaleY(1f);
            sup1.setAlpha(0.6f);

            // "defaultPerson" marks staff without a photo, who get the tinted silhouette. Everyone
            // else has their image loaded by id and cropped to fill.
            if (populateStaffIfNoneExist.getImage().getImageId().equals("defaultPerson")) {
                sup1.setImageDrawable(defaultPerson);
                sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                sup1.setImageURL(parentActivity, populateStaffIfNoneExist.getImage().getImageId(), populateStaffIfNoneExist.getImage().isFace(), true, null);
                sup1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            support_1.setVisibility(View.VISIBLE);
            Log.w("ADDBUSINESS_FRAGMENT5", populateStaffIfNoneExist.getName());
            supportTitle1.setText(populateStaffIfNoneExist.getName());
            supportPhone1.setText(populateStaffIfNoneExist.getPhoneNumber());
            supportPhone1.setTag(populateStaffIfNoneExist.getPhoneCountryCode());
            supportRole1.setText(populateStaffIfNoneExist.getStaffType());
            // The staff object is kept as the row's tag. Tapping the slot then opens that member
            // for editing, and deleting reads the member back from here.
            supportStaff1.setTag(populateStaffIfNoneExist);
            supportStaff1.setOnLongClickListener(supportStaffLongClick);
            sup1.setOnLongClickListener(supportStaffLongClick);

            // This local list mirrors the staff shown in the two slots.
            supportStaff = new ArrayList<>();
            supportStaff.add(populateStaffIfNoneExist);
            if (request.getSupportStaffs().size() > 1) {
                populateStaffIfNoneExist = request.getSupportStaffs().get(1);
                sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                sup2.setScaleX(1f);
                sup2.setScaleY(1f);
                sup2.setAlpha(0.6f);

                if (populateStaffIfNoneExist.getImage().getImageId().equals("defaultPerson")) {
                    sup2.setImageDrawable(defaultPerson);
                    sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    sup2.setImageURL(parentActivity, populateStaffIfNoneExist.getImage().getImageId(), populateStaffIfNoneExist.getImage().isFace(), true, null);
                    sup2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                support_2.setVisibility(View.VISIBLE);
                Log.w("ADDBUSINESS_FRAGMENT5", populateStaffIfNoneExist.getName());
                supportTitle2.setText(populateStaffIfNoneExist.getName());
                supportPhone2.setText(populateStaffIfNoneExist.getPhoneNumber());
                supportPhone2.setTag(populateStaffIfNoneExist.getPhoneCountryCode());
                supportRole2.setText(populateStaffIfNoneExist.getStaffType());
                supportStaff2.setTag(populateStaffIfNoneExist);
                supportStaff2.setOnLongClickListener(supportStaffLongClick);
                sup2.setOnLongClickListener(supportStaffLongClick);

                supportStaff.add(populateStaffIfNoneExist);
            }

        } else {
            request.setSupportStaffs(new ArrayList<>());
        }

        if (request.getAuthorisers() != null && !request.getAuthorisers().isEmpty()) {
            authorisers = request.getAuthorisers();

            // Decipher Authamount
            Locale locale = Locale.getDefault();
            // An IDD of 27 forces the en-ZA locale for these amounts. Every other user gets the
            // device default locale.
            if (AccountsActivity.loggedInUser.getIdd() == 27)
                locale = new Locale("en", "ZA");

            // Two fraction digits, always rounded down, so 10.129 shows as 10.12 and 5 shows as
            // 5.00. The replace calls below turn a decimal comma into a point and strip space
            // grouping. In a locale that writes "1 500,50", the field receives "1500.50".
            NumberFormat fmt = NumberFormat.getNumberInstance(locale);
            fmt.setMaximumFractionDigits(2);
            fmt.setMinimumFractionDigits(2); // Show .00
            fmt.setRoundingMode(RoundingMode.FLOOR);

            // Keyed by auth amount, so entries come out in ascending amount order and there is one
            // entry per distinct amount. When two authorisers share an amount, the one put last
            // decides which level field shows that amount.
            Map<Object, String> map = new TreeMap<>();

            for (Authoriser authoriser : authorisers) {
                // The position is whatever follows the first colon in the parameters, so "…:b2"
                // gives "b2" and level letter 'b'. With no colon, indexOf returns -1 and the whole
                // parameters string is used.
                String authlevel = authoriser.getParameters().substring(authoriser.getParameters().indexOf(":") + 1);
                Log.e("ADDBUSINESS_FRAGMENT5", "Position: " + authlevel);
                if (authlevel.trim().length() > 0) { // check that authorisers have been assigned to loa
                    map.put(authoriser.getAuthAmount(), String.valueOf(authlevel.charAt(0)));
                }
            }

            if (!authorisers.isEmpty()) {
                // Any letter other than 'a' or 'b' fills the level C field. A level may see
                // several entries, and its field keeps the last one written, which is the largest
                // amount for that letter.
                for (Map.Entry<Object, String> pair : map.entrySet()) {
                    if (pair.getValue().equals("a")) {
                        levelAAmount.setText(fmt.format(pair.getKey()).replace(",", ".").replaceAll("\\s", ""));
                    } else if (pair.getValue().equals("b")) {
                        levelBAmount.setText(fmt.format(pair.getKey()).replace(",", ".").replaceAll("\\s", ""));
                    } else {
                        levelCAmount.setText(fmt.format(pair.getKey()).replace(",", ".").replaceAll("\\s", ""));
                    }
                    System.out.println(pair.getKey() + " => " + pair.getValue());
                }

                // Each authoriser's position is set from its parameters, then the authoriser is
                // attached as the tag of the matching slot. Positions outside a1–c3 get no slot.
                // addAuthoriser still runs for any non-empty position.
                for (TypeOfAuthoriser authoriser : authorisers) {
                    authoriser.setPosition(authoriser.getParameters().substring(authoriser.getParameters().indexOf(":") + 1));
                    if (authoriser.getPosition().equalsIgnoreCase("a1")) {
                        auth_a1.setTag(authoriser);
                    } else if (authoriser.getPosition().equalsIgnoreCase("a2")) {
                        auth_a2.setTag(authoriser);
                    } else if (authoriser.getPosition().equalsIgnoreCase("a3")) {
                        auth_a3.setTag(authoriser);
                    } else if (authoriser.getPosition().equalsIgnoreCase("b1")) {
                        auth_b1.setTag(authoriser);
                    } else if (authoriser.getPosition().equalsIgnoreCase("b2")) {
                        auth_b2.setTag(authoriser);
                    } else if (authoriser.getPosition().equalsIgnoreCase("b3")) {
                        auth_b3.setTag(authoriser);
                    } else if (authoriser.getPosition().equalsIgnoreCase("c1")) {
                        auth_c1.setTag(authoriser);
                    } else if (authoriser.getPosition().equalsIgnoreCase("c2")) {
                        auth_c2.setTag(authoriser);
                    } else if (authoriser.getPosition().equalsIgnoreCase("c3")) {
                        auth_c3.setTag(authoriser);
                    }
                    if (authoriser.getPosition() != null && authoriser.getPosition().length() > 0)
                        addAuthoriser(authoriser);
                }
            }

        } else {
            // The same list object goes onto the request, so later changes to authorisers are
            // visible through the request.
            authorisers = new ArrayList<>();
            request.setAuthorisers(authorisers);
        }


        // Typing a level amount copies it to every authoriser placed in that level's three slots.
        // Remove-then-add moves each updated authoriser to the end of the list. An empty field
        // changes nothing, so clearing it keeps the last amounts.
        levelAAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    if (auth_a1.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_a1.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_a1.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_a2.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_a2.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_a2.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_a3.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_a3.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelAAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_a3.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }
                    // The request then goes to the shared view model. Add mode saves it to the
                    // local data source on a background thread. Edit mode sets the toolbar to
                    // "Update" and pushes the request to the edit activity's model.
                    request.setAuthorisers(authorisers);
                    model.select(request);

                    if (!mode.equals("EditBusiness")) {
                        new Thread(()-> {
                            AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);
                            dataSource.update(request);
                            dataSource.close();

                            if (parentActivity instanceof OwnersMandatesStaffActivity)
                                OwnersMandatesStaffActivity.dirty = true;
                        }).start();
                    } else {
                        Objects.requireNonNull(OwnersMandatesStaffActivity.toolbarSubmit).setText("Update");
                        Objects.requireNonNull(OwnersMandatesStaffActivity.model).select(request);
                        if (parentActivity instanceof OwnersMandatesStaffActivity)
                            OwnersMandatesStaffActivity.dirty = true;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same rules as level A, for the three B slots.
        levelBAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    if (auth_b1.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_b1.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.valueOf(levelBAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_b1.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_b2.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_b2.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.valueOf(levelBAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_b2.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_b3.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_b3.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.valueOf(levelBAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_b3.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }
                    request.setAuthorisers(authorisers);
                    model.select(request);

                    if (!mode.equals("EditBusiness")) {
                        new Thread(()-> {
                            AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);
                            dataSource.update(request);
                            dataSource.close();
                        }).start();

                        if (parentActivity instanceof OwnersMandatesStaffActivity)
                            OwnersMandatesStaffActivity.dirty = true;
                    } else {
                        Objects.requireNonNull(OwnersMandatesStaffActivity.toolbarSubmit).setText("Update");
                        Objects.requireNonNull(OwnersMandatesStaffActivity.model).select(request);
                        if (parentActivity instanceof OwnersMandatesStaffActivity)
                            OwnersMandatesStaffActivity.dirty = true;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same rules as level A, for the three C slots.
        levelCAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    if (auth_c1.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_c1.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_c1.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_c2.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_c2.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_c2.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }
                    if (auth_c3.getTag() != null) {
                        try {
                            TypeOfAuthoriser authoriser = (TypeOfAuthoriser) auth_c3.getTag();
                            authorisers.remove(authoriser);
                            authoriser.setAuthAmount(BigDecimal.valueOf(Double.parseDouble(levelCAmount.getText().toString())));
                            authorisers.add(authoriser);
                            auth_c3.setTag(authoriser);
                        } catch (Exception e) {
                        }
                    }

                    request.setAuthorisers(authorisers);
                    model.select(request);

                    if (!mode.equals("EditBusiness")) {
                        new Thread(()-> {
                            AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);
                           dataSource.update(request);
                            dataSource.close();
                        }).start();

                        if (parentActivity instanceof OwnersMandatesStaffActivity)
                            OwnersMandatesStaffActivity.dirty = true;
                    } else {
                        Objects.requireNonNull(OwnersMandatesStaffActivity.toolbarSubmit).setText("Update");
                        Objects.requireNonNull(OwnersMandatesStaffActivity.model).select(request);
                        if (parentActivity instanceof OwnersMandatesStaffActivity)
                            OwnersMandatesStaffActivity.dirty = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        deleteSupport1.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
            // The slot tag holds the member being deleted.
            TypeOfAccountStaffAndStatus support1 = (TypeOfAccountStaffAndStatus) supportStaff1.getTag();
            alertDialog.setTitle(getResources().getString(R.string.delete_owners_mandates_staff_popup_title)).setMessage(String.format(getString(R.string.delete_owners_mandates_staff_popup_message), support1.getName())).setCancelable(false).setIcon(R.drawable.ic_question_amber).setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
            for (TypeOfAuthoriser auth : authorisers) {
                // The confirmation text changes when this staff member is also an authoriser. The
                // match is name against preferred name, plus country code and number. The level
                // letter is the first character of the position, upper-cased, so "b2" gives "B".
                if (support1.getName().equalsIgnoreCase(auth.getPreferredName()) && support1.getPhoneCountryCode().equalsIgnoreCase(auth.getPhoneCountryCode()) && support1.getPhoneNumber().equalsIgnoreCase(auth.getPhoneNumber())) {
                    alertDialog.setMessage(String.format(getString(R.string.delete_owners_mandates_staffandauthoriser_popup_message), support1.getName(), support1.getName(), auth.getPosition().substring(0, 1).toUpperCase()));
                    break;
                }
            }
            // Confirming returns slot 1 to the plus icon and removes the member from the request
            // and the local list. It also frees the first authoriser slot held by someone with the
            // same phone.
            alertDialog.setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialog, id) -> {
                sup1.setScaleType(ImageView.ScaleType.FIT_CENTER);

                sup1.setScaleX(0.3f);
                sup1.setScaleY(0.3f);
                sup1.clearImage();
                sup1.setImageDrawable(drawable);
                sup1.setAlpha(1f);

                support_1.setVisibility(View.GONE);
                supportTitle1.setText("");
                supportPhone1.setText("");
                supportPhone1.setTag(null);
                supportRole1.setText("");
                supportStaff1.setTag(null);
                supportStaff1.setOnLongClickListener(null);
                sup1.setOnLongClickListener(null);

                request.getSupportStaffs().remove(support1);
                supportStaff.remove(support1);
                for (TypeOfAuthoriser auth : authorisers) {
                    // Here authorisers are matched on country code and phone number only. The
                    // dialog text above also compares the name.
                    if (auth.getPhoneCountryCode().equals(support1.getPhoneCountryCode()) && auth.getPhoneNumber().equals(support1.getPhoneNumber())) {
                        authorisers.remove(auth);
                        if (auth.getPosition().equalsIgnoreCase("a1")) {
                            auth_a1.setTag(null);
                            auth_img_a1.clearImage();
                            a1_authoriser_name.setText("");
                            // The freed slot shows its drop note again and loses its long-click,
                            // so it can take a new drop.
                            auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a1.postInvalidate();
                            auth_a1.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("a2")) {
                            auth_a2.setTag(null);
                            auth_img_a2.clearImage();
                            a2_authoriser_name.setText("");
                            auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a2.postInvalidate();
                            auth_a2.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("a3")) {
                            auth_a3.setTag(null);
                            auth_img_a3.clearImage();
                            a3_authoriser_name.setText("");
                            auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a3.postInvalidate();
                            auth_a3.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("b1")) {
                            auth_b1.setTag(null);
                            auth_img_b1.clearImage();
                            b1_authoriser_name.setText("");
                            auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b1.postInvalidate();
                            auth_b1.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("b2")) {
                            auth_b2.setTag(null);
                            auth_img_b2.clearImage();
                            b2_authoriser_name.setText("");
                            auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b2.postInvalidate();
                            auth_b2.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("b3")) {
                            auth_b3.setTag(null);
                            auth_img_b3.clearImage();
                            b3_authoriser_name.setText("");
                            auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b3.postInvalidate();
                            auth_b3.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("c1")) {
                            auth_c1.setTag(null);
                            auth_img_c1.clearImage();
                            c1_authoriser_name.setText("");
                            auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c1.postInvalidate();
                            auth_c1.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("c2")) {
                            auth_c2.setTag(null);
                            auth_img_c2.clearImage();
                            c2_authoriser_name.setText("");
                            auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c2.postInvalidate();
                            auth_c2.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("c3")) {
                            auth_c3.setTag(null);
                            auth_img_c3.clearImage();
                            c3_authoriser_name.setText("");
                            auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c3.postInvalidate();
                            auth_c3.setOnLongClickListener(null);
                        }
                        // The loop has to stop straight after authorisers.remove. Going on with a
                        // for-each over a list that was just changed throws
                        // ConcurrentModificationException. Because of this, only the first
                        // authoriser with a matching phone is cleared.
                        break;
                    }
                }

                request.setAuthorisers(authorisers);
                model.select(request);

                // Saved on the calling thread here, unlike in the amount watchers.
                if (!mode.equals("EditBusiness")) {
                    AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);
                    dataSource.update(request);
                    dataSource.close();

                    if (parentActivity instanceof OwnersMandatesStaffActivity)
                        OwnersMandatesStaffActivity.dirty = true;
                } else {
                    Objects.requireNonNull(OwnersMandatesStaffActivity.toolbarSubmit).setText("Update");
                    Objects.requireNonNull(OwnersMandatesStaffActivity.model).select(request);
                    if (parentActivity instanceof OwnersMandatesStaffActivity)
                        OwnersMandatesStaffActivity.dirty = true;
                }
                dialog.dismiss();
            });

            AlertDialog dialog = alertDialog.create();
            dialog.show();
        });

        deleteSupport2.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
            TypeOfAccountStaffAndStatus support2 = (TypeOfAccountStaffAndStatus) supportStaff2.getTag();
            alertDialog.setTitle(getResources().getString(R.string.delete_owners_mandates_staff_popup_title)).setMessage(String.format(getString(R.string.delete_owners_mandates_staff_popup_message), support2.getName())).setCancelable(false).setIcon(R.drawable.ic_question_amber).setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
            for (TypeOfAuthoriser auth : authorisers) {
                // Same match as for slot 1. Upper-casing before taking the first character gives
                // the same letter.
                if (support2.getName().equalsIgnoreCase(auth.getPreferredName()) && support2.getPhoneCountryCode().equalsIgnoreCase(auth.getPhoneCountryCode()) && support2.getPhoneNumber().equalsIgnoreCase(auth.getPhoneNumber())) {
                    alertDialog.setMessage(String.format(getString(R.string.delete_owners_mandates_staffandauthoriser_popup_message), support2.getName(), support2.getName(), auth.getPosition().toUpperCase().substring(0, 1)));
                    break;
                }
            }

            // Same steps as for slot 1, applied to slot 2.
            alertDialog.setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialog, id) -> {
                sup2.setScaleType(ImageView.ScaleType.FIT_CENTER);

                sup2.setScaleX(0.3f);
                sup2.setScaleY(0.3f);
                sup2.clearImage();
                sup2.setImageDrawable(drawable);
                sup2.setAlpha(1f);

                support_2.setVisibility(View.GONE);
                supportTitle2.setText("");
                supportPhone2.setText("");
                supportPhone2.setTag(null);
                supportRole2.setText("");
                supportStaff2.setTag(null);
                supportStaff2.setOnLongClickListener(null);
                sup2.setOnLongClickListener(null);

                request.getSupportStaffs().remove(support2);
                supportStaff.remove(support2);
                for (TypeOfAuthoriser auth : authorisers) {
                    if (auth.getPhoneCountryCode().equals(support2.getPhoneCountryCode()) && auth.getPhoneNumber().equals(support2.getPhoneNumber())) {
                        authorisers.remove(auth);
                        if (auth.getPosition().equalsIgnoreCase("a1")) {
                            auth_a1.setTag(null);
                            auth_img_a1.clearImage();
                            a1_authoriser_name.setText("");
                            auth_a1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a1.postInvalidate();
                            auth_a1.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("a2")) {
                            auth_a2.setTag(null);
                            auth_img_a2.clearImage();
                            a2_authoriser_name.setText("");
                            auth_a2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a2.postInvalidate();
                            auth_a2.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("a3")) {
                            auth_a3.setTag(null);
                            auth_img_a3.clearImage();
                            a3_authoriser_name.setText("");
                            auth_a3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_a3.postInvalidate();
                            auth_a3.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("b1")) {
                            auth_b1.setTag(null);
                            auth_img_b1.clearImage();
                            b1_authoriser_name.setText("");
                            auth_b1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b1.postInvalidate();
                            auth_b1.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("b2")) {
                            auth_b2.setTag(null);
                            auth_img_b2.clearImage();
                            b2_authoriser_name.setText("");
                            auth_b2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b2.postInvalidate();
                            auth_b2.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("b3")) {
                            auth_b3.setTag(null);
                            auth_img_b3.clearImage();
                            b3_authoriser_name.setText("");
                            auth_b3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_b3.postInvalidate();
                            auth_b3.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("c1")) {
                            auth_c1.setTag(null);
                            auth_img_c1.clearImage();
                            c1_authoriser_name.setText("");
                            auth_c1.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c1.postInvalidate();
                            auth_c1.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("c2")) {
                            auth_c2.setTag(null);
                            auth_img_c2.clearImage();
                            c2_authoriser_name.setText("");
                            auth_c2.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c2.postInvalidate();
                            auth_c2.setOnLongClickListener(null);
                        } else if (auth.getPosition().equalsIgnoreCase("c3")) {
                            auth_c3.setTag(null);
                            auth_img_c3.clearImage();
                            c3_authoriser_name.setText("");
                            auth_c3.findViewById(R.id.drop_note).setVisibility(View.VISIBLE);
                            auth_img_c3.postInvalidate();
                            auth_c3.setOnLongClickListener(null);
                        }
                        break;
                    }
                }

                request.setAuthorisers(authorisers);
                model.select(request);

                if (!mode.equals("EditBusiness")) {
                    AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);
                    dataSource.update(request);
                    dataSource.close();

                    if (parentActivity instanceof OwnersMandatesStaffActivity)
                        OwnersMandatesStaffActivity.dirty = true;
                } else {
                    Objects.requireNonNull(OwnersMandatesStaffActivity.toolbarSubmit).setText("Update");
                    Objects.requireNonNull(OwnersMandatesStaffActivity.model).select(request);
                    if (parentActivity instanceof OwnersMandatesStaffActivity)
                        OwnersMandatesStaffActivity.dirty = true;
                }
                dialog.dismiss();
            });

            AlertDialog dialog = alertDialog.create();
            dialog.show();
        });

        // All nine authoriser slots share one drop listener.
        auth_a1.setOnDragListener(onDragListener);
        auth_a2.setOnDragListener(onDragListener);
        auth_a3.setOnDragListener(onDragListener);
        auth_b1.setOnDragListener(onDragListener);
        auth_b2.setOnDragListener(onDragListener);
        auth_b3.setOnDragListener(onDragListener);
        auth_c1.setOnDragListener(onDragListener);
        auth_c2.setOnDragListener(onDragListener);
        auth_c3.setOnDragListener(onDragListener);

        // remove owners or authorisers
        deleteOwner.setOnDragListener(onFabDragListener);
        deleteLevelA.setOnDragListener(onAuthoriserFabDragListener);
        deleteLevelB.setOnDragListener(onAuthoriserFabDragListener);
        deleteLevelC.setOnDragListener(onAuthoriserFabDragListener);
    }

}
