package za.co.talderex.priviro;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.OwnersSaveModel;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Implements AddOwnerInterface so the add/edit dialog can hand its result back as an Intent
 * through addButtonClicked. Several fields are static, so they hold the values of the most
 * recently created instance and view, and every instance reads and writes the same ones.
 */
public class OwnersMandatesAddFragment extends Fragment implements AddOwnerInterface {

    private final String TAG = "OWNERSMANDATESADD";
    /**
     * Bundle key under which the layout resource for the add-owner dialog is passed; both the row
     * tap and the add button put layout_add_owner here.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    // Theme colour definitions of icons
    private static int colorToolbarIconTint, colorDropDownArrowTint, formIconColorTint, subToolbarBackground, toolbarBackground, colorPlusTint;
    /**
     * Regex character class matching either the letter R or a single whitespace character.
     */
    private static final String CONST_CURRENCY_FIX = "[R\\s]";
    /**
     * Starts as AddBusiness and is set to EDIT_OWNERS in onCreateView; the row tap handler copies
     * the profileAccount argument early only when it equals EditBusiness.
     */
    private static String mode = "AddBusiness";

    /**
     * Static, so a later create call replaces it for every instance; onCreateView reads the
     * businessType entry from it rather than from getArguments.
     */
    private static Bundle pageData; // The arguments passed to the fragment

    private Context context;
    private Vibrator vibrator;

    /**
     * Stores the bundle in the static pageData and the new instance in the static thisFragment,
     * and also sets it as the fragment's arguments, where onViewCreated reads profileAccount. Use
     * this rather than the constructor, since onCreateView reads businessType from pageData and
     * fails on a null bundle; thisFragment later serves as the lifecycle owner of the row tap's
     * fragment-result listener.
     */
    public static OwnersMandatesAddFragment create(Bundle bundle) {
        pageData = bundle;
        thisFragment = new OwnersMandatesAddFragment();
        thisFragment.setArguments(pageData);
        return thisFragment;
    }

    /**
     * Read for MAIN_URL when building the lookup URL and for theme in onCreateView;
     * FindImageId.onPostExecute assigns it again from its own context.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Obtained from a ViewModelProvider on the parent activity, so it outlives this fragment's
     * view and is the same instance any other code gets from that activity; every list change here
     * ends with saveOwners and, for deletions, saveAuthorisers as well.
     */
    private OwnersSaveModel model;
    /**
     * Replaced in onCreateView by the model's current list and by the LiveData observer; the
     * position extras in dialog results and FindImageId's position are indexes into this list.
     */
    private List<TypeOfOwnerRoleAndStatus> owners = new ArrayList<>();
    /**
     * Taken from the model like owners; each delete path removes the first entry with the same
     * phone country code and number as the deleted owner.
     */
    private List<TypeOfAuthoriser> authorisers;
    private List<LegalEntityAndFees> legalEntityAndFeesList;
    /**
     * Built in onViewCreated from the customer profile account whose id matches the profileAccount
     * argument, and stays null when none matches; its account id is passed to every add-owner
     * dialog.
     */
    private ProfileAccount thisAccount;

    /**
     * Besides showing the rows, its post method is used to run image compression and list updates
     * after the current work, and its attached children are scanned for the selected row.
     */
    private RecyclerView ownersView;
    /**
     * deleteOwner is the drop target for dragged rows; onCreateView slides it 500 pixels right and
     * the end of every drag does so again.
     */
    private CustomFAB deleteOwner, deleteLevelA, deleteLevelB, deleteLevelC;

    /**
     * Chosen in onCreateView from the businessType entry of pageData; stamped on each new owner,
     * passed to the dialog, and decides whether an edited owner is moved before a placeholder row
     * or to the end of the list.
     */
    private static BusinessType businessType;
    /**
     * Set by create; used as the lifecycle owner of the fragment-result listener registered on a
     * row tap.
     */
    private static OwnersMandatesAddFragment thisFragment;
    /**
     * Set in onCreateView; provides the addImage button, the delete icon function_button_2 and the
     * static toolbarSubmit button used after every change.
     */
    private static OwnersMandatesActivity parentActivity;
    /**
     * Created in onViewCreated over the owners list; each path that changes owners calls
     * notifyDataSetChanged on it, so the rows are rebuilt from the list as a whole.
     */
    private static OwnersAuthorisersAdapter ownerAdapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * The canonical class name of TypeOfOwnerRoleAndStatus, the same form FindImageId records in
     * typeOfClass for its second argument.
     */
    private static final String CONST_OWNERROLESTATUS = "za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus";

    /**
     * Handles the dialog's result. The action addownersmandates_add_owner builds a fresh owner
     * from the extras, rejects it with a dialog when it duplicates an entry, and otherwise starts
     * FindImageId to place it; addownersmandates_edit_owner updates the entry at the position
     * extra in place and then looks up or loads its picture. Any other action does nothing. The
     * Intent must carry an action, since getAction is compared directly, and a roles extra, which
     * both branches iterate.
     */
    @Override
    public void addButtonClicked(Intent data) {
        Log.e(TAG, "Inside addButtonClicked of Fragment");
        Log.w(TAG, "Fragment action? " + data.getAction());
        Log.w(TAG, "Owner position: " + data.getIntExtra("position", -1));
        Log.w(TAG, "Owner rejectedID: " + data.getLongExtra("ownerRejectedId", -1));
        Log.w(TAG, "Owner status: " + data.getStringExtra("status"));
        // Used for brand-new owners and, when a position is given, for replacing an existing
        // entry, such as one tapped while its status is ON_DOCUMENT_NOT_CAPTURE.
        if (data.getAction().equals("addownersmandates_add_owner")) {

            TypeOfOwnerRoleAndStatus owner = new TypeOfOwnerRoleAndStatus();
            owner.setPreferredName(data.getStringExtra("owner_preferred_name"));
            // Keeps the requested index on the owner itself; it is minus one when the extra is
            // absent.
            owner.setPosition(data.getIntExtra("position", -1));

            TypeOfOwnerRoleAndStatus replacedOwner = null;
            // Takes the entry being replaced out of the list for the duration of the duplicate
            // check, so the new data is not reported as a duplicate of itself. For example, with
            // five owners and position 2, the new owner is compared with the other four and the
            // old entry is put back at index 2 afterwards.
            if (data.hasExtra("position") && data.getIntExtra("position", -1) > -1) {
                replacedOwner = owners.remove(data.getIntExtra("position", -1));
            }

            // Marked Add whether it is new or replaces an entry at a position.
            owner.setUpdateOrAdd("Add");
            owner.setName(data.getStringExtra("owner_name"));
            owner.setSurname(data.getStringExtra("owner_surname"));
            owner.setPhoneNumber(data.getStringExtra("owner_phone"));
            owner.setPhoneCountryCode(data.getStringExtra("owner_idd"));
            // Without a status extra the owner starts as Invited; FindImageId may later overwrite
            // it with the status the lookup returns.
            if (!data.hasExtra("status"))
                owner.setStatus("Invited");
            else
                owner.setStatus(data.getStringExtra("status"));

            // The fiduciary type text and the isAFudiciary flag come from separate extras and are
            // kept separately; the flag alone selects the duplicate rule and the default picture.
            owner.setFudiciaryType(data.getStringExtra("fudiciary"));
            owner.setFudiciary(data.getBooleanExtra("isAFudiciary", false));
            owner.setNationality(data.getStringExtra("nationality"));
            // Uses the static business type chosen in onCreateView, which the delete handler later
            // reads back from the owner to choose its role rules.
            owner.setBusinessType(businessType);
            // An owner whose nationality extra is missing is treated as South African.
            if (owner.getNationality() == null)
                owner.setNationality("South Africa");
            owner.setValidIDNumber(data.getBooleanExtra("validID", false));
            owner.setIdOrPassportNumber(data.getStringExtra("idOrPassportNo"));
            // Parses with the date_format string resource in the default locale; on a
            // ParseException the trace is printed and setDateOfBirth is not called, so the owner
            // keeps whatever date it already had.
            if (data.hasExtra("dateOfBirth")) {
                try {
                    owner.setDateOfBirth(
                            (new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault()).parse(data.getStringExtra("dateOfBirth")))
                    );
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // isForeigner
            owner.setForeigner(data.getBooleanExtra("foreigner", false));

            Log.e(TAG, "Owner   : " + data.getStringExtra("owner_preferred_name"));
            Log.e(TAG, "Name    : " + data.getStringExtra("owner_name"));
            Log.e(TAG, "Surname : " + data.getStringExtra("owner_surname"));
            Log.e(TAG, "Phone   : " + data.getStringExtra("owner_phone"));
            Log.e(TAG, "Ph idd  : " + data.getStringExtra("owner_idd"));
            Log.e(TAG, "Position   : " + data.getIntExtra("position", -1));

            Log.e(TAG, "foreigner: " + data.getBooleanExtra("foreigner", false));
            Log.e(TAG, "fudiciary: " + data.getBooleanExtra("isAFudiciary", false));
            Log.e(TAG, "ID : " + data.getStringExtra("idOrPassportNo"));

            // The roles extra must be a serialized List of TypeOfOwnerRole; the unchecked cast is
            // not verified, and a missing extra stops the loop below with a NullPointerException.
            @SuppressWarnings(value = "unchecked")
            List<TypeOfOwnerRole> newRoles = (List<TypeOfOwnerRole>) data.getSerializableExtra("roles");

            // Joins the role texts with commas and no spaces, e.g. roles Director and Shareholder
            // give "Director,Shareholder"; the delete checks later split on commas and compare
            // exact texts. The mandated flag is reset first and becomes true only if some role
            // text maps to A_MANDATED_OFFICIAL.
            StringBuilder someRoles = new StringBuilder();
            owner.setMandatedOffical(false);
            for (TypeOfOwnerRole role : newRoles) {
                if (someRoles.length() > 0)
                    someRoles.append(",");
                someRoles.append(role.getText());
                if (OwnerRoleType.getOwnerRoleTypeFromString(role.getText()) == OwnerRoleType.A_MANDATED_OFFICIAL)
                    owner.setMandatedOffical(true);
            }
            owner.setRoles(someRoles.toString());

            // dupOwnerName and reason fill the duplicate message; they stay empty when no match is
            // found.
            boolean dup = false;
            String dupOwnerName = "";
            String reason = "";
            // Check if person exists in the business already
            if (!owner.isForeigner() && !owner.isFudiciary()) {
                for (TypeOfOwnerRoleAndStatus o : owners) {
                    if (!o.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE") && o.getPhoneNumber().equals(owner.getPhoneNumber()) && o.getPhoneCountryCode().equals(owner.getPhoneCountryCode())) {
                        dupOwnerName = data.getStringExtra("owner_phone");
                        reason = "number";
                        dup = true;
                        break;
                    }
                }
            } else if (owner.isForeigner() && !owner.isFudiciary()) {
                for (TypeOfOwnerRoleAndStatus o : owners) {
                    if (!o.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE") && o.getPreferredName().equals(owner.getPreferredName()) && o.getDateOfBirth().compareTo(owner.getDateOfBirth()) == 0) {
                        dupOwnerName = o.getName();
                        reason = "name";
                        dup = true;
                        break;
                    }
                }
            } else if (owner.isFudiciary()) {
                for (TypeOfOwnerRoleAndStatus o : owners) {
                    if (o.getName().equals(owner.getName()) && o.getIdOrPassportNumber().equals(owner.getIdOrPassportNumber())) {
                        dupOwnerName = o.getName();
                        reason = "name";
                        dup = true;
                        break;
                    }
                }
            } else if (!owner.isFudiciary() && owner.getNationality().equals("South Africa")) {
                for (TypeOfOwnerRoleAndStatus o : owners) {
                    if (o.getPreferredName().equals(owner.getPreferredName()) && o.getPhoneNumber().equals(owner.getPhoneNumber())) {
                        dupOwnerName = o.getPreferredName();
                        reason = "name";
                        dup = true;
                        break;
                    }
                }
            }

            // Puts the temporarily removed entry back at its index before the dialog or lookup
            // starts, so the list is unchanged until onPostExecute replaces that entry.
            if (replacedOwner != null)
                owners.add(data.getIntExtra("position", -1), replacedOwner);

            // Shows a dialog that can only be closed with OK; the list and model stay as they
            // were.
            if (dup) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                dlg.setCancelable(false)
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setMessage(String.format("Owner/Official %s with %s %s already exist.", owner.getPreferredName(), reason, dupOwnerName))
                        .setTitle("Duplicate")
                        .setNegativeButton("OK", (dialog, which) -> dialog.dismiss());
                dlg.create().show();
            } else {
                // Hit ph server and search for imageID
                String mainUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                if (mainUrl.contains("dev02."))
                    mainUrl = getResources().getString(R.string.service_phoenix_baseURL);
                else if (mainUrl.contains("api-qa."))
                    mainUrl = getResources().getString(R.string.service_phoenix_qaURL);
                else if (mainUrl.contains("api."))
                    mainUrl = getResources().getString(R.string.service_phoenix_prodURL);
                else if (mainUrl.contains("int01."))
                    mainUrl = getResources().getString(R.string.service_phoenix_intURL);

                mainUrl += getResources().getString(R.string.url_phoenix_friend_find);
                // The parent activity is the task's context, used for its device info, image
                // folder and dialogs.
                FindImageId findImageId = new FindImageId(parentActivity);
                Log.e(TAG, "Redirecting to find image on 213");
                // With a position the result replaces the entry at that index; without one
                // FindImageId sets position to minus one and inserts the owner as a new entry.
                if (replacedOwner != null)
                    findImageId.execute(mainUrl, owner, data.getIntExtra("position", -1));
                else
                    findImageId.execute(mainUrl, owner);
            }
        } else if (data.getAction().equals("addownersmandates_edit_owner")) {
            int position;
            // Edits need a position of zero or more; otherwise the branch only logs.
            position = data.getIntExtra("position", -1);
            Log.w(TAG, "Owner_Edit_ position " + position);
            Log.e(TAG, "Owner   : " + data.getStringExtra("owner_preferred_name"));
            Log.e(TAG, "Name    : " + data.getStringExtra("owner_name"));
            Log.e(TAG, "Surname : " + data.getStringExtra("owner_surname"));
            Log.e(TAG, "Phone   : " + data.getStringExtra("owner_phone"));
            Log.e(TAG, "Ph idd  : " + data.getStringExtra("owner_idd"));

            Log.e(TAG, "foreigner: " + data.getBooleanExtra("foreigner", false));
            Log.e(TAG, "fudiciary: " + data.getBooleanExtra("isAFudiciary", false));
            Log.e(TAG, "ID: - " + data.getStringExtra("idOrPassportNo"));

            if (position > -1) {
                // The existing object is changed in place, so the list already holds the new
                // details before any picture is chosen.
                TypeOfOwnerRoleAndStatus owner = owners.get(position);

                owner.setPreferredName(data.getStringExtra("owner_preferred_name"));
                owner.setName(data.getStringExtra("owner_name"));
                owner.setSurname(data.getStringExtra("owner_surname"));
                owner.setPhoneNumber(data.getStringExtra("owner_phone"));
                owner.setPhoneCountryCode(data.getStringExtra("owner_idd"));
                // Edited owners go back to Invited, except entries still ON_DOCUMENT_NOT_CAPTURE.
                if (!owner.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE"))
                    owner.setStatus("Invited");


                // Only the fiduciary type text is copied here; the entry keeps its existing
                // isFudiciary flag, and that kept flag picks the picture branch below.
                owner.setFudiciaryType(data.getStringExtra("fudiciary"));

                // Unlike the add branch, no South Africa default is applied, so a missing extra
                // leaves the nationality null.
                owner.setNationality(data.getStringExtra("nationality"));
                owner.setValidIDNumber(data.getBooleanExtra("validID", false));

                if (data.hasExtra("dateOfBirth")) {
                    Log.e(TAG, "Data has date of birth");
                    try {
                        owner.setDateOfBirth(
                                (new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault()).parse(data.getStringExtra("dateOfBirth")))
                        );
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                owner.setForeigner(data.getBooleanExtra("foreigner", false));
                owner.setIdOrPassportNumber(data.getStringExtra("idOrPassportNo"));

                @SuppressWarnings(value = "unchecked")
                List<TypeOfOwnerRole> newRoles = (List<TypeOfOwnerRole>) data.getSerializableExtra("roles");

                StringBuilder someRoles = new StringBuilder();
                owner.setMandatedOffical(false);
                for (TypeOfOwnerRole role : newRoles) {
                    if (someRoles.length() > 0)
                        someRoles.append(",");
                    someRoles.append(role.getText());
                    if (OwnerRoleType.getOwnerRoleTypeFromString(role.getText()) == OwnerRoleType.A_MANDATED_OFFICIAL)
                        owner.setMandatedOffical(true);
                }
                owner.setRoles(someRoles.toString());

                // This one Image object is filled in by whichever branch runs, including inside
                // the posted lambdas.
                Image imageload;
                imageload = new Image();

                Log.w(TAG, String.format("Owner is fudiciary? %s Owner is foreigner ? %s", owner.isFudiciary(), owner.isForeigner()));
                // Local owners who are not fiduciaries get the defaultPerson id at once, so the
                // entry has an image while the lookup runs; FindImageId then replaces the entry at
                // this position.
                if (!owner.isForeigner() && !owner.isFudiciary()) {
                    Log.w(TAG, "Using default image after finding image");

                    imageload.setImageId("defaultPerson");
                    imageload.setFace(false);
                    owner.setImage(imageload);

                    // Hit ph server and search for imageID
                    String mainUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                    if (mainUrl.contains("dev02."))
                        mainUrl = getResources().getString(R.string.service_phoenix_baseURL);
                    else if (mainUrl.contains("api-qa."))
                        mainUrl = getResources().getString(R.string.service_phoenix_qaURL);
                    else if (mainUrl.contains("api."))
                        mainUrl = getResources().getString(R.string.service_phoenix_prodURL);
                    else if (mainUrl.contains("int01."))
                        mainUrl = getResources().getString(R.string.service_phoenix_intURL);

                    mainUrl += getResources().getString(R.string.url_phoenix_friend_find);
                    FindImageId findImageId = new FindImageId(parentActivity);
                    Log.e(TAG, "Redirecting to find image on 313");
                    findImageId.execute(mainUrl, owner, position);
                } else if (owner.isForeigner() && !owner.isFudiciary()) {
                    Log.w(TAG, "Just using default image");

                    imageload.setImageId("defaultPerson");
                    File dir = this.context.getDir(this.context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                    if (!dir.exists())
                        dir.mkdirs();
                    // The cache file name is fixed, so all foreign owners share one picture file.
                    File file = new File(dir + File.separator + "defaultPerson.jpg");

                    // First use: the silhouette drawable is decoded and tinted here, then
                    // compressed and written to the cache file inside the posted lambda, so later
                    // edits decode it from disk instead.
                    if (!file.exists()) {
                        BitmapDrawable drawable;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_person_silhouette);
                        drawable = new BitmapDrawable(getResources(), bitmap);

                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        bitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap finalBitmap = bitmap;

                        // Compression, the list move and the adapter refresh all run together in
                        // the posted Runnable, after the current work on the view's thread.
                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            imageload.setImageBytes(stream.toByteArray());
                            owner.setImage(imageload);

                            // For business types other than sole owner, the edited entry is moved
                            // to sit directly before the first row whose preferred name starts
                            // with who owns, directors of or members of. For example, with the
                            // owner at 1 and such a row at 3, removing index 1 shifts that row to
                            // 2, so inserting at i - 1 = 2 places the owner right before it; with
                            // the owner at 4 and the row at 3, it goes in at 3.
                            if (!businessType.equals(BusinessType.SOLE_OWNER)) {

                                boolean added = false;
                                for (int i = 0; i < owners.size(); i++) {
                                    Log.e("ADDOWNER", "Add owner 1");
                                    TypeOfOwnerRoleAndStatus o = owners.get(i);
                                    if (o.getPreferredName().startsWith("who owns ")
                                            || o.getPreferredName().startsWith("directors of ")
                                            || o.getPreferredName().startsWith("members of ")) {
                                        owners.remove(position);
                                        owners.add(position < i ? i - 1 : i, owner);
                                        added = true;
                                        break;
                                    }
                                }
                                // When no such row exists, the entry at the owner's stored
                                // position is removed and this owner put at that index; a stored
                                // position of zero or less leaves the list as it is.
                                if (!added) {
                                    if (owner.getPosition() > 0) {
                                        owners.remove(owner.getPosition());
                                        owners.add(owner.getPosition(), owner);
                                    }

                                }
                            } else {
                                owners.remove(position);
                                owners.add(owner);
                            }
                            // Refreshes every row, scrolls to the last one, writes the list to the
                            // model and shows the activity's Update button; the other branches
                            // finish the same way.
                            ownerAdapter.notifyDataSetChanged();
                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                            model.saveOwners(owners);


                            OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                            OwnersMandatesActivity.toolbarSubmit.setText("Update");

                            // Writes the compressed bytes to the cache file; IO errors are only
                            // printed, and the stream is closed in the finally block when it was
                            // opened.
                            BufferedOutputStream buf = null;
                            try {
                                buf = new BufferedOutputStream(new FileOutputStream(file));
                                buf.write(imageload.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (buf != null) {
                                    try {
                                        buf.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap finalBitmap = bitmap;
                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            imageload.setImageBytes(stream.toByteArray());
                            owner.setImage(imageload);

                            if (!businessType.equals(BusinessType.SOLE_OWNER)) {

                                Log.e("ADDOWNER", "Add owner 2");
                                boolean added = false;
                                for (int i = 0; i < owners.size(); i++) {
                                    TypeOfOwnerRoleAndStatus o = owners.get(i);
                                    if (o.getPreferredName().startsWith("who owns ")
                                            || o.getPreferredName().startsWith("directors of ")
                                            || o.getPreferredName().startsWith("members of ")) {
                                        owners.remove(position);
                                        owners.add(position < i ? i - 1 : i, owner);
                                        added = true;
                                        break;
                                    }
                                }
                                if (!added) {
                                    if (owner.getPosition() > 0) {
                                        owners.remove(owner.getPosition());
                                        owners.add(owner.getPosition(), owner);
                                    }

                                }


                            } else {
                                owners.remove(position);
                                owners.add(owner);
                            }
                            ownerAdapter.notifyDataSetChanged();
                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                            model.saveOwners(owners);

                            OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                            OwnersMandatesActivity.toolbarSubmit.setText("Update");
                        });
                    }
                } else {
                    // if person has a trust or business
                    imageload.setImageId("defaultBusiness");
                    Log.w(TAG, "Using business image");

                    // Fiduciaries get the defaultBusiness picture, built from the ic_whoisthis_1
                    // resource and cached as defaultBusiness.jpg in the same folder, on the same
                    // first-use pattern as the person picture.
                    File dir = this.context.getDir(this.context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                    if (!dir.exists())
                        dir.mkdirs();
                    File file = new File(dir + File.separator + "defaultBusiness.jpg");

                    if (!file.exists()) {
                        BitmapDrawable drawable;
                        Bitmap bitmap = BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.ic_whoisthis_1));
                        drawable = new BitmapDrawable(this.getResources(), bitmap);

                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        bitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap finalBitmap = bitmap;
                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            imageload.setImageBytes(stream.toByteArray());
                            owner.setImage(imageload);

                            // Unlike the person branches, the entry is removed first, so i is
                            // already an index in the shortened list and the owner is inserted at
                            // i, just before the first who owns, directors of or members of row.
                            // For example, position 1 with such a row at 3 leaves that row at 2
                            // after the removal, and the owner goes to 2. With no such row the
                            // owner returns to its old position; for a sole owner it is appended.
                            owners.remove(position);
                            boolean added = false;
                            if (!businessType.equals(BusinessType.SOLE_OWNER)) {

                                Log.e("ADDOWNER", "Add owner 3");
                                for (int i = 0; i < owners.size(); i++) {
                                    TypeOfOwnerRoleAndStatus o = owners.get(i);
                                    if (o.getPreferredName().startsWith("who owns ")
                                            || o.getPreferredName().startsWith("directors of ")
                                            || o.getPreferredName().startsWith("members of ")) {
                                        owners.add(i, owner);
                                        added = true;
                                        break;
                                    }
                                }
                                if (!added)
                                    owners.add(position, owner);
                            } else {
                                owners.add(owner);
                            }
                            ownerAdapter.notifyDataSetChanged();
                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                            model.saveOwners(owners);

                            OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                            OwnersMandatesActivity.toolbarSubmit.setText("Update");

                            BufferedOutputStream buf = null;
                            try {
                                buf = new BufferedOutputStream(new FileOutputStream(file));
                                buf.write(imageload.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (buf != null) {
                                    try {
                                        buf.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap finalBitmap = bitmap;
                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            imageload.setImageBytes(stream.toByteArray());
                            owner.setImage(imageload);

                            // Same placement as above, starting from the cached file.
                            owners.remove(position);
                            boolean added = false;
                            if (!businessType.equals(BusinessType.SOLE_OWNER)) {

                                Log.e("ADDOWNER", "Add owner 4");
                                for (int i = 0; i < owners.size(); i++) {
                                    TypeOfOwnerRoleAndStatus o = owners.get(i);
                                    if (o.getPreferredName().startsWith("who owns ")
                                            || o.getPreferredName().startsWith("directors of ")
                                            || o.getPreferredName().startsWith("members of ")) {
                                        owners.add(i, owner);
                                        added = true;
                                        break;
                                    }
                                }
                                if (!added)
                                    owners.add(position, owner);
                            } else {
                                owners.add(owner);
                            }
                            ownerAdapter.notifyDataSetChanged();
                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                            model.saveOwners(owners);

                            OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                            OwnersMandatesActivity.toolbarSubmit.setText("Update");
                        });
                    }
                }
            }
        }
    }

    /**
     * Looks up the owner's phone number on the friend-find service and places the owner in the
     * list. The values given to execute arrive as data in startInBackground, whose returned buffer
     * is parsed in onPostExecute; as an inner class it reads and changes the fragment's owners,
     * adapter, model and view fields directly.
     */
    private class FindImageId extends BackgroundTask {

        /**
         * The context passed to the constructor; it supplies device info, the image folder, the
         * preferences and the error dialog's context.
         */
        private Context context;

        private GenericPhoneRequest genericPhoneRequest;
        private String dataToSend;
        private String typeOfClass;
        private FindImageId thisClass;
        /**
         * The entry being placed; onPostExecute sets its image and status before inserting or
         * replacing it.
         */
        private TypeOfOwnerRoleAndStatus owner;
        private TypeOfAccountStaffAndStatus staff;
        /**
         * Index in owners to replace, or minus one to insert the owner as a new entry.
         */
        private int position;

        FindImageId(Context context) {
            super(context);
            this.context = context;
            this.thisClass = this;
        }

        /**
         * Expects the URL as data[0], a TypeOfOwnerRoleAndStatus as data[1] and optionally an int
         * index as data[2]. Posts the user id, device info and the owner's phone number as JSON
         * and returns the response text; an HTTP status other than 200 or an IOException is turned
         * into a serialized FindFriendResponse with NETWORK_ERROR or IO_ERROR, so onPostExecute
         * always receives JSON to parse.
         */
        @Override
        protected Object startInBackground(Object... data) {
            genericPhoneRequest = new GenericPhoneRequest();
            // Device info is built from the logged-in user's phone number and dialling code, so
            // AccountsActivity.loggedInUser must be set before the task runs.
            genericPhoneRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), this.context));
            String urlPath = data[0].toString();
            genericPhoneRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            // Records the argument's class name before the cast below; any other type throws
            // ClassCastException at the cast.
            typeOfClass = data[1].getClass().getCanonicalName(); // TypeOfOwnerRoleAndStatus
            Log.e(TAG, "Inside FindImage for owner");
            owner = (TypeOfOwnerRoleAndStatus) data[1];
            genericPhoneRequest.setPhoneCountryCode(owner.getPhoneCountryCode());
            genericPhoneRequest.setPhoneNumber(owner.getPhoneNumber());
            // Only the edit and replace paths pass an index.
            if (data.length > 2) {
                // Position found
                this.position = (int) data[2];
            } else {
                // Position not found
                this.position = -1;
            }
            Log.e(TAG, "TypeOfClass " + typeOfClass);

            StringBuilder buffer = new StringBuilder();
            // Serialized with the shared customGson configuration from GsonHelper, the same one
            // used to parse the reply.
            dataToSend = GsonHelper.customGson.toJson(genericPhoneRequest);
            System.out.println(dataToSend);
            URL mainUrl;
            try {
                mainUrl = new URL(urlPath);
                System.out.println("Connecting to: " + data[0].toString());
                System.out.println("Submitting   : " + dataToSend);
                // The cast needs an https URL; an http URL yields a plain HttpURLConnection and a
                // ClassCastException that the IOException handler does not catch.
                HttpsURLConnection conn = (HttpsURLConnection) mainUrl.openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                conn.setRequestProperty("accept-encoding", "gzip,deflate");
                conn.setRequestProperty("X-Environment", "android");
                // Delegates each check to the platform's default verifier and logs its verdict, so
                // the outcome is the default one.
                HostnameVerifier defaultHostnameVerifier = (hostname, session) -> {
                    HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    Log.w("HNV", "HostNameVerifier! " + verifier.verify(hostname, session));
                    return verifier.verify(hostname, session);
                };
                conn.setHostnameVerifier(defaultHostnameVerifier);
                conn.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length is the UTF-8 byte count, not the character count, so names with
                // accented letters still give the right length.
                byte[] bytedata = dataToSend.getBytes(StandardCharsets.UTF_8);
                int postDataLength = bytedata.length;
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                // The bearer token comes from the static AccountsActivity.accessToken at the time
                // the task runs.
                conn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // A connect or read taking over 15 seconds throws a SocketTimeoutException, an
                // IOException, which becomes an IO_ERROR response below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(dataToSend.trim().getBytes(StandardCharsets.UTF_8));
                wr.flush();

                InputStreamReader in;
                // Only a 200 response is read; the body is unzipped when the server marks it gzip.
                if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                    if ("gzip".equals(conn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(conn.getInputStream());
                    }
                    // Reads one char at a time until read returns minus one; the reader uses the
                    // platform default charset, UTF-8 on Android.
                    int data1 = in.read();
                    while (data1 != -1) {
                        char current = (char) data1;
                        buffer.append(current);
                        data1 = in.read();
                    }
                    in.close();
                } else {
                    // Any other status becomes a NETWORK_ERROR response whose message holds the
                    // code and reason, e.g. "[401] Unauthorized".
                    FindFriendResponse responseError = new FindFriendResponse();
                    responseError.setErrorCode(ErrorCode.NETWORK_ERROR);
                    responseError.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
                    buffer.append(GsonHelper.customGson.toJson(responseError));
                }
                conn.disconnect();
            } catch (IOException e) {
                // The message carries a fixed number in brackets followed by the exception text;
                // the stack trace is also printed.
                FindFriendResponse responseError = new FindFriendResponse();
                responseError.setErrorCode(ErrorCode.IO_ERROR);
                responseError.setErrorCodeMessage(String.format("[%s] %s", 1218, e.getLocalizedMessage()));
                buffer.append(GsonHelper.customGson.toJson(responseError));
                e.printStackTrace();
            }
            // The StringBuilder itself is returned; onPostExecute calls toString on it.
            return buffer;
        }

        /**
         * Parses the response and compares its error code with enum ordinals. SUCCESS stores the
         * friend's status and picture, or a tinted default, and places the owner;
         * INVALID_PHONENUMBER keeps the owner as invited with an empty default picture and places
         * it the same way; any other code only shows a dialog, so the owner is not added or
         * replaced.
         */
        @Override
        protected void onPostExecute(Object data) {
            Log.e("OWNER", data.toString());
            String response = data.toString();
            Gson gson = GsonHelper.customGson;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            FindFriendResponse responseData = gson.fromJson(response, FindFriendResponse.class);

            Image image = new Image();

            // getFriend must be non-null for a success response, since its image and status are
            // read without a check.
            if (responseData.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                Image img = responseData.getFriend().getImage();
                if (img != null) {
                    image.setImageId(img.getImageId());
                    image.setFace(img.isFace());
                }
                // The owner first receives the server image as is, which may be null; it is
                // replaced by the assembled image below once a bitmap and bytes exist.
                owner.setImage(img);
                owner.setStatus(responseData.getFriend().getStatus());

                byte[] personPic;
                Bitmap bitmap = null;
                // Use the picture found at ph, otherwise fall back to a tinted default picture
                if (img != null && !img.getImageId().isEmpty() && !img.getImageId().equals("no document") && img.getImageBytes().length > 0) {
                    personPic = img.getImageBytes();
                    image.setImageBytes(personPic);
                    File dir = this.context.getDir(this.context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                    if (!dir.exists())
                        dir.mkdirs();
                    // Saved under the image id with a bmp extension in the app-private image
                    // folder, whatever format the bytes are in.
                    File file = new File(dir + File.separator + img.getImageId() + ".bmp");

                    BufferedOutputStream buf = null;
                    try {
                        // Rejects ids that would resolve outside the image folder: an id such as
                        // ../prefs makes the canonical path leave the folder, the IOException is
                        // caught, nothing is written and bitmap stays null, so the owner is not
                        // placed below.
                        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
                            throw new IOException("Invalid image id: " + img.getImageId());
                        buf = new BufferedOutputStream(new FileOutputStream(file));
                        buf.write(personPic);
                        // decodeByteArray returns null for bytes it cannot decode, which also
                        // keeps the owner out of the list below even though the file was written.
                        bitmap = BitmapFactory.decodeByteArray(personPic, 0, personPic.length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (buf != null) {
                            try {
                                buf.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Fiduciaries get the business placeholder and everyone else the white person
                    // silhouette, tinted and compressed to JPEG at quality 100 so the entry always
                    // has bytes.
                    image.setFace(false);
                    InputStream im;
                    if (owner != null && owner.isFudiciary()) {
                        image.setImageId("defaultBusiness");
                        im = OwnersMandatesAddFragment.this.getResources().openRawResource(R.drawable.ic_whoisthis_1);
                    } else {
                        image.setImageId("defaultPerson");
                        im = OwnersMandatesAddFragment.this.getResources().openRawResource(R.raw.ic_person_silhouette_white);
                    }

                    Bitmap defaultBitmap = BitmapFactory.decodeStream(im);
                    BitmapDrawable drawable = new BitmapDrawable(OwnersMandatesAddFragment.this.getResources(), defaultBitmap);
                    DrawableCompat.wrap(drawable);
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                    bitmap = drawable.getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    personPic = stream.toByteArray();
                    image.setImageBytes(personPic);
                }

                // Placement: a non-negative position replaces that entry; otherwise the owner goes
                // in before the first entry, from index 1 on, with a null user id and the name
                // placeholder in any case. Index 0 is never chosen and doubles as not found, so
                // the owner is appended then. For example [A, B, placeholder, C] gives index 2 and
                // the owner lands at 2, pushing placeholder to 3; a list of zero or one entries is
                // simply appended to.
                if (bitmap != null && personPic.length > 0) {
                    owner.setImage(image);
                    if (this.position > -1) {
                        owners.remove(this.position);
                        owners.add(this.position, owner);
                    } else {
                        if (owners.size() > 1) {
                            int index = 0;
                            for (int i = 1; i < owners.size(); i++) {
                                TypeOfOwnerRoleAndStatus o = owners.get(i);
                                if (o.getUserId() == null && o.getName().equalsIgnoreCase("placeholder")) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index == 0)
                                owners.add(owner);
                            else
                                owners.add(index, owner);
                        } else
                            owners.add(owner);
                    }
                }

                // Runs even when no bitmap was made, so the model is saved and Update shown
                // whether or not the owner was placed.
                ownerAdapter.notifyDataSetChanged();
                ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                model.saveOwners(owners);
                Log.e(TAG, "Saving...");
                OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                OwnersMandatesActivity.toolbarSubmit.setText("Update");
            } else if (responseData.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.ordinal()) {
                Image defaultImage = new Image();
                defaultImage.setFace(false);
                InputStream im;
                if (owner != null && owner.isFudiciary()) {
                    defaultImage.setImageId("defaultBusiness");
                    defaultImage.setImageBytes(new byte[0]);
                    im = OwnersMandatesAddFragment.this.getResources().openRawResource(R.drawable.ic_whoisthis_1);
                } else {
                    defaultImage.setImageId("defaultPerson");
                    defaultImage.setImageBytes(new byte[0]);
                    im = OwnersMandatesAddFragment.this.getResources().openRawResource(R.raw.ic_person_silhouette_white);
                }

                Bitmap bitmap = BitmapFactory.decodeStream(im);
                BitmapDrawable drawable = new BitmapDrawable(OwnersMandatesAddFragment.this.getResources(), bitmap);
                DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                owner.setImage(defaultImage);
                if (!owner.getStatus().equals("ON_DOCUMENT_NOT_CAPTURE"))
                    owner.setStatus("Invited");

                // Same placement rules as in the success case.
                if (this.position > -1) {
                    owners.remove(this.position);
                    owners.add(this.position, owner);
                } else {
                    if (owners.size() > 1) {
                        int index = 0;
                        for (int i = 1; i < owners.size(); i++) {
                            TypeOfOwnerRoleAndStatus o = owners.get(i);
                            if (o.getUserId() == null && o.getName().equalsIgnoreCase("placeholder")) {
                                index = i;
                                break;
                            }
                        }
                        if (index == 0)
                            owners.add(owner);
                        else
                            owners.add(index, owner);
                    } else
                        owners.add(owner);
                }

                ownerAdapter.notifyDataSetChanged();
                ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                model.saveOwners(owners);

                OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                OwnersMandatesActivity.toolbarSubmit.setText("Update");
            } else {
                // Shows the code and message in a cancelable dialog built on the task's context;
                // the owners list is left unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                builder
                        .setCancelable(true)
                        .setMessage(String.format("[%s] %s", responseData.getErrorCode(), responseData.getErrorCodeMessage()))
                        .setTitle("Invite Error!")
                        .setIcon(R.drawable.ic_question_amber)
                        .setNeutralButton("OK", (dialog, which) -> dialog.dismiss());
                builder.create().show();
            }
        }
    }

    /**
     * Inflates the layout of the fragment and sets up its icons and instructions
     *
     * @param coach              The layout inflater
     * @param container          Specifies container context
     * @param savedInstanceState Specifies instance state
     * @return The inflated view
     */
    @Override
    public View onCreateView(LayoutInflater coach, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be hosted by OwnersMandatesActivity, or this cast throws; the static
        // field is then shared with the listeners and the task.
        parentActivity = (OwnersMandatesActivity) getActivity();
        context = getContext();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // From here on the row tap's EditBusiness check does not match.
        mode = "EDIT_OWNERS";

        // pageData must hold a businessType, or bt.equals throws. PTY_LTD, CC_CLOSED_CORPORATION,
        // SOLE_OWNER, TRUST and PARTNERSHIP are copied to the static field; any other value leaves
        // it at its earlier value.
        BusinessType bt = (BusinessType) pageData.getSerializable("businessType");
        if (bt.equals(BusinessType.PTY_LTD))
            businessType = BusinessType.PTY_LTD;
        else if (bt.equals(BusinessType.CC_CLOSED_CORPORATION))
            businessType = BusinessType.CC_CLOSED_CORPORATION;
        else if (bt.equals(BusinessType.SOLE_OWNER))
            businessType = BusinessType.SOLE_OWNER;
        else if (bt.equals(BusinessType.TRUST))
            businessType = BusinessType.TRUST;
        else if (bt.equals(BusinessType.PARTNERSHIP))
            businessType = BusinessType.PARTNERSHIP;

        // Activity-scoped, so the lists survive this fragment's view being rebuilt.
        model = new ViewModelProvider(parentActivity).get(OwnersSaveModel.class);

        // With the activity as lifecycle owner, these observers replace the fields whenever new
        // lists are posted, for as long as the activity lives.
        model.getOwnersData().observe(parentActivity, p -> OwnersMandatesAddFragment.this.owners = p);
        model.getAuthorisersData().observe(parentActivity, a -> OwnersMandatesAddFragment.this.authorisers = a);

        // Reads the current values right away; the model must already hold both lists, since later
        // code iterates them without null checks.
        this.owners = model.getOwnersData().getValue();
        authorisers = model.getAuthorisersData().getValue();

        if (((BusinessType) pageData.getSerializable("businessType")).equals(BusinessType.PTY_LTD))
            businessType = BusinessType.PTY_LTD;
        else if (((BusinessType) pageData.getSerializable("businessType")).equals(BusinessType.CC_CLOSED_CORPORATION))
            businessType = BusinessType.CC_CLOSED_CORPORATION;
        else if (((BusinessType) pageData.getSerializable("businessType")).equals(BusinessType.SOLE_OWNER))
            businessType = BusinessType.SOLE_OWNER;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Only the value LIGHT picks the light colours; a missing or any other value gives the
        // dark set. colorPlusTint is the same in both.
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
        // attachToRoot is false, so the container adds the view itself once onCreateView returns.
        View view = coach.inflate(R.layout.fragment_ownersmandatesauthorisers, container, false);
        Drawable owners_details_info = ContextCompat.getDrawable(context, R.drawable.ic_question_info);
        Drawable owners_details_auth = ContextCompat.getDrawable(context, R.drawable.ic_arrow_auth);
        Drawable owners_details_delete = ContextCompat.getDrawable(context, R.drawable.ic_rubbish_small);
        Drawable owners_details_delete_trashbin = ContextCompat.getDrawable(context, R.drawable.ic_delete_wc_bin);

        DrawableCompat.wrap(owners_details_info);
        DrawableCompat.wrap(owners_details_auth);
        DrawableCompat.wrap(owners_details_delete);
        DrawableCompat.wrap(owners_details_delete_trashbin);
        DrawableCompat.setTint(owners_details_delete_trashbin, colorToolbarIconTint);
        DrawableCompat.setTint(owners_details_info, colorToolbarIconTint);
        DrawableCompat.setTint(owners_details_auth, subToolbarBackground);
        DrawableCompat.setTint(owners_details_delete, colorToolbarIconTint);

        ownersView = view.findViewById(R.id.owners_and_officials);
        // Clears any child views without requesting a new layout.
        ownersView.removeAllViewsInLayout();

        this.deleteOwner = view.findViewById(R.id.delete_owner);

        // The activity's second function button acts as the delete icon: hidden until a long press
        // selects a row, and clicking it runs clickOnDelete.
        ImageView deleteStaffIcon = parentActivity.findViewById(R.id.function_button_2);
        deleteStaffIcon.setImageDrawable(owners_details_delete_trashbin);

        deleteStaffIcon.setVisibility(View.GONE);
        deleteStaffIcon.setOnClickListener(clickOnDelete);

        Drawable deleteDrawableFab = ContextCompat.getDrawable(context, R.drawable.ic_rubbish_small);
        DrawableCompat.wrap(deleteDrawableFab);
        DrawableCompat.setTint(deleteDrawableFab, colorPlusTint);
        deleteOwner.setImageDrawable(deleteDrawableFab);
        // Starts the delete button out of place, translated 500 pixels right.
        animateFab(this.deleteOwner, false);

        owners_details_info.setBounds(0, 50, 10, 50);

        // Builds the instructions page: fonts from the app's assets, a bullet for what a mandated
        // official can do, then the authoriser text followed by a nested list of the
        // authoriser_items strings, then what owners can do and a closing tip about tap and long
        // tap.
        StringBuilder instructions = new StringBuilder("<html>" +
                "<head><style type=\"text/css\">" +
                "@font-face {" +
                "font-family: Roboto-Regular;" +
                "src: url(\"file:///android_asset/fonts/Roboto-Regular.ttf\")" +
                "}" +
                "@font-face {" +
                "font-family: Roboto-Bold;" +
                "src: url(\"file:///android_asset/fonts/Roboto-Bold.ttf\")" +
                "}" +

                "body {" +
                "font-family: Roboto-Regular;" +
                "font-size: 12px;" +
                "text-align: left; " +
                "color: #404040; " +
                "background-color: transparent; " +
                "opacity: 0.7;" +
                "}" +
                "</style></head>" +
                "<body><ul style=\"list-style: symbols(symbolic '*');padding-left:10px;background-color:transparent;\"><li>")
                .append(getResources().getString(R.string.mandatedofficial_cando))
                .append("</li><li>")
                .append(getResources().getString(R.string.authoriser_cando))
                .append("</li><ul>");

        // Each string in the authoriser_items array becomes one item of the nested list opened
        // above.
        String[] authoriser_list = getResources().getStringArray(R.array.authoriser_items);
        for (String auth : authoriser_list) {
            instructions.append("<li>")
                    .append(auth)
                    .append("</li>");
        }
        instructions.append("</ul><li>")
                .append(getResources().getString(R.string.owners_cando))
                .append("</li></ul><p>Tap to edit, long tap to enable delete functionality</p></body></html>");

        WebView instructionsHTMLHolder = view.findViewById(R.id.webview_instructions);
        instructionsHTMLHolder.setBackgroundColor(ContextCompat.getColor(parentActivity, android.R.color.transparent));
        // Loaded as an HTML string over a transparent background so the page shows over the
        // fragment's own background.
        instructionsHTMLHolder.loadDataWithBaseURL(null, instructions.toString(), "text/html", "utf-8", null);
        instructionsHTMLHolder.postInvalidate();

        return view;
    }

    /**
     * Sets up the owners list, its click handlers and the add button
     *
     * @param view               The view
     * @param savedInstanceState Specifies instance state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager;

        // Vertical and not reversed, so list index 0 is the top row.
        layoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false);

        // Replaces the current thread's StrictMode policy with one that permits every operation,
        // so disk or network work on that thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ownersView.setLayoutManager(layoutManager);
        ownerAdapter = new OwnersAuthorisersAdapter(parentActivity, this.owners, new OwnersAuthorisersAdapter.OnOwnerItemClickListener() {
            // Placeholder rows, whose preferred name starts with who owns, directors of or members
            // of, open the dialog with that entry so it can be filled in. Other rows look up the
            // entry's index as position and open in edit mode, except entries still
            // ON_DOCUMENT_NOT_CAPTURE, which open in add mode so the result replaces the entry at
            // that position. In safe mode a snackbar is shown instead.
            @Override
            public void onItemClicked(TypeOfOwnerRoleAndStatus owner, View obj) {
                Bundle bundle = new Bundle();
                bundle.putInt(PARAM_CONTENT_VIEW, R.layout.layout_add_owner);
                bundle.putSerializable("businessType", OwnersMandatesAddFragment.businessType);

                Log.e("EDIT_OWNER", "Owner isFudiciary? " + owner.isFudiciary());
                String startMode = "addownersmandates_add_owner";

                if (owner.getPreferredName() != null && (owner.getPreferredName().startsWith("who owns ") || owner.getPreferredName().startsWith("directors of") || owner.getPreferredName().startsWith("members of "))) {
                    bundle.putSerializable("owner", owner);
                } else {
                    Log.e("OWNER", "UserId " + owner.getUserId());
                    Log.e(TAG, "Owner name: " + owner.getPreferredName());
                    if (mode.equals("EditBusiness")) {
                        if (getArguments() != null) {
                            bundle.putLong("profileAccount", getArguments().getLong("profileAccount", 0));
                        }
                    }

                    bundle.putSerializable("owner", owner);

                    // Entries are tested in list order and the first hit supplies position: an
                    // entry that is ON_DOCUMENT_NOT_CAPTURE or has a nationality other than South
                    // Africa, then for fiduciaries a name and ID match, else a preferred name or
                    // name match with the same phone number. For example, tapping the second of
                    // two South African owners with distinct names gives position 1. With no hit,
                    // no position is sent.
                    for (int i = 0; i < owners.size(); i++) {
                        TypeOfOwnerRoleAndStatus o = owners.get(i);
                        if (o.getStatus().equalsIgnoreCase("ON_DOCUMENT_NOT_CAPTURE") || (o.getNationality() != null && !o.getNationality().equalsIgnoreCase("South Africa"))) {
                            bundle.putInt("position", i);
                            break;
                        }
                        if (o.isFudiciary()) {
                            if (o.getName().equalsIgnoreCase(owner.getName()) && o.getIdOrPassportNumber().equalsIgnoreCase(owner.getIdOrPassportNumber())) {
                                bundle.putInt("position", i);
                                break;
                            }
                        } else if (((o.getPreferredName() != null && owner.getPreferredName() != null && o.getPreferredName().equalsIgnoreCase(owner.getPreferredName())) || (o.getName() != null && owner.getName() != null && o.getName().equalsIgnoreCase(owner.getName()))) && o.getPhoneNumber().equalsIgnoreCase(owner.getPhoneNumber())) {
                            bundle.putInt("position", i);
                            break;
                        }
                    }

                    Log.d("OWNER", "Owner: " + owner);
                    // Only this assignment changes the action the dialog is shown under; entries
                    // still ON_DOCUMENT_NOT_CAPTURE keep the add action.
                    if (!owner.getStatus().equalsIgnoreCase("ON_DOCUMENT_NOT_CAPTURE")) {
                        startMode = "addownersmandates_edit_owner";
                    }
                }
                Log.w(TAG, "StartMode: " + startMode);
                // In safe mode changes are blocked: a snackbar with the safe-mode text is pinned
                // to the top instead of opening the dialog. The layout-params cast expects the
                // snackbar to sit in a CoordinatorLayout.
                if (((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                    String blurb = getResources().getString(R.string.safemode_blurp);
                    Snackbar snackbar = Snackbar.make(ownersView, blurb, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                    params.gravity = Gravity.TOP;
                    params.setMargins(10, 10, 10, 0);
                    snackbar.getView().setLayoutParams(params);
                    snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));

                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                    textView.setTypeface(font);
                    snackbar.show();
                } else {
                    // thisAccount must have been found in onViewCreated; a null account throws
                    // here.
                    bundle.putLong("profileAccount", thisAccount.getAccountid());
                    AddOwnerStaffFragment addNewOwner = AddOwnerStaffFragment.create(bundle);
                    FragmentManager fm = parentActivity.getSupportFragmentManager();
                    // The listener only logs; the owner list itself changes in addButtonClicked.
                    // The dialog's tag is the same string as the action tested there.
                    fm.setFragmentResultListener(startMode, thisFragment, (requestKey, result) -> Log.d(TAG, "Returning result from fragment on 657"));
                    addNewOwner.show(fm, startMode);
                }

            }

            // Rows named exactly placeholder ignore long presses. Otherwise the device vibrates
            // for 400 ms, at amplitude 255 where supported, all attached rows lose their
            // highlight, and the pressed row is highlighted and tagged with its owner so
            // clickOnDelete can find it, unless it holds the only mandated official. Nothing is
            // selected when the root view's background is not a ColorDrawable.
            @Override
            public void onItemLongClick(TypeOfOwnerRoleAndStatus owner, View obj) {
                if (!owner.getName().equals("placeholder")) {
                    // Android 12 and later reach the vibrator through VibratorManager; Android 8
                    // to 11 use VibrationEffect, and older versions the plain duration call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                        VibratorManager vm = (VibratorManager) getActivity().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                        Vibrator vibrator = vm.getDefaultVibrator();
                        vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(VibrationEffect.createOneShot(400, 255));
                    } else {
                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(400);
                    }

                    // Clear the highlight of all rows
                    for (int i = 0; i < ownersView.getChildCount(); i++) {
                        View child = ownersView.getChildAt(i);
                        child.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                        child.setSelected(false);
                    }
                    ImageView deleteStaffIcon = parentActivity.findViewById(R.id.function_button_2);

                    if (obj.getRootView().getBackground() instanceof ColorDrawable) {
                        if (obj.isSelected()) {
                            obj.setSelected(false);
                            obj.setBackgroundColor(Color.TRANSPARENT);
                            deleteStaffIcon.setVisibility(View.GONE);
                        } else {
                            List<String> nonMoRoles = new ArrayList<>();
                            nonMoRoles.add("Member");
                            nonMoRoles.add("Mandated Official");
                            List<String> moRoles = new ArrayList<>();
                            moRoles.add("Mandated Official");
                            moRoles.add("Director");
                            moRoles.add("Beneficial owner");

                            // A mandated official can be selected only if some entry with a
                            // different phone number is also a mandated official; otherwise a
                            // snackbar explains and the row stays unselected with no tag. Every
                            // other entry's mandated flag must be non-null, since it is unboxed.
                            if (owner.getMandatedOffical() != null && owner.getMandatedOffical()) {
                                boolean notlastMandatedOfficial = false;
                                for (TypeOfOwnerRoleAndStatus o : owners) {
                                    if (!o.getPhoneNumber().equalsIgnoreCase(owner.getPhoneNumber())) {
                                        if (o.getMandatedOffical()) {
                                            notlastMandatedOfficial = true;
                                            Log.e(TAG, "There is another MO");
                                            break;
                                        }
                                    }
                                }
                                if (!notlastMandatedOfficial) {
                                    Snackbar snackbar = Snackbar.make(obj, parentActivity.getResources().getString(R.string.owners_only_mo_cant_delete), Snackbar.LENGTH_LONG);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                                    params.gravity = Gravity.TOP;
                                    params.setMargins(10, 10, 10, 0);
                                    snackbar.getView().setLayoutParams(params);
                                    snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));

                                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                    Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                                    textView.setTypeface(font);
                                    snackbar.show();
                                    obj.setTag(null);
                                } else {
                                    obj.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrangeSemi));
                                    deleteStaffIcon.setVisibility(View.VISIBLE);
                                    obj.setSelected(true);
                                    // The tag is how clickOnDelete gets the owner behind the
                                    // selected row.
                                    obj.setTag(owner);
                                }
                            } else {
                                obj.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryOrangeSemi));
                                deleteStaffIcon.setVisibility(View.VISIBLE);
                                obj.setSelected(true);
                                obj.setTag(owner);
                            }
                        }
                    }
                }
            }
        });

        // Read from the arguments set by create; 0 when absent.
        long accountID = getArguments().getLong("profileAccount", 0);

        // Finds the customer profile account with this id and wraps it with empty image bytes and
        // the logged-in user's id; with no match thisAccount stays null.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount a : ((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
            if (a.getAccountid().equals(accountID)) {
                thisAccount = new ProfileAccount(
                        a,
                        new byte[0],
                        AccountsActivity.loggedInUser.getUserID()
                );
                break;
            }
        }
        ownersView.setAdapter(ownerAdapter);
        // The activity's add button opens the dialog in add mode with no owner and no position, so
        // addButtonClicked treats the result as a new owner and FindImageId inserts it; in safe
        // mode a snackbar is shown instead.
        parentActivity.addImage.setOnClickListener(clicked -> {
            if (((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().isSafeMode()) {
                String blurb = getResources().getString(R.string.safemode_blurp);
                Snackbar snackbar = Snackbar.make(ownersView, blurb, Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                params.gravity = Gravity.TOP;
                params.setMargins(10, 10, 10, 0);
                snackbar.getView().setLayoutParams(params);
                snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));

                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                textView.setTypeface(font);
                snackbar.show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt(PARAM_CONTENT_VIEW, R.layout.layout_add_owner);
                bundle.putSerializable("businessType", OwnersMandatesAddFragment.businessType);
                bundle.putLong("profileAccount", thisAccount.getAccountid());

                AddOwnerStaffFragment newOwner = AddOwnerStaffFragment.create(bundle);
                newOwner.show(parentActivity.getSupportFragmentManager(), "addownersmandates_add_owner");
            }
        });
        // The delete button is the drop target for rows dragged out of the list.
        deleteOwner.setOnDragListener(onFabDragListener);
    }

    /**
     * Resets rotation, then slides the view 500 pixels right over 500 ms when show is false, or
     * back to its laid-out place over 1000 ms when true; the display metrics are only logged.
     */
    private void animateFab(View v, boolean show) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Log.e("ADAPTER", "Screen width: " + width);

        v.setRotation(0f);
        ObjectAnimator animator;
        if (!show) {
            animator = ObjectAnimator.ofFloat(v, "translationX", 500.0f);
            animator.setDuration(500);
            animator.start();
        } else {
            animator = ObjectAnimator.ofFloat(v, "translationX", 0.0f);
            animator.setDuration(1000);
            animator.start();
        }
    }

    /**
     * Plays the owner_delete_fab_big animation when big is true and owner_delete_fab_normal
     * otherwise; drag enter, exit and end use it to grow and shrink the delete button.
     */
    private void animateFabSize(View v, boolean big) {
        Animation fabNormalAnim;
        fabNormalAnim = AnimationUtils.loadAnimation(context, R.anim.owner_delete_fab_normal);
        Animation fabBigAnim = AnimationUtils.loadAnimation(context, R.anim.owner_delete_fab_big);
        if (big) {
            v.startAnimation(fabBigAnim);
        } else {
            v.startAnimation(fabNormalAnim);
        }

    }

    /**
     * Runs when the delete icon is clicked: for each attached selected row it takes the owner from
     * the row's tag and checks the roles that must remain for its business type before asking for
     * confirmation. Confirming removes the first owner with the same preferred name, phone and
     * country code, ignoring case, and the first authoriser with the same country code and phone,
     * then saves both lists. Business types other than PTY_LTD, CC_CLOSED_CORPORATION and
     * SOLE_OWNER have no branch, so nothing is deleted for them.
     */
    private View.OnClickListener clickOnDelete = view -> {
        Log.w(TAG, "Delete tapped!");
        for (int c = 0; c < ownersView.getChildCount(); c++) {
            View child = ownersView.getChildAt(c);
            // The adapter position is used only to name the row's owner in messages and logs.
            int i = ownersView.getChildAdapterPosition(child);
            if (child.isSelected()) {
                TypeOfOwnerRoleAndStatus owner = (TypeOfOwnerRoleAndStatus) child.getTag();
                Log.i(TAG, "Owner businessType " + owner.getBusinessType());
                // The owner's business type is the one stamped when it was added, or whatever the
                // entry already carried.
                if (owner.getBusinessType().equals(BusinessType.PTY_LTD)) {
                    Log.i(TAG, "Validate compulsory roles for Pty");
                    /* What are the compulsory roles:
                    1. Director
                    2. Beneficial owner
                    3. Shareholder*/
                    Map<String, String> allRemainingRoles = new HashMap<>();

                    for (int j = 0; j < owners.size(); j++) {
                        // An entry counts as remaining only if both its preferred name and its
                        // phone number differ from the selected owner's. Its comma-joined roles
                        // are split and collected as keys; for example, others holding
                        // "Director,Shareholder" and "Beneficial owner" cover all three required
                        // roles and the deletion may go ahead.
                        if (!owners.get(j).getPreferredName().equals(owner.getPreferredName()) && !owners.get(j).getPhoneNumber().equals(owner.getPhoneNumber())) {
                            List<String> theseRoles = Arrays.asList(owners.get(j).getRoles().split(","));
                            for (String thisRole : theseRoles)
                                allRemainingRoles.put(thisRole, thisRole);

                        }
                    }

                    // Missing any one of Director, Beneficial owner or Shareholder blocks the
                    // deletion with a snackbar.
                    if (!allRemainingRoles.containsKey("Director") || !allRemainingRoles.containsKey("Beneficial owner") || !allRemainingRoles.containsKey("Shareholder")) {
                        Snackbar snackbar = Snackbar.make(child, String.format(parentActivity.getResources().getString(R.string.owners_only_pty_cant_delete), owners.get(i).getPreferredName()), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        snackbar.getView().setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));

                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                        textView.setTypeface(font);
                        snackbar.show();
                    } else {
                        // Ok to delete them

                        Log.i(TAG, "Ok to delete");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                        builder.setTitle(getResources().getString(R.string.delete_owners_mandates_owner_popup_title))
                                .setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_owner_popup_message), owner.getPreferredName()));

                        final TypeOfOwnerRoleAndStatus thisOwner = owner;

                        builder.setIcon(R.drawable.ic_question_amber)
                                .setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialouge, option) -> {
                                    for (int k = 0; k < owners.size(); k++) {
                                        TypeOfOwnerRoleAndStatus o = owners.get(k);
                                        Log.d(TAG, "Delete owner: " + o.getName() + " " + o.getPhoneNumber());
                                        if (o.getPreferredName().equalsIgnoreCase(thisOwner.getPreferredName()) && o.getPhoneNumber().equalsIgnoreCase(thisOwner.getPhoneNumber()) && o.getPhoneCountryCode().equalsIgnoreCase(thisOwner.getPhoneCountryCode())) {
                                            owners.remove(k);
                                            break;
                                        }
                                    }
                                    for (int k = 0; k < authorisers.size(); k++) {
                                        TypeOfAuthoriser auth = authorisers.get(k);

                                        if (auth.getPhoneCountryCode().equals(thisOwner.getPhoneCountryCode()) && auth.getPhoneNumber().equals(thisOwner.getPhoneNumber())) {
                                            authorisers.remove(k);
                                            break;
                                        }
                                    }
                                    ownerAdapter.notifyDataSetChanged();
                                    model.saveAuthorisers(authorisers);
                                    model.saveOwners(owners);

                                    OwnersMandatesActivity.toolbarSubmit.setText("Update");
                                    OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                                    dialouge.dismiss();
                                })
                                .setNegativeButton("Cancel", (dialouge, option) -> dialouge.dismiss())
                                .create().show();
                        // Hides the delete icon as soon as the dialog is shown, whether the user
                        // confirms or cancels.
                        view.setVisibility(View.GONE);
                    }
                } else if (owner.getBusinessType().equals(BusinessType.CC_CLOSED_CORPORATION)) {
                    /* What are the compulsory roles:
                    1. Member*/
                    Map<String, String> allRemainingRoles = new HashMap<>();

                    for (int j = 0; j < owners.size(); j++) {
                        // For a close corporation, entries still ON_DOCUMENT_NOT_CAPTURE do not
                        // count towards the remaining Member role.
                        if (!owners.get(j).getStatus().equalsIgnoreCase("ON_DOCUMENT_NOT_CAPTURE") && !owners.get(j).getPreferredName().equals(owner.getPreferredName()) && !owners.get(j).getPhoneNumber().equals(owner.getPhoneNumber())) {
                            List<String> theseRoles = Arrays.asList(owners.get(j).getRoles().split(","));
                            for (String thisRole : theseRoles)
                                allRemainingRoles.put(thisRole, thisRole);

                        }
                    }

                    if (!allRemainingRoles.containsKey("Member")) {
                        // The string resource takes the preferred name twice.
                        Snackbar snackbar = Snackbar.make(child, String.format(parentActivity.getResources().getString(R.string.owners_only_member_cant_delete), owners.get(i).getPreferredName(), owners.get(i).getPreferredName()), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        snackbar.getView().setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));

                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                        textView.setTypeface(font);
                        snackbar.show();
                    } else {
                        // Ok to delete them

                        Log.i(TAG, "Ok to delete");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                        builder.setTitle(getResources().getString(R.string.delete_owners_mandates_owner_popup_title))
                                .setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_owner_popup_message), owner.getPreferredName()));

                        final TypeOfOwnerRoleAndStatus thisOwner = owner;

                        builder.setIcon(R.drawable.ic_question_amber)
                                .setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialouge, option) -> {
                                    for (int k = 0; k < owners.size(); k++) {
                                        TypeOfOwnerRoleAndStatus o = owners.get(k);
                                        Log.w(TAG, "O to delete: " + o.getName() + " " + o.getPhoneNumber() + " " + o.getPhoneCountryCode());
                                        Log.w(TAG, "Owner to delete: " + thisOwner.getName() + " " + thisOwner.getPhoneNumber() + " " + thisOwner.getPhoneCountryCode());
                                        if (o.getPreferredName().equalsIgnoreCase(thisOwner.getPreferredName()) && o.getPhoneNumber().equalsIgnoreCase(thisOwner.getPhoneNumber()) && o.getPhoneCountryCode().equalsIgnoreCase(thisOwner.getPhoneCountryCode())) {
                                            Log.i(TAG, "Owner should be removed! " + thisOwner.getName());
                                            owners.remove(k);
                                            break;
                                        }
                                    }
                                    for (int k = 0; k < authorisers.size(); k++) {
                                        TypeOfAuthoriser auth = authorisers.get(k);

                                        if (auth.getPhoneCountryCode().equals(thisOwner.getPhoneCountryCode()) && auth.getPhoneNumber().equals(thisOwner.getPhoneNumber())) {
                                            authorisers.remove(k);
                                            break;
                                        }
                                    }
                                    ownerAdapter.notifyDataSetChanged();
                                    model.saveAuthorisers(authorisers);
                                    model.saveOwners(owners);

                                    OwnersMandatesActivity.toolbarSubmit.setText("Update");
                                    OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                                    dialouge.dismiss();
                                })
                                .setNegativeButton("Cancel", (dialouge, option) -> dialouge.dismiss())
                                .create().show();
                        view.setVisibility(View.GONE);
                    }
                } else if (owner.getBusinessType().equals(BusinessType.SOLE_OWNER)) {
                    /* What are the compulsory roles:
                    1. Mandated Official*/
                    Map<String, String> allRemainingRoles = new HashMap<>();

                    // For a sole owner the roles collected are the selected owner's own, despite
                    // the map's name; an owner holding Mandated Official cannot be deleted, and
                    // any other can.
                    for (int j = 0; j < owners.size(); j++) {
                        // Collect the roles of the selected owner
                        if (owners.get(j).getPreferredName().equals(owner.getPreferredName()) && owners.get(j).getPhoneNumber().equals(owner.getPhoneNumber())) {
                            List<String> theseRoles = Arrays.asList(owners.get(j).getRoles().split(","));
                            for (String thisRole : theseRoles) {
                                Log.w(TAG + "-918", thisRole);
                                allRemainingRoles.put(thisRole, thisRole);
                            }

                        }
                    }

                    if (allRemainingRoles.containsKey("Mandated Official")) {
                        Snackbar snackbar = Snackbar.make(child, String.format(parentActivity.getResources().getString(R.string.owners_only_mo_on_soleprop), owners.get(i).getPreferredName()), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
                        params.gravity = Gravity.TOP;
                        params.setMargins(10, 10, 10, 0);
                        snackbar.getView().setLayoutParams(params);
                        snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));

                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");
                        textView.setTypeface(font);
                        snackbar.show();
                    } else {
                        // Ok to delete them

                        Log.i(TAG, "Ok to delete");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                        builder.setTitle(getResources().getString(R.string.delete_owners_mandates_owner_popup_title))
                                .setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_owner_popup_message), owner.getPreferredName()));

                        final TypeOfOwnerRoleAndStatus thisOwner = owner;

                        builder.setIcon(R.drawable.ic_question_amber)
                                .setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialouge, option) -> {
                                    for (int k = 0; k < owners.size(); k++) {
                                        TypeOfOwnerRoleAndStatus o = owners.get(k);
                                        if (o.getPreferredName().equalsIgnoreCase(thisOwner.getPreferredName()) && o.getPhoneNumber().equalsIgnoreCase(thisOwner.getPhoneNumber()) && o.getPhoneCountryCode().equalsIgnoreCase(thisOwner.getPhoneCountryCode())) {
                                            owners.remove(k);
                                            break;
                                        }
                                    }
                                    for (int k = 0; k < authorisers.size(); k++) {
                                        TypeOfAuthoriser auth = authorisers.get(k);

                                        if (auth.getPhoneCountryCode().equals(thisOwner.getPhoneCountryCode()) && auth.getPhoneNumber().equals(thisOwner.getPhoneNumber())) {
                                            authorisers.remove(k);
                                            break;
                                        }
                                    }
                                    ownerAdapter.notifyDataSetChanged();
                                    model.saveAuthorisers(authorisers);
                                    model.saveOwners(owners);

                                    OwnersMandatesActivity.toolbarSubmit.setText("Update");
                                    OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                                    dialouge.dismiss();
                                })
                                .setNegativeButton("Cancel", (dialouge, option) -> dialouge.dismiss())
                                .create().show();
                        view.setVisibility(View.GONE);
                    }
                }
                Log.w(TAG, "" + owner.getBusinessType());
                Log.w(TAG, "Found the owner to delete " + owners.get(i).getPreferredName());
            }
        }
    };

    /**
     * Handles drags over the delete button. The drag's local state must be the dragged row view,
     * whose tag is cast to TypeOfAuthoriser; any other tag type throws ClassCastException.
     * Entering and leaving grow and shrink the button, a drop asks to delete the matching owner
     * and authoriser, and the end of the drag shrinks the button and slides it away.
     */
    private View.OnDragListener onFabDragListener = (v, event) -> {
        final int action = event.getAction();
        View dropped = (View) event.getLocalState();

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                Log.e(TAG, "Drag started");

                // Determine if dragging is an authoriser or owner
                if (dropped.getTag() != null) {
                    TypeOfAuthoriser authoriser = (TypeOfAuthoriser) dropped.getTag();
                    TypeOfOwnerRoleAndStatus owner = new TypeOfOwnerRoleAndStatus();
                    owner.setBusinessType(authoriser.getBusinessType());
                    owner.setName(authoriser.getName());
                    owner.setPreferredName(authoriser.getPreferredName());
                    try {
                        // A non-numeric authoriser position is logged and the owner's position
                        // left unset.
                        owner.setPosition(Integer.parseInt(authoriser.getPosition()));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Authoriser position is not numeric: " + authoriser.getPosition());
                    }
                    owner.setPhoneCountryCode(authoriser.getPhoneCountryCode());
                    owner.setPhoneNumber(authoriser.getPhoneNumber());
                    owner.setMandatedOffical(authoriser.isMandatedOfficial());
                    Log.e(TAG, String.format("Init authoriser %s", owner.getPreferredName()));
                    // Returning true asks for the rest of this drag's events; untagged views and
                    // placeholder entries fall through to return false.
                    if (!owner.getName().equals("placeholder"))
                        return (true);
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.e(TAG, "Drag entered");
                animateFabSize(deleteOwner, true);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                Log.e(TAG, "Drag exit");
                animateFabSize(deleteOwner, false);
                break;
            case DragEvent.ACTION_DROP:
                Log.e(TAG, "Dropped!");
                // Builds a lookup key from the authoriser's business type, preferred name, phone
                // and mandated flag; the matching below uses these fields, not object identity.
                if (dropped.getTag() != null) {
                    TypeOfAuthoriser authoriser = (TypeOfAuthoriser) dropped.getTag();
                    TypeOfOwnerRoleAndStatus owner = new TypeOfOwnerRoleAndStatus();
                    owner.setBusinessType(authoriser.getBusinessType());
                    owner.setPreferredName(authoriser.getPreferredName());
                    owner.setPhoneCountryCode(authoriser.getPhoneCountryCode());
                    owner.setPhoneNumber(authoriser.getPhoneNumber());
                    owner.setMandatedOffical(authoriser.isMandatedOfficial());
                    Log.e(TAG, String.format("Init authoriser %s", owner.getPreferredName()));

                    // True when another mandated official remains
                    boolean soleMandatedRole = false;
                    if (owner.getMandatedOffical() != null && owner.getMandatedOffical())
                        for (TypeOfOwnerRoleAndStatus o : owners) {
                            // Another entry counts only if both its preferred name and its phone
                            // differ from the dragged one's; its mandated flag must be non-null,
                            // since it is unboxed.
                            if (!o.getPreferredName().equalsIgnoreCase(owner.getPreferredName()) && !o.getPhoneNumber().equalsIgnoreCase(owner.getPhoneNumber())) {
                                if (o.getMandatedOffical()) {
                                    soleMandatedRole = true;
                                    Log.e(TAG, "There is another MO");
                                    break;
                                }
                            }
                        }

                    // Deletion is offered when another mandated official remains or the dragged
                    // entry is not one; otherwise a dialog refuses.
                    if (soleMandatedRole || owner.getMandatedOffical() == null || !owner.getMandatedOffical()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                        builder.setTitle(getResources().getString(R.string.delete_owners_mandates_owner_popup_title))
                                .setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_owner_popup_message), owner.getPreferredName()));
                        // When the owner is also an authoriser, the message names the authoriser
                        // level by the upper-cased first character of its position, e.g. position
                        // "b" shows "B"; the position must be non-empty.
                        for (TypeOfAuthoriser auth : authorisers) {
                            if (auth.getPhoneCountryCode().equals(owner.getPhoneCountryCode()) && auth.getPhoneNumber().equals(owner.getPhoneNumber())) {
                                Log.e(TAG, "Authoriser position? " + auth.getPosition());
                                builder.setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_ownerandauthoriser_popup_message), owner.getPreferredName(), owner.getPreferredName(), String.valueOf(auth.getPosition().charAt(0)).toUpperCase(Locale.ROOT)));
                                break;
                            }
                        }
                        final TypeOfOwnerRoleAndStatus thisOwner = owner;

                        builder.setIcon(R.drawable.ic_question_amber)
                                .setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialouge, option) -> {
                                    // Removes the first owner matching preferred name, phone and
                                    // country code ignoring case, then the first authoriser with
                                    // the same country code and phone, and saves both lists.
                                    for (int k = 0; k < owners.size(); k++) {
                                        TypeOfOwnerRoleAndStatus o = owners.get(k);
                                        if (o.getPreferredName().equalsIgnoreCase(thisOwner.getPreferredName()) && o.getPhoneNumber().equalsIgnoreCase(thisOwner.getPhoneNumber()) && o.getPhoneCountryCode().equalsIgnoreCase(thisOwner.getPhoneCountryCode())) {
                                            owners.remove(k);
                                            break;
                                        }
                                    }
                                    for (int k = 0; k < authorisers.size(); k++) {
                                        TypeOfAuthoriser auth = authorisers.get(k);

                                        if (auth.getPhoneCountryCode().equals(thisOwner.getPhoneCountryCode()) && auth.getPhoneNumber().equals(thisOwner.getPhoneNumber())) {
                                            authorisers.remove(k);
                                            break;
                                        }
                                    }
                                    ownerAdapter.notifyDataSetChanged();
                                    model.saveAuthorisers(authorisers);
                                    model.saveOwners(owners);

                                    OwnersMandatesActivity.toolbarSubmit.setText("Update");
                                    OwnersMandatesActivity.toolbarSubmit.setVisibility(View.VISIBLE);
                                    dialouge.dismiss();
                                })
                                .setNegativeButton("Cancel", (dialouge, option) -> dialouge.dismiss())
                                .create().show();
                    } else {
                        // Built with an orange-tinted warning icon and can only be closed with OK;
                        // nothing is removed.
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                        Drawable icon = ContextCompat.getDrawable(parentActivity, R.drawable.ic_exclamation_amber);
                        int colorPrimaryOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
                        DrawableCompat.wrap(icon);
                        DrawableCompat.setTint(icon, colorPrimaryOrange);
                        dlgAlert.setCancelable(false)
                                .setIcon(icon)
                                .setMessage(String.format("Cannot delete the only mandated official. Please make sure a different mandated official exist before deleting!", authoriser.getPreferredName()))
                                .setTitle("Mandated official")
                                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                        ;
                        dlgAlert.create().show();
                    }
                }
                break;
            // Runs after any drag, dropped or not, so the button always shrinks and slides away.
            case DragEvent.ACTION_DRAG_ENDED:
                Log.e(TAG, "Drag ended");
                animateFabSize(deleteOwner, false);
                animateFab(deleteOwner, false);
                break;
            default:
                break;
        }
        // Every case other than an accepted drag start returns false, including a drop.
        return false;
    };
}
