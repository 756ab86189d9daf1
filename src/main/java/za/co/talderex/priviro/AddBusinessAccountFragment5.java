/*
 * Edits the people attached to a business account: owners shown in a horizontal RecyclerView, at
 * most two support staff rows, and nine authoriser tiles whose letter gives the level, where each
 * level shares one amount typed into an EditText. People reach the tiles by drag and drop from the
 * owners list or a staff row, leave through delete buttons that act as drop targets, and enter the
 * lists through addButtonClicked, onActivityResult and the phone lookup in FindImageId. After
 * every change the changed list is put back into request and passed to model.select, then stored
 * through AddNewBusinessDataSource under serial, or in edit mode handed to
 * OwnersMandatesStaffActivity with its submit label set to Update. onCreate must run first, since
 * it sets parentActivity, model and pageData, and the listeners built in the constructor only work
 * after onViewCreated has found the tile views.
 */
package za.co.talderex.priviro;

import static za.co.talderex.priviro.AddCheckAccountFragment3Business.parseLevelAmount;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.HttpsURLConnection;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus;
import za.co.talderex.priviro.types.TypeOfAuthoriser;
import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpRequest;
import za.co.torbeto.phoenix.common.external.pojo.applicationhelp.ApplicationHelpResponse;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.authorise.dto.Authoriser;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * This fragment edits owners, support staff and up to nine authoriser tiles in three levels, a, b
 * and c, with three tiles each. A tile's view tag holds its TypeOfAuthoriser, and a null tag means
 * the tile is empty. Each change is written into request, published through model, and then saved
 * or handed to the activity. Several fields are static, so every instance shares them.
 *
 * Step of the add-business flow that lists owners and support staff. It takes results from the add
 * and edit screens through addButtonClicked. The request, adapter, host activity, mode and
 * business type are static fields, so every instance shares them.
 *
 * Fifth page of the business account flow, hosted by either AddBusinessAccountActivity (add mode)
 * or OwnersMandatesStaffActivity (edit mode). Most state is static, so every instance shares it
 * and the last writer wins.
 *
 * Owners, authorisers and support staff page of the add-business flow, also used when editing a
 * business. Owners are a horizontal list. Authorisers sit in three levels, A to C, with three
 * slots each, and each level has one amount. There are up to two support staff. The request, mode,
 * hosting activity and this fragment are static, so every instance shares them. When mode is
 * "EditBusiness", changes go to the edit activity. Otherwise they are saved to the local data
 * source under serial.
 *
 * Step of the business-account flow holding the owners list and a 3x3 authoriser grid with slots
 * a1 to c3. Results from TaskRunner arrive in onComplete, which ignores them.
 *
 * Fragment showing the business owners list and up to two support staff slots. The static fields
 * are shared by every instance, so a second instance overwrites the business type, mode, host
 * activity, adapter and request used by the first.
 */
// Screen for setting up the owners, authorisation levels and support staff of a business account.
public class AddBusinessAccountFragment5 extends Fragment implements AddOwnerInterface, TaskRunner.Callback<Object>
{
    /**
     * Tag for part of the logging; many other log lines use literal tags such as
     * ADDBUSINESS_FRAGMENT5, OWNER and ADDOWNER instead.
     */
    private final String TAG =AddBusinessAccountFragment5.class.getSimpleName();
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Same text as the canonical class name of TypeOfOwnerRoleAndStatus; FindImageId compares
     * getCanonicalName() against an identical literal to decide that a lookup belongs to an owner.
     */
    private static final String CONST_OWNERROLESTATUS ="za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus";
    /**
     * Same text as the canonical class name of TypeOfAccountStaffAndStatus, the kind of object
     * FindImageId treats as a support staff lookup.
     */
    private static final String CONST_ACCSTAFFSTATUS ="za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus";
    /**
     * Regular expression character class that matches a single capital R or a single whitespace
     * character, so each R and each space in text such as "R 1 500" is a separate match.
     */
    private static final String CONST_CURRENCY_FIX =  "[R\\s]";



    /**
     * Bearer token copied from the "accessToken" argument in onCreateView and replaced whenever
     * RefreshTokenBroadcast receives the refresh action; the HTTP calls in this class read
     * AccountsActivity.accessToken instead.
     */
    private static String accessToken;
    /**
     * Business type of the account being built or edited, set in onCreateView from the
     * "businessType" argument. It picks the hint text over the owners list and the placeholder
     * rules, and SOLE_OWNER makes new owners go to the end of the list instead of in front of a
     * placeholder entry.
     */
    private static BusinessType businessType;

    /**
     * Argument bundle, set by create and again from getArguments in onCreate; it supplies serial,
     * accessToken, businessType, profileAccount and legalEntityAndFees.
     */
    private static Bundle pageData;
    /**
     * Host activity, set in onCreate by casting getActivity to OwnersMandatesStaffActivity or
     * AddBusinessAccountActivity. Dialogs, the view model, the draft data source, image loading
     * and resource lookups all go through it.
     */
    private static AppCompatActivity parentActivity;
    /**
     * Package-visible and static, and starts as null.
     *
     * Shared by all instances. Every change writes into this request before it is published and
     * saved.
     */
    static ZeroAddBusinessRequest request=null;
    /**
     * Instance most recently built by create. It is the target fragment of the add owner form, the
     * owner of the fragment result listeners, the TaskRunner callback for help requests, and the
     * holder of the name view whose window token hides the keyboard after a refused drop.
     */
    private static AddBusinessAccountFragment5 thisFragment;
    /**
     * Theme colours filled in onCreateView: the stored "theme" value LIGHT picks the light set,
     * and any other value, including the default DARK, picks the dark set. colorPlusTint gets the
     * same half white in both.
     */
    private static int toolbarBackground;
    private static int subToolbarBackground;
    private static int colorToolbarIconTint;
    private static int colorPlusTint;
    private static int colorDropDownArrowTint;
    private static int formIconColorTint;
    /**
     * The host activity as a Context, set in onCreate; used for resources, dialogs, display
     * metrics, animations and the private image folder.
     */
    private Context context;

    /**
     * Adapter over the owners list, created in onViewCreated after placeholders are added. Every
     * add, remove or replace on owners is followed by notifyDataSetChanged so the RecyclerView
     * shows the change.
     */
    private static OwnersMandatesAdapter ownerAdapter;

    /**
     * Horizontal owners list. Its view tag doubles as a busy flag: onItemClicked sets it to true
     * and clears it 1500 ms later, so further taps in that window open nothing.
     */
    private RecyclerView ownersView;
    private Vibrator vibrator;
    private TextView addOwnerHint;
    private ImageButton addOwn;
    private ClipboardManager clipboard;
    /**
     * Key of the draft record read and written through AddNewBusinessDataSource in add mode;
     * copied from the "serial" argument in onCreate and empty until then.
     */
    private String serial="";
    /**
     * One amount field per authoriser level. Their text becomes the authAmount of every authoriser
     * placed in that level, both when a person is dropped onto a tile and whenever the text
     * changes.
     */
    private EditText levelAAmount, levelBAmount,levelCAmount;
    /**
     * deleteOwner receives owners dropped from the list; each level delete button receives
     * authorisers dragged from a tile. All four start slid 500 px to the right, and long presses
     * slide the right one back in.
     */
    private CustomFAB deleteOwner, deleteLevelA,deleteLevelB,deleteLevelC;
    /**
     * The nine authoriser tiles found by the ids a_one to c_three, plus the grey bars support_1
     * and support_2, which are only visible while their staff slot is filled.
     */
    private LinearLayout auth_a1,auth_a2,auth_a3,auth_b1,
            auth_b2,auth_b3,auth_c1,auth_c2,auth_c3,support_1,support_2;
    /**
     * Image view inside each tile, found by R.id.tile_image, plus sup1 and sup2, the two staff
     * images. An empty staff slot shows a plus icon at 0.3 scale; a filled one shows the person at
     * full scale and alpha 0.6.
     */
    private TileImageView auth_img_a1,auth_img_a2,auth_img_a3,
            auth_img_b1,auth_img_b2,auth_img_b3,
            auth_img_c1,auth_img_c2,auth_img_c3,sup1,sup2;
    /**
     * Name text inside each tile, found by R.id.tile_title, and the name, phone and role text of
     * the two staff rows. supportPhone1 and supportPhone2 also carry the staff member's country
     * code as their view tag.
     */
    private TextView a1_authoriser_name,a2_authoriser_name,a3_authoriser_name,
            b1_authoriser_name,b2_authoriser_name,b3_authoriser_name,
            c1_authoriser_name,c2_authoriser_name,c3_authoriser_name,
            supportTitle1,supportPhone1, supportRole1, supportTitle2,supportPhone2, supportRole2;
    /**
     * Staff rows. Each holds its TypeOfAccountStaffAndStatus as view tag, and a non-null tag makes
     * a tap on the slot image open the edit form instead of the add form and lets the row start a
     * drag.
     */
    private RelativeLayout supportStaff1, supportStaff2;
    /**
     * Long-click handlers built in the constructor. Both start drags whose local state is the
     * pressed view, and the drag listeners tell the source apart by that view's id.
     */
    private View.OnLongClickListener supportStaffLongClick, authoriserLongClick;
    /**
     * Drop handlers built in the constructor: onDragListener goes on all nine tiles,
     * onFabDragListener on deleteOwner, and onAuthoriserFabDragListener on the three level delete
     * buttons.
     */
    private View.OnDragListener onDragListener, onFabDragListener, onAuthoriserFabDragListener;
    private View.OnClickListener clickOnAddOwner;
    /**
     * "EditBusiness" switches saving from the local data source to the activity's model.
     *
     * Starts as "AddBusiness". Only an OwnersMandatesStaffActivity host switches it to
     * "EditBusiness", and onCreateView sets it again on every view creation.
     *
     * Static, so the mode outlives this fragment instance and is shared by every instance. Any
     * value other than "EditBusiness" counts as add mode in onResume.
     *
     * Any value other than "EditBusiness" saves lookup results to the local
     * AddNewBusinessDataSource; "EditBusiness" hands them to OwnersMandatesStaffActivity instead.
     */
    private static String mode = "AddBusiness";
    /**
     * Default shared preferences, set in onCreateView; read for "theme" and for "MAIN_URL", the
     * base service address from which the lookup and help URLs are derived.
     */
    private SharedPreferences sharedPreferences;

    private SwipeRefreshLayout refreshLayout;



    /**
     * Delete icons of the two staff rows. Each asks for confirmation and then clears its slot,
     * both staff lists and any authoriser tile with the same phone number.
     */
    private ImageView deleteSupport1, deleteSupport2;


    /**
     * Owners shown by ownerAdapter. onViewCreated replaces it with request's own list when request
     * already has owners, so in that case edits here change request's list directly.
     */
    private List<TypeOfOwnerRoleAndStatus> owners = new ArrayList<>();
    /**
     * Loaded from the "legalEntityAndFees" argument in onCreateView for an add host and again in
     * onViewCreated for either host.
     */
    private List<LegalEntityAndFees> legalEntityAndFeesList;

    /**
     * Staff currently in the two slots. onViewCreated rebuilds it from request, and FindImageId
     * replaces an entry with the same name and phone before handing this list to request.
     */
    private List<TypeOfAccountStaffAndStatus> supportStaff = new ArrayList<>();

    /**
     * Authoriser copy of the staff member being dragged, needed because a staff row's tag is a
     * TypeOfAccountStaffAndStatus while tiles need a TypeOfAuthoriser. It is non-null only during
     * a staff drag: onDragListener clears it when the drag ends, and onFabDragListener refuses any
     * drag while it is set.
     */
    private TypeOfAuthoriser draggedStaff;

    /**
     * Authorisers placed on tiles. onViewCreated sets it to request's list, or to a new list that
     * it also gives to request, so both names point to one list. Position codes such as "b2" tie
     * each entry to a tile.
     */
    private List<TypeOfAuthoriser> authorisers;


    /**
     * View model scoped to parentActivity, so every fragment hosted by that activity shares one
     * request through it; select publishes a changed request to its observers.
     */
    private SharedAddBusinessViewModel model;



    /**
     * Receiver for access token refreshes
     */
    private RefreshTokenBroadcast tokenRefresher = new RefreshTokenBroadcast();
    /**
     * Replaces the static accessToken with the broadcast's "accessToken" extra when the action
     * equals the refresh token action, ignoring case. getAction() is dereferenced directly, so the
     * intent must carry an action.
     */
    private class RefreshTokenBroadcast extends BroadcastReceiver
    {
           @Override
      public void onReceive(Context context, Intent intent)
      {
          // This code will execute when the broadcast is received
          if(intent.getAction().equalsIgnoreCase("za.co.talderex.refreshtoken"))
          {
              accessToken = intent.getStringExtra("accessToken");
          }
      }

    }



    /**
     * Stops repeated help requests from the owners header only: it is set true when that request
     * starts and set false only when a help dialog's OK button is pressed. The other two headers
     * never check it.
     */
    private boolean isHelpActive = false;

    /**
     * Builds every listener used by the tiles, staff rows and buttons. Their bodies read view
     * fields such as auth_a1 and vibrator only when they run, so nothing may trigger them before
     * onAttach and onViewCreated have set those fields.
     */
    public AddBusinessAccountFragment5() {
        // Start dragging a supporting staff member
        supportStaffLongClick = view -> {
            // VibrationEffect needs API 26; older devices get the pattern form, meaning no delay,
            // 50 ms on, and -1 to play it once without repeating.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50L, 10));
            } else {
                vibrator.vibrate(new long[]{0L, 50L}, -1);
            }
            // The staff tile is the great-grandparent of the long-pressed image
            View staffTile;
            // The two support images map to their staff tile; a long-pressed row is the staff tile.
            if (view.getId() == R.id.tile_support_image_1 || view.getId() == R.id.tile_support_image_2) {
                staffTile = (View) view.getParent().getParent().getParent();
            } else {
                staffTile = view;
            }
            // The shadow shows the whole staff row. The ClipData text is empty, so a staff drop
            // passes the tile test that refuses clip text containing "1".
            FullsizeShadowBuilder shadowBuilder = new FullsizeShadowBuilder(staffTile);
            ClipData data = ClipData.newPlainText("", "");
            TypeOfAccountStaffAndStatus staff = (TypeOfAccountStaffAndStatus) staffTile.getTag();
            draggedStaff = new TypeOfAuthoriser();
            // Staff have no separate preferred name, so the name fills both name and
            // preferredName; the tiles' duplicate check and owner matching compare preferredName.
            draggedStaff.setBusinessType(staff.getBusinessType());
            draggedStaff.setName(staff.getName());
            draggedStaff.setPreferredName(staff.getName());
            draggedStaff.setPhoneCountryCode(staff.getPhoneCountryCode());
            draggedStaff.setPhoneNumber(staff.getPhoneNumber());
            draggedStaff.setImage(staff.getImage());
            // The staff row is the drag's local state; onDragListener recognises a support row by
            // its id and then takes the person from draggedStaff instead of the row's tag.
            staffTile.startDragAndDrop(data, shadowBuilder, staffTile, 0);
            Log.d(TAG, "Staff Name: " + draggedStaff.getName());
            Log.d(TAG, "Staff pName: " + draggedStaff.getPreferredName());
            // Returning false leaves the long click unconsumed.
            return false;
        };

        // Start dragging an authoriser tile and show the delete button of its level
        authoriserLongClick = view -> {
            // Only the delete button of the pressed tile's level slides in; an id outside the nine
            // tiles shows none.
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
            // A second short pulse follows the 150 ms vibration on every API level.
            vibrator.vibrate(new long[]{0L, 50L}, -1);
            // The tile is both the shadow source and the local state: onAuthoriserFabDragListener
            // derives the level letter from its id, and onDragListener treats a drop of it onto
            // another empty tile as a move.
            view.startDragAndDrop(ClipData.newPlainText("", ""), shadowBuilder, view, 0);
            return false;
        };

        // Drop target for the authoriser tiles
        onDragListener = (view, event) -> {
            int action = event.getAction();
            // The local state is whatever view the drag began from: an owner list item tagged in
            // onItemLongClick, a staff row or image, or an authoriser tile.
            View localState = (View) event.getLocalState();
            TypeOfAuthoriser tag;
            // A drag started from a support row carries that row's id, so the local state is
            // swapped for the row's great-grandparent and the person comes from draggedStaff.
            // Every other source must hold a TypeOfAuthoriser tag.
            if (localState.getId() == R.id.support1 || localState.getId() == R.id.support2) {
                localState = (View) localState.getParent().getParent().getParent();
                tag = draggedStaff;
            } else {
                Log.e(TAG, "Dragged view? " + (localState.getTag() == null));
                tag = (TypeOfAuthoriser) localState.getTag();
            }
            ClipData clipData = event.getClipData();
            parentActivity.getContentResolver();
            // DragEvent supplies ClipData only with ACTION_DROP, so clipData is null for every
            // other action and this log runs on drops alone.
            if (clipData != null) {
                Log.e("CLIPDATA", clipData.getItemAt(0).toString());
            }

            switch (action) {
                // Returning true for every drag makes each tile receive ENTERED, EXITED, DROP and
                // ENDED for it; returning false would leave the tile out of the rest of that drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;

                case DragEvent.ACTION_DROP: {
                    int id = view.getId();
                    // Accepts only an empty tile and clip text without "1". An owner drag's text
                    // is two digits, foreigner first and fiduciary second, so a local natural
                    // person gives "00" and passes, while "10" or "01" falls through to the
                    // invalid role message. Staff and tile drags carry empty text and always pass.
                    if (view.getTag() == null && clipData.getItemAt(0) != null
                            && !clipData.getItemAt(0).getText().toString().contains("1")) {
                        if (authorisers == null) {
                            authorisers = new ArrayList<>();
                        }
                        // An authoriser already in the list is found by preferred name, country
                        // code and phone, ignoring case. A tile being moved is always found, since
                        // its authoriser is in the list, so a move skips the new-authoriser branch
                        // and reaches the move branch further down.
                        boolean alreadyAuthoriser = false;
                        for (TypeOfAuthoriser authoriser : authorisers) {
                            if (authoriser.getPreferredName().equalsIgnoreCase(tag.getPreferredName())
                                    && authoriser.getPhoneCountryCode().equalsIgnoreCase(tag.getPhoneCountryCode())
                                    && authoriser.getPhoneNumber().equalsIgnoreCase(tag.getPhoneNumber())) {
                                alreadyAuthoriser = true;
                                break;
                            }
                        }
                        // A level's amount field goes through parseLevelAmount and then
                        // BigDecimal.valueOf, so "2500" becomes 2500.0 and "12.5" stays 12.5.

                        // New authoriser dropped on an empty tile
                        if (!alreadyAuthoriser && !tag.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                            // Each tile stamps its position code, a "position:" parameter that
                            // onViewCreated later cuts at the colon to rebuild the tiles, and the
                            // amount of its level's field. Setting the tag marks the tile filled;
                            // the picture was already drawn by the ACTION_DRAG_ENTERED preview.
                            switch (id) {
                                case R.id.a_one:
                                    tag.setPosition("a1");
                                    tag.setParameters("position:a1");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                                    auth_a1.setTag(tag);
                                    auth_img_a1.postInvalidate();
                                    auth_a1.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.a_two:
                                    tag.setPosition("a2");
                                    tag.setParameters("position:a2");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                                    auth_a2.setTag(tag);
                                    auth_img_a2.postInvalidate();
                                    auth_a2.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.a_three:
                                    tag.setPosition("a3");
                                    tag.setParameters("position:a3");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                                    auth_a3.setTag(tag);
                                    auth_img_a3.postInvalidate();
                                    auth_a3.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.b_one:
                                    tag.setPosition("b1");
                                    tag.setParameters("position:b1");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                                    auth_b1.setTag(tag);
                                    auth_img_b1.postInvalidate();
                                    auth_b1.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.b_two:
                                    tag.setPosition("b2");
                                    tag.setParameters("position:b2");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                                    auth_b2.setTag(tag);
                                    auth_img_b2.postInvalidate();
                                    auth_b2.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.b_three:
                                    tag.setPosition("b3");
                                    tag.setParameters("position:b3");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                                    auth_b3.setTag(tag);
                                    auth_img_b3.postInvalidate();
                                    auth_b3.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.c_one:
                                    tag.setPosition("c1");
                                    tag.setParameters("position:c1");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                                    auth_c1.setTag(tag);
                                    auth_img_c1.postInvalidate();
                                    auth_c1.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.c_two:
                                    tag.setPosition("c2");
                                    tag.setParameters("position:c2");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                                    auth_c2.setTag(tag);
                                    auth_img_c2.postInvalidate();
                                    auth_c2.setOnLongClickListener(authoriserLongClick);
                                    break;
                                case R.id.c_three:
                                    tag.setPosition("c3");
                                    tag.setParameters("position:c3");
                                    tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                                    auth_c3.setTag(tag);
                                    auth_img_c3.postInvalidate();
                                    auth_c3.setOnLongClickListener(authoriserLongClick);
                                    break;
                                default:
                                    break;
                            }
                            // The tag object itself goes into the list, so later changes made
                            // through the tile, such as a new amount, also change this list entry.
                            authorisers.add(tag);
                            request.setAuthorisers(authorisers);
                            model.select(request);

                            // Give the matching owner the authoriser role
                            for (int index = 0; index < owners.size(); index++) {
                                Log.w(TAG, "Owners size: " + owners.size());
                                TypeOfOwnerRoleAndStatus owner = owners.get(index);
                                // The first owner with the same preferred name, phone and country
                                // code, compared case-sensitively here, who lacks the role gains
                                // it: roles "Director" become "Director,Authoriser", and empty
                                // roles become "Authoriser". Removing and adding at the same index
                                // keeps the list order.
                                if (owner.getPreferredName().equals(tag.getPreferredName())
                                        && owner.getPhoneNumber().equals(tag.getPhoneNumber())
                                        && owner.getPhoneCountryCode().equals(tag.getPhoneCountryCode())
                                        && !owner.getRoles().contains("Authoriser")) {
                                    if (owner.getRoles().length() > 0) {
                                        owner.setRoles(owner.getRoles() + ",Authoriser");
                                    } else {
                                        owner.setRoles("Authoriser");
                                    }
                                    owners.remove(index);
                                    owners.add(index, owner);
                                    ownerAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // Add mode writes the whole request to the draft record; edit mode
                            // sets the host's submit label to Update and publishes to the host's
                            // own model.
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource source = new AddNewBusinessDataSource(parentActivity, serial);
                                source.update(request);
                                source.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                            // dirty is set only when the host is OwnersMandatesStaffActivity,
                            // whatever mode holds.
                            if (parentActivity instanceof OwnersMandatesStaffActivity) {
                                OwnersMandatesStaffActivity.dirty = true;
                            }
                            return false;
                        }

                        // People without a bank profile cannot be authorisers
                        if (tag.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                            // A person still carrying the default image is refused. The tile is
                            // empty at this point, so its preview is cleared and the drop note
                            // shown again before the orange snackbar explains why.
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
                            // drop and sits in the page's CoordinatorLayout. The margins are 10 px
                            // on the left, top and right, and none at the bottom.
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
                            // Moves an authoriser: the target tile takes the source tile's tag,
                            // the source becomes empty, and the target is redrawn from the
                            // person's image. Both images are cleared first because the target
                            // still shows the preview drawn when the drag entered it.
                            LinearLayout sourceTile = (LinearLayout) localState;
                            LinearLayout targetTile = (LinearLayout) view;
                            targetTile.setTag(sourceTile.getTag());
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
                            // The emptied tile can no longer start a drag, while the target gets
                            // the authoriser long click so it can be moved or deleted next.
                            sourceTile.setOnLongClickListener(null);
                            sourceTile.setTag(null);
                            targetTile.setOnLongClickListener(authoriserLongClick);
                            sourceTile.postInvalidate();
                            targetTile.postInvalidate();
                            targetImage.setScaleX(1.0f);
                            targetImage.setScaleY(1.0f);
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
                            // The moved person takes the target's code and the amount of the
                            // target's level: moving from a2 to c1 while the level C field reads
                            // "10000" sets position c1, parameters "position:c1" and amount
                            // 10000.0.
                            if (targetTile.getId() == auth_a1.getId()) {
                                tag.setPosition("a1");
                                tag.setParameters("position:a1");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                            } else if (targetTile.getId() == auth_a2.getId()) {
                                tag.setPosition("a2");
                                tag.setParameters("position:a2");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                            } else if (targetTile.getId() == auth_a3.getId()) {
                                tag.setPosition("a3");
                                tag.setParameters("position:a3");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelAAmount)));
                            } else if (targetTile.getId() == auth_b1.getId()) {
                                tag.setPosition("b1");
                                tag.setParameters("position:b1");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                            } else if (targetTile.getId() == auth_b2.getId()) {
                                tag.setPosition("b2");
                                tag.setParameters("position:b2");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                            } else if (targetTile.getId() == auth_b3.getId()) {
                                tag.setPosition("b3");
                                tag.setParameters("position:b3");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelBAmount)));
                            } else if (targetTile.getId() == auth_c1.getId()) {
                                tag.setPosition("c1");
                                tag.setParameters("position:c1");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                            } else if (targetTile.getId() == auth_c2.getId()) {
                                tag.setPosition("c2");
                                tag.setParameters("position:c2");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                            } else if (targetTile.getId() == auth_c3.getId()) {
                                tag.setPosition("c3");
                                tag.setParameters("position:c3");
                                tag.setAuthAmount(BigDecimal.valueOf(parseLevelAmount(levelCAmount)));
                            }
                            targetTile.setTag(tag);
                            // Replaces the matching entry with the moved object, which puts it at
                            // the end of the list. The loop breaks straight after remove, since
                            // going on with a for-each loop over a list after removing from it
                            // throws ConcurrentModificationException.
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
                        builder.setCancelable(false).setIcon(R.drawable.ic_exclamation_amber)
                                .setMessage(String.format("%s is already an authoriser and cannot be added again",
                                        tag.getPreferredName())).setTitle("Existing authoriser")
                                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss());
                        builder.create().show();
                        // The target tile is emptied again and loses its long click, which removes
                        // the preview drawn when the drag entered it.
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
                    // Reached when the target tile already holds someone or the clip text contains
                    // "1", as for a foreign or fiduciary owner. The snackbar hangs off the
                    // fragment's root view.
                    Snackbar snackbar = Snackbar.make(getView(), "Invalid role for foreigner or owner type.", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange));
                    snackbar.setTextColor(ContextCompat.getColor(parentActivity, R.color.colorWhite));
                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                            .setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
                    snackbar.show();
                    // An empty target only loses its preview, while an occupied one is redrawn
                    // from its own tag through addAuthoriser; every tile case returns true,
                    // reporting the drop as handled.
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

                // Every tile that returned true for ACTION_DRAG_STARTED receives this, so it can
                // run up to nine times per drag; each run slides deleteOwner out and ends the
                // staff drag state.
                case DragEvent.ACTION_DRAG_ENDED:
                    animateFab(deleteOwner, false);
                    draggedStaff = null;
                    return false;

                case DragEvent.ACTION_DRAG_ENTERED: {
                    // Preview the dragged person on an empty tile
                    int id = view.getId();
                    // Only an empty tile shows a preview. The dragged object gets the tile's
                    // position for the drawing and then its own position and parameters back.
                    if (view.getTag() == null) {
                        // The preview borrows the tile's code because addAuthoriser picks the tile
                        // by position; saving and restoring keep the dragged object's own position
                        // until a drop really happens. Example: dragging the a2 authoriser over
                        // empty b1 draws it on b1, then its position goes back to a2.
                        final String previousPosition = tag.getPosition();
                        final String previousParameters = tag.getParameters();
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
                        tag.setPosition(previousPosition);
                        tag.setParameters(previousParameters);
                        // A preview gives the tile no long-click until a drop places the person.
                        view.setOnLongClickListener(null);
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
                // Accepts only drags from owner list items: the local state has a tag, is not one
                // of the nine tiles, and no staff drag is running. Returning false for any other
                // source means this button receives no more events for that drag.
                case DragEvent.ACTION_DRAG_STARTED: {
                    Log.e(TAG, "Drag started");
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
                        // The owner's list position was stored as text in onItemLongClick, so "3"
                        // parses back to 3; any text that is not a whole number would throw
                        // NumberFormatException.
                        status.setPosition(Integer.parseInt(tag.getPosition()));
                        status.setPhoneCountryCode(tag.getPhoneCountryCode());
                        status.setPhoneNumber(tag.getPhoneNumber());
                        status.setMandatedOffical(tag.isMandatedOfficial());
                        Log.e(TAG, String.format("Init authoriser %s", status.getPreferredName()));
                        // Placeholder entries carry the name "placeholder", and drags of them are
                        // refused here.
                        if (!status.getName().equals("placeholder")) {
                            return true;
                        }
                    }
                    return false;
                }

                case DragEvent.ACTION_DROP: {
                    Log.e(TAG, "Dropped!");
                    if (localState.getTag() != null && localState.getId() != auth_a1.getId()
                            && localState.getId() != auth_a2.getId() && localState.getId() != auth_a3.getId()
                            && localState.getId() != auth_b1.getId() && localState.getId() != auth_b2.getId()
                            && localState.getId() != auth_b3.getId() && localState.getId() != auth_c1.getId()
                            && localState.getId() != auth_c2.getId() && localState.getId() != auth_c3.getId()
                            && draggedStaff == null) {
                        TypeOfAuthoriser tag = (TypeOfAuthoriser) localState.getTag();
                        // The copy keeps only what the checks and the matching below need:
                        // preferred name, phone, country code, business type and the mandated
                        // official flag.
                        TypeOfOwnerRoleAndStatus status = new TypeOfOwnerRoleAndStatus();
                        status.setBusinessType(tag.getBusinessType());
                        status.setPreferredName(tag.getPreferredName());
                        status.setPhoneCountryCode(tag.getPhoneCountryCode());
                        status.setPhoneNumber(tag.getPhoneNumber());
                        status.setMandatedOffical(tag.isMandatedOfficial());
                        Log.e(TAG, String.format("Init authoriser %s", status.getPreferredName()));

                        // Look for another mandated official among the owners
                        boolean otherMandatedOfficial = false;
                        // Another owner counts as a second mandated official only when both its
                        // preferred name and its phone number differ from the dragged owner's and
                        // its own flag is true. Example: dragging A, a mandated official, while B
                        // with another name and number is one too sets the flag, so A may be
                        // deleted.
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
                        // Deletion is offered when the dragged owner is not a mandated official,
                        // or when another one remains; otherwise the refusal dialog further down
                        // is shown.
                        if (otherMandatedOfficial || !Boolean.TRUE.equals(status.getMandatedOffical())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                            builder.setTitle(getResources().getString(R.string.delete_owners_mandates_owner_popup_title))
                                    .setMessage(String.format(getResources().getString(R.string.delete_owners_mandates_owner_popup_message),
                                            status.getPreferredName()));
                            // If the owner is also an authoriser, matched by phone and country
                            // code, the message names the level from the first letter of the
                            // position, so "b2" gives "B".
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
                                        // On confirmation the first owner with the same preferred
                                        // name, phone and country code, ignoring case, is removed
                                        // from the list.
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
                                            // Then the first authoriser with the same phone and
                                            // country code is removed and its tile emptied; the
                                            // break after removal keeps the for-each loop from
                                            // continuing over the changed list.
                                            if (!authoriser.getPhoneCountryCode().equals(status.getPhoneCountryCode())
                                                    || !authoriser.getPhoneNumber().equals(status.getPhoneNumber())) {
                                                continue;
                                            }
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
                                        // The request is published 600 ms later, posted through
                                        // the level A field, and the dialog is closed only inside
                                        // that delayed block.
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
                            return false;
                        }

                        // The only mandated official cannot be deleted
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                        builder.setCancelable(false).setIcon(R.drawable.ic_exclamation_amber)
                                .setMessage(String.format("Cannot delete the only mandated official. Please make sure a different mandated official exist before deleting!",
                                        tag.getPreferredName())).setTitle("Mandated official")
                                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss());
                        builder.create().show();
                    }
                    return false;
                }

                // Every drag end shrinks deleteOwner and slides it away, whether or not a drop
                // happened.
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.e(TAG, "Drag ended");
                    animateFabSize(deleteOwner, false);
                    animateFab(deleteOwner, false);
                    return false;

                // Entering and leaving only grow and shrink the button as the finger passes over
                // it.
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
            // The level is taken from the dragged view: a tiles give A, c tiles give C, and any
            // other source, b tiles included, gives B.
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
                // All three level buttons accept every drag, so each one receives the end event
                // and can hide itself.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;

                // Dropping asks for confirmation and reads the dragged view's tag as a
                // TypeOfAuthoriser for the message.
                case DragEvent.ACTION_DROP:
                    Log.e(TAG, "Delete owner " + ((TypeOfAuthoriser) localState.getTag()).getPreferredName());
                    new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew)
                            .setTitle("Remove authoriser")
                            .setMessage("This action will remove authoriser "
                                    + ((TypeOfAuthoriser) localState.getTag()).getPreferredName() + ". Are you sure?")
                            .setIcon(R.drawable.ic_question_amber)
                            .setPositiveButton("Yes", (dialog, which) -> {
                                // The tag is read again when Yes is pressed, and the first
                                // authoriser with the same preferred name, phone and country code,
                                // ignoring case, is removed.
                                TypeOfAuthoriser tag = (TypeOfAuthoriser) localState.getTag();
                                for (TypeOfAuthoriser authoriser : authorisers) {
                                    if (authoriser.getPreferredName().equalsIgnoreCase(tag.getPreferredName())
                                            && authoriser.getPhoneNumber().equalsIgnoreCase(tag.getPhoneNumber())
                                            && authoriser.getPhoneCountryCode().equalsIgnoreCase(tag.getPhoneCountryCode())) {
                                        authorisers.remove(authoriser);
                                        break;
                                    }
                                }
                                // The tile to empty is chosen by the dragged view's id, not by the
                                // authoriser's stored position.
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
                                // Publishes and saves the shortened list the same way a drop does,
                                // and marks an edit host dirty.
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

                // The level letter picks which button shrinks and slides away at the end of the
                // drag.
                case DragEvent.ACTION_DRAG_ENDED:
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
            // The add owner form is built from layout_add_owner, with the profile account from the
            // arguments, 0 when absent, and the shared business type.
            Bundle bundle = new Bundle();
            bundle.putInt("content_view", R.layout.layout_add_owner);
            bundle.putLong("profileAccount", getArguments().getLong("profileAccount", 0L));
            bundle.putSerializable("businessType", businessType);
            // When the customer profile reports isSafeMode, only a snackbar at the top is shown
            // and no form opens.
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
                // thisFragment is set as the target, so the form reports back to the newest
                // instance made by create.
                AddOwnerStaffFragment fragment = AddOwnerStaffFragment.create(bundle);
                FragmentManager supportFragmentManager = parentActivity.getSupportFragmentManager();
                fragment.setTargetFragment(thisFragment, 0);
                fragment.show(supportFragmentManager, "addbusiness_add_owner");
            }
        };
    }

    /**
     * Factory method
     */
    public static AddBusinessAccountFragment5 create(Bundle arguments) {
        // Each call replaces the shared pageData and thisFragment, so anything aimed at
        // thisFragment afterwards reaches the newest instance.
        pageData = arguments;

        thisFragment = new AddBusinessAccountFragment5();
        thisFragment.setArguments(pageData);
        return thisFragment;
    }

    /**
     * Dispatches on the intent action into four branches: owner add, owner edit, staff add and
     * staff edit. The action must be non-null, and any other action only sets the dirty flag.
     */
    @Override
    public void addButtonClicked(Intent intent) {
        Log.e("ADDBUSINESS_FRAGMENT5", "Inside addButtonClicked of Fragment");
        Log.w("ADDBUSINESS_FRAGMENT5", "Fragment action? " + intent.getAction());
        Log.w("ADDBUSINESS_FRAGMENT5", "Owner position: " + intent.getIntExtra("position",-1));
        Log.w("ADDBUSINESS_FRAGMENT5", "Owner rejectedID: " + intent.getLongExtra("ownerRejectedId",-1));

        // Any result marks an edit host dirty before its action is even checked.
        if (parentActivity instanceof OwnersMandatesStaffActivity) {
            OwnersMandatesStaffActivity.dirty = true;
        }

        if (intent.getAction().equals("addbusiness_add_owner") || intent.getAction().equals("addownersmandates_add_owner")) {

            boolean existingOwner = false;
            String message = "";
            String cause = "";

            // Filling a placeholder removes the first entry named "placeholder" whose preferred
            // name equals the replaceHolder text, ignoring case. Text starting "who owns " or
            // "members " clears placeholder flag 1; any other, such as "directors of ...", clears
            // flag 2.
            if(intent.hasExtra("replaceHolder")) {
                Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                int i = 0;
                while (iterator.hasNext()) {
                    TypeOfOwnerRoleAndStatus ph = iterator.next();
                    if(ph.getName().equalsIgnoreCase("placeholder") && ph.getPreferredName().equalsIgnoreCase(intent.getStringExtra("replaceHolder"))) {
                        owners.remove(i);
                        if(intent.getStringExtra("replaceHolder").startsWith("who owns ") || intent.getStringExtra("replaceHolder").startsWith("members ")) {
                            request.setOwnerPlaceholder1(false);
                            model.select(request);
                        } else {
                            request.setOwnerPlaceholder2(false);
                            model.select(request);
                        }
                        break;
                    }
                    i++;
                }
            }

            TypeOfOwnerRoleAndStatus owner =  new TypeOfOwnerRoleAndStatus();
            owner.setPosition(intent.getIntExtra("position",-1));

            // A position from 0 to size-1 removes the old entry first, so a person being re-added
            // does not match itself in the duplicate checks below. Position 2 in a list of four
            // removes the third entry.
            if(intent.hasExtra ("position") && intent.getIntExtra ("position",-1) > -1 && intent.getIntExtra ("position",-1) < owners.size())
                owners.remove(intent.getIntExtra ("position",-1));

            owner.setPreferredName(intent.getStringExtra("owner_preferred_name"));
            owner.setName(intent.getStringExtra("owner_name"));
            owner.setSurname(intent.getStringExtra("owner_surname"));
            owner.setPhoneNumber(intent.getStringExtra("owner_phone"));
            owner.setPhoneCountryCode(intent.getStringExtra("owner_idd"));
            owner.setStatus("Invited");
            owner.setFudiciaryType(intent.getStringExtra("fudiciary"));
            owner.setFudiciary((intent.getBooleanExtra("isAFudiciary", false)));
            owner.setNationality(intent.getStringExtra("nationality"));
            // A missing nationality defaults to South Africa.
            if (owner.getNationality() == null) {
                owner.setNationality("South Africa");
            }
            owner.setValidIDNumber(intent.getBooleanExtra("validID",false));
            owner.setIdOrPassportNumber(intent.getStringExtra("idOrPassportNo"));

            // The date is parsed with R.string.date_format in the device locale; text that does
            // not parse is printed and leaves the date of birth unset.
            if (intent.hasExtra("dateOfBirth")) {
                String dateFormat = getResources().getString(R.string.date_format);

                try {
                    Date dateOfBirth = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(intent.getStringExtra("dateOfBirth"));
                    owner.setDateOfBirth(dateOfBirth);
                } catch (ParseException e) {
                    e.printStackTrace();
               }
            }
            owner.setForeigner(intent.getBooleanExtra("foreigner", false));

            Log.e("ADDBUSINESS_FRAGMENT5", "Owner   : " + intent.getStringExtra("owner_preferred_name"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Name    : " + intent.getStringExtra("owner_name"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Surname : " + intent.getStringExtra("owner_surname"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Phone   : " + intent.getStringExtra("owner_phone"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Ph idd  : " + intent.getStringExtra("owner_idd"));
            Log.e("ADDBUSINESS_FRAGMENT5", "foreigner: " + intent.getBooleanExtra("foreigner",false));
            Log.e("ADDBUSINESS_FRAGMENT5", "fudiciary: " + intent.getBooleanExtra("isAFudiciary",false));
            Log.e("ADDBUSINESS_FRAGMENT5", "ID : " + intent.getStringExtra("idOrPassportNo"));
            Log.e("ADDBUSINESS_FRAGMENT5", "DOB: - " + intent.getStringExtra("dateOfBirth"));

            // Roles are joined in order with commas, so two roles X and Y give "X,Y". The mandated
            // official flag starts false and turns true if any role maps to A_MANDATED_OFFICIAL.
            List<TypeOfOwnerRole> roles = (List<TypeOfOwnerRole>) intent.getSerializableExtra("roles");

            StringBuilder stringBuilder = new StringBuilder();
            owner.setMandatedOffical(false);
            for(TypeOfOwnerRole tRole : roles) {
                if(stringBuilder.length()>0) {
                    stringBuilder.append(",");
                }

                stringBuilder.append(tRole.getText());

                OwnerRoleType atype = OwnerRoleType.getOwnerRoleTypeFromString(tRole.getText());
                if(atype == OwnerRoleType.A_MANDATED_OFFICIAL) {
                    owner.setMandatedOffical(true);
                }
            }
            owner.setRoles(stringBuilder.toString());

            //validate that the person is not already a member of the owners list
            if (!owner.isForeigner() && !owner.isFudiciary()) {
                // Duplicates use a key per kind of person: local natural persons by phone and
                // country code, foreign ones by preferred name and date of birth, fiduciaries by
                // name and ID or passport number. The first match ends the scan and supplies the
                // cause and value shown in the dialog.
                Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                while (iterator.hasNext()) {
                    TypeOfOwnerRoleAndStatus tOwner = iterator.next();
                    if(tOwner.getPhoneNumber().equals(owner.getPhoneNumber()) && tOwner.getPhoneCountryCode().equals(owner.getPhoneCountryCode())) {
                        existingOwner = true;
                        message = intent.getStringExtra("owner_phone");
                        cause = "number";
                        break;
                    }
                }
            } else if(owner.isForeigner() && !owner.isFudiciary()) {
                Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                while (iterator.hasNext()) {
                    TypeOfOwnerRoleAndStatus tOwner = iterator.next();
                    if(tOwner.getPreferredName().equals(owner.getPreferredName()) && tOwner.getDateOfBirth().compareTo(owner.getDateOfBirth()) == 0) {
                        existingOwner = true;
                        message = tOwner.getName();
                        cause = "name";
                        break;
                    }
                }
            }  else if(owner.isFudiciary()) {
                Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                while (iterator.hasNext()) {
                    TypeOfOwnerRoleAndStatus tOwner = iterator.next();
                    if(tOwner.getName().equals(owner.getName()) && tOwner.getIdOrPassportNumber().equals(owner.getIdOrPassportNumber())) {
                        existingOwner = true;
                        message = tOwner.getName();
                        cause = "name";
                        break;
                    }
                }
            }  else {
                if (!owner.isFudiciary() && owner.getNationality().equals("South Africa")) {
                    Iterator<TypeOfOwnerRoleAndStatus> iterator = owners.iterator();

                    while (iterator.hasNext()) {
                        TypeOfOwnerRoleAndStatus tOwner = iterator.next();
                        if (tOwner.getPreferredName().equals(owner.getPreferredName()) && tOwner.getPhoneNumber().equals(owner.getPhoneNumber())) {
                            existingOwner = true;
                            message = tOwner.getPreferredName();
                            cause = "name";
                            break;
                        }
                    }
                }
            }

            // A duplicate only shows a dialog that needs OK; the owner is not added and nothing is
            // saved.
            if(existingOwner) {
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(false)
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setMessage(String.format("Owner/Official %s with %s %s already exist.", owner.getPreferredName(), cause, message))
                        .setTitle("Duplicate")
                        .setNegativeButton("OK",
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                });
                builder.create().show();
            } else if ((owner.isFudiciary() || (owner.getPhoneNumber() == null || owner.getPhoneNumber().isEmpty()))) {
                // Fiduciaries and people without a phone skip the lookup and get a stock image
                // from the private image folder: a foreign person the person image, a fiduciary
                // the business image. A local non-fiduciary with an empty phone matches neither
                // inner branch, so nothing is added.
                if (owner.isForeigner() && !owner.isFudiciary()) {
                    Log.w("ADDBUSINESS_FRAGMENT5", "Just using default image");
                    Image image = new Image();
                    image.setImageId("defaultPerson");

                    File cw = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE); //Creating an internal dir;

                    if (!cw.exists()) {
                        cw.mkdirs();
                    }

                    // The tinted silhouette is saved as defaultPerson.jpg on first use and read
                    // back from that file on later adds.
                    File file = new File(cw + File.separator + "defaultPerson.jpg");

                    if (!file.exists()) {
                        Log.w("OWNER", "Image does not exist");
                        InputStream rawImage = getResources().openRawResource(R.raw.ic_person_silhouette_white); //getting the image;

                        Bitmap bitmap = BitmapFactory.decodeStream(rawImage);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        Bitmap finalBitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        // The list update is posted to ownersView, so it runs on the UI thread
                        // after the current work; the image bytes come from a JPEG at quality 100.
                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);
                            // For businesses other than sole owner, the new owner goes in front of
                            // the first placeholder entry, recognised by a "who owns ", "directors
                            // of " or "members of " prefix. With owners [you, "who owns X?"] it
                            // lands at index 1; when the placeholder extra is true the first entry
                            // already matches, so it lands at index 0.
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                                boolean ownerAdded = false;
                                for (int i = 0; i < owners.size(); i++) {
                                    Log.e("ADDOWNER", "Add owner 1");
                                    TypeOfOwnerRoleAndStatus own1 = owners.get(i);
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner preferredName: " + own1.getPreferredName());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner: " + own1.getUpdateOrAdd());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner: " + own1.getName());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Placeholder 1: " + request.isOwnerPlaceholder1());
                                    Log.w("ADDBUSINESS_FRAGMENT5", "Placeholder 2: " + request.isOwnerPlaceholder2());
                                    if (own1.getPreferredName().startsWith("who owns ") || own1.getPreferredName().startsWith("directors of ") || own1.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder",false)) {
                                        owners.add(i, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                // With no placeholder, a position above 0 puts the owner at that
                                // index in place of the entry there, while position 0 or -1
                                // appends.
                                if (!ownerAdded) {
                                    if (owner.getPosition() > 0) {
                                        owners.remove(owner.getPosition());
                                        owners.add(owner.getPosition(), owner);
                                    } else {
                                        owners.add(owner);
                                        Log.e("BUGGGGGG", "Something wrong with add on 298!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    }
                                }
                            } else {
                                owners.add(owner);
                            }
                            ownerAdapter.notifyDataSetChanged();

                            // Scrolls to the last entry even when the owner went in before a
                            // placeholder.
                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                            // The stock image file is written after the list update; a write error
                            // is printed and otherwise ignored.
                            OutputStream output = null;

                            try {
                                output = new BufferedOutputStream(new FileOutputStream(file));
                                output.write(image.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        Log.w("OWNER", "Image does exist");

                        //read image from file
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                        // The cached file is decoded and compressed again so the owner carries its
                        // own JPEG byte array.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        ownersView.post(() -> {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                                Log.e("ADDOWNER", "Add owner 2");
                                boolean ownerAdded = false;
                                for (int i = 0; i < owners.size(); i++) {
                                    TypeOfOwnerRoleAndStatus own1 = owners.get(i);
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner preferredName: " + own1.getPreferredName());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner: " + own1.getUpdateOrAdd());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Owner: " + own1.getName());
                                    Log.w("ADDBUSINESS_FRAGMENT5","Placeholder 1: " + request.isOwnerPlaceholder1());
                                    Log.w("ADDBUSINESS_FRAGMENT5", "Placeholder 2: " + request.isOwnerPlaceholder2());
                                    if (own1.getPreferredName().startsWith("who owns ") || own1.getPreferredName().startsWith("directors of ") || own1.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder",false)) {
                                        owners.add(i, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                if (!ownerAdded) {
                                    if (owner.getPosition() > 0) {
                                        owners.remove(owner.getPosition());
                                        owners.add(owner.getPosition(), owner);
                                    } else {
                                        owners.add(owner);
                                    }
                                }
                            } else {
                                // For a sole owner the entry at a non-negative position is removed
                                // first and the new owner appended at the end.
                                if (owner.getPosition() > -1) {
                                    owners.remove(owner.getPosition());
                                }
                                owners.add(owner);
                            }

                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);

                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                        });
                    }

                } else if (owner.isFudiciary()) {
                    // Fiduciary owners get the business image with the face flag off and are
                    // appended at the end, without placeholder placement.
                    Image image = new Image();
                    image.setFace(false);
                    image.setImageId("defaultBusiness");
                    Log.w("ADDBUSINESS_FRAGMENT5", "Using business image");
                    File cw = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE); //Creating an internal dir;

                    if (!cw.exists()) {
                        cw.mkdirs();
                    }
                    File file = new File(cw + File.separator + "defaultBusiness.jpg");

                    if (!file.exists()) {
                        InputStream rawImage = getResources().openRawResource(R.drawable.ic_whoisthis_1); //getting the image;

                        Bitmap bitmap = BitmapFactory.decodeStream(rawImage);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        Bitmap finalBitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes

                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            owners.add(owner);

                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);

                            OutputStream output = null;

                            try {
                                output = new BufferedOutputStream(new FileOutputStream(file));
                                output.write(image.getImageBytes());

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        //read image from file
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            owners.add(owner);

                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);
                        });
                    }

                    // Runs straight away, before the posted block above has added the owner to the
                    // list.
                    if(getActivity() instanceof OwnersMandatesStaffActivity) {
                        OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                        OwnersMandatesStaffActivity.model.select(request);
                    }
                }
            } else {
                // The lookup URL starts from the MAIN_URL preference, defaulting to
                // service_baseURL. A value containing "dev02.", "api-qa.", "api." or "int01." is
                // swapped for the matching phoenix URL, any other is kept, and
                // url_phoenix_friend_find is appended.
                String businessNumber = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

                if (businessNumber.contains("dev02.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_baseURL);
                }else if (businessNumber.contains("api-qa.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (businessNumber.contains("api.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_prodURL);
                } else if(businessNumber.contains("int01.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_intURL);
                }

                businessNumber = businessNumber + getResources().getString(R.string.url_phoenix_friend_find);
                Log.e("ADDBUSINESS_FRAGMENT5", "Redirecting to find image on 267");
                // No position is passed, so FindImageId treats the answer as a new owner and
                // inserts it.
                FindImageId findImageId = new FindImageId(parentActivity);

                findImageId.execute(businessNumber, owner);
            }
        } else if (intent.getAction().equals("addbusiness_owner_edit") || intent.getAction().equals("addownersmandates_edit_owner")) {
            // Editing changes the owner object at the given index in place; position -1 changes
            // nothing.
            int update = intent.getIntExtra("position",-1);
            Log.w("ADDBUSINESS_FRAGMENT5", "Owner_Edit_ position " + update);
            Log.e("ADDBUSINESS_FRAGMENT5", "Owner   : " + intent.getStringExtra("owner_preferred_name"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Name    : " + intent.getStringExtra("owner_name"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Surname : " + intent.getStringExtra("owner_surname"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Phone   : " + intent.getStringExtra("owner_phone"));
            Log.e("ADDBUSINESS_FRAGMENT5", "Ph idd  : " + intent.getStringExtra("owner_idd"));
            Log.e("ADDBUSINESS_FRAGMENT5", "foreigner: " + intent.getBooleanExtra("foreigner",false));
            Log.e("ADDBUSINESS_FRAGMENT5", "fudiciary: " + intent.getBooleanExtra("isAFudiciary",false));
            Log.e("ADDBUSINESS_FRAGMENT5", "ID: - " + intent.getStringExtra("idOrPassportNo"));
            Log.e("ADDBUSINESS_FRAGMENT5", "DOB: - " + intent.getStringExtra("dateOfBirth"));

            if(update > -1) {
                TypeOfOwnerRoleAndStatus owner = owners.get(update);
                owner.setPreferredName(intent.getStringExtra("owner_preferred_name"));
                owner.setName(intent.getStringExtra("owner_name"));
                owner.setSurname(intent.getStringExtra("owner_surname"));
                owner.setPhoneNumber(intent.getStringExtra("owner_phone"));
                owner.setPhoneCountryCode(intent.getStringExtra("owner_idd"));
                owner.setStatus("Invited");
                owner.setFudiciaryType(intent.getStringExtra("fudiciary"));
                // Unlike the add branch, nationality is copied as given, with no default.
                owner.setNationality(intent.getStringExtra("nationality"));
                owner.setValidIDNumber(intent.getBooleanExtra("validID",false));

                if (intent.hasExtra("dateOfBirth")) {
                    Log.e("ADDBUSINESS_FRAGMENT5", "Data has date of birth");
                    String dateFormat = getResources().getString(R.string.date_format);

                    try {
                        Date dateOfBirth = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(intent.getStringExtra("dateOfBirth"));
                        owner.setDateOfBirth(dateOfBirth);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                owner.setForeigner(intent.getBooleanExtra("foreigner", false));

                owner.setIdOrPassportNumber(intent.getStringExtra("idOrPassportNo"));

                List<TypeOfOwnerRole> roles = (List<TypeOfOwnerRole>) intent.getSerializableExtra("roles");

                StringBuilder stringBuilder = new StringBuilder();
                // Roles and the mandated official flag are rebuilt the same way as when adding.
                owner.setMandatedOffical(false);
                for(TypeOfOwnerRole tRole : roles) {
                    if(stringBuilder.length()>0) {
                        stringBuilder.append(",");
                    }

                    stringBuilder.append(tRole.getText());

                    OwnerRoleType atype = OwnerRoleType.getOwnerRoleTypeFromString(tRole.getText());
                    if (atype == OwnerRoleType.A_MANDATED_OFFICIAL) {
                        owner.setMandatedOffical(true);
                    }
                }
                owner.setRoles(stringBuilder.toString());

                Image image = new Image();

                Log.w("ADDBUSINESS_FRAGMENT5", String.format("Owner is fudiciary? %s Owner is foreigner ? %s", owner.isFudiciary(), owner.isForeigner()));

                // A local natural person gets a default image at once and the lookup then replaces
                // it; passing update makes FindImageId replace the entry at that index.
                if(!owner.isForeigner() && !owner.isFudiciary()) {
                    Log.w("ADDBUSINESS_FRAGMENT5", "Using default image after finding image");
                    image.setImageId("defaultPerson");
                    image.setFace(false);
                    owner.setImage(image);

                    String friendFindURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                    if (friendFindURL.contains("dev02.")) {
                        friendFindURL = getResources().getString(R.string.service_phoenix_baseURL);
                    }else if (friendFindURL.contains("api-qa.")) {
                        friendFindURL = getResources().getString(R.string.service_phoenix_qaURL);
                    } else if (friendFindURL.contains("api.")) {
                        friendFindURL = getResources().getString(R.string.service_phoenix_prodURL);
                    } else if(friendFindURL.contains("int01.")) {
                        friendFindURL = getResources().getString(R.string.service_phoenix_intURL);
                    }

                    friendFindURL = friendFindURL + getResources().getString(R.string.url_phoenix_friend_find);

                    Log.e("ADDBUSINESS_FRAGMENT5", "Redirecting to find image on 313");

                    FindImageId findImageId = new FindImageId(parentActivity);
                    findImageId.execute(friendFindURL, owner, update);

                } else if(owner.isForeigner() && !owner.isFudiciary()) {
                    Log.w("ADDBUSINESS_FRAGMENT5", "Just using default image");
                    image.setImageId("defaultPerson");

                    File cw = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE); //Creating an internal dir;

                    if (!cw.exists()) {
                        cw.mkdirs();
                    }

                    File file = new File(cw + File.separator + "defaultPerson.jpg");

                    if (!file.exists()) {
                        InputStream rawImage = getResources().openRawResource(R.raw.ic_person_silhouette_white); //getting the image;

                        Bitmap bitmap = BitmapFactory.decodeStream(rawImage);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        Bitmap finalBitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            // The posted block removes the edited entry and puts it back in front
                            // of the first placeholder, or at its old index when there is none.
                            // Example: editing index 0 of [A, B, "directors of X?"] removes A and
                            // reinserts it at index 1, before the placeholder.
                            owners.remove(update);
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {

                                boolean ownerAdded = false;
                                for (int j = 0; j < owners.size(); j++) {
                                    Log.e("ADDOWNER", "Add owner 1");
                                    TypeOfOwnerRoleAndStatus own1 = owners.get(j);

                                    if (own1.getPreferredName().startsWith("who owns ") || own1.getPreferredName().startsWith("directors of ") || own1.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder", false)) {
                                        owners.add(j, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                if (!ownerAdded) {
                                    owners.add(update, owner);
                                }
                            } else {
                                owners.add(owner);
                            }

                            ownerAdapter.notifyDataSetChanged();
                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                            OutputStream output = null;

                            try {
                                output = new BufferedOutputStream(new FileOutputStream(file));
                                output.write(image.getImageBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        //read image from file
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        ownersView.post(() -> {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            owners.remove(update);
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                            Log.e("ADDOWNER", "Add owner 2");
                            boolean ownerAdded = false;
                            for (int j = 0; j < owners.size(); j++) {
                                TypeOfOwnerRoleAndStatus own1 = owners.get(j);
                                if ( own1.getPreferredName().startsWith("who owns ") || own1.getPreferredName().startsWith("directors of ") ||  own1.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder",false)) {
                                    owners.add(j, owner);
                                    ownerAdded = true;
                                    break;
                                }
                            } if(!ownerAdded) {
                                owners.add(update, owner);
                            }
                            } else {
                                owners.add(owner);
                            }


                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                        });
                    }
                } else {
                    // The remaining case, a fiduciary, gets the business image under the same
                    // placement rule.
                    image.setImageId("defaultBusiness");
                    Log.w("ADDBUSINESS_FRAGMENT5", "Using business image");
                    File cw = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE); //Creating an internal dir;

                    if (!cw.exists()) {
                        cw.mkdirs();
                    }

                    File file = new File(cw + File.separator + "defaultBusiness.jpg");

                    if(!file.exists()) {

                        InputStream rawImage = getResources().openRawResource(R.drawable.ic_whoisthis_1); //getting the image;

                        Bitmap bitmap = BitmapFactory.decodeStream(rawImage);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

                        Bitmap finalBitmap = drawable.getBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            owners.remove(update);
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                                Log.e("ADDOWNER", "Add owner 3");
                                boolean ownerAdded = false;
                                for (int j = 0; j < owners.size(); j++) {
                                    TypeOfOwnerRoleAndStatus own = owners.get(j);
                                    if (own.getPreferredName().startsWith("who owns ") || own.getPreferredName().startsWith("directors of ") || own.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder", false)) {
                                        owners.add(j, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                if (!ownerAdded) {
                                    owners.add(update, owner);
                                }
                            } else {
                                owners.add( owner);
                            }
                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }

                            OutputStream output = null;

                            try {
                                output = new BufferedOutputStream(new FileOutputStream(file));
                                output.write(image.getImageBytes());

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (output != null) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else {
                        //read image from file
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        ownersView.post(() -> {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //get image bytes
                            byte[] imageBytes = stream.toByteArray();
                            image.setImageBytes(imageBytes);
                            owner.setImage(image);

                            owners.remove(update);
                            if(!businessType.equals(BusinessType.SOLE_OWNER)) {
                                Log.e("ADDOWNER", "Add owner 4");
                                boolean ownerAdded = false;
                                for (int j = 0; j < owners.size(); j++) {
                                    TypeOfOwnerRoleAndStatus own = owners.get(j);
                                    if (own.getPreferredName().startsWith("who owns ") || own.getPreferredName().startsWith("directors of ") || own.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder", false)) {
                                        owners.add(j, owner);
                                        ownerAdded = true;
                                        break;
                                    }
                                }
                                if (!ownerAdded) {
                                    owners.add(update, owner);
                                }
                            } else {
                                owners.add( owner);
                            }

                            ownerAdapter.notifyDataSetChanged();

                            ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);

                            request.setBusinessOwners(owners);

                            model.select(request);
                            if (!mode.equals("EditBusiness")) {
                                AddNewBusinessDataSource dataSource = new AddNewBusinessDataSource(parentActivity, serial);

                                dataSource.update(request);

                                dataSource.close();
                            } else {
                                OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                                OwnersMandatesStaffActivity.model.select(request);
                            }
                        });
                    }
                }
                // After an edit a placeholder may be added back at the end. For a private company
                // owner whose roles lack "Shareholder", when a placeholder flag is set and no
                // entry starts "who owns ", a "who owns ...?" entry is added if flag 1 is set,
                // using the trading name or, when that is empty, the registered name. This runs
                // before any posted list update.
                if(!owner.getRoles().contains("Shareholder") && businessType.equals(BusinessType.PTY_LTD)) {
                    //Check if owners are empty with placeholder 1 set to True, then add placeholder if no shareholders
                    if(request.isOwnerPlaceholder1() || request.isOwnerPlaceholder2()) {
                        boolean checkHolderPlaceOwner1 = true;
                        for(TypeOfOwnerRoleAndStatus ph : owners) {
                            if (ph.getPreferredName().startsWith("who owns ")) {
                                checkHolderPlaceOwner1 = false;
                                break;
                            }
                        }
                        if(checkHolderPlaceOwner1) {
                            if(request.isOwnerPlaceholder1()) {
                                TypeOfOwnerRoleAndStatus placeholder = new TypeOfOwnerRoleAndStatus();
                                placeholder.setPhoneCountryCode("27");
                                placeholder.setPhoneNumber("");
                                placeholder.setName("placeholder");
                                placeholder.setPreferredName(String.format("who owns %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                                Log.e("ADDOWNER", "Add owner 5");
                                owners.add(placeholder);
                            }
                            return;
                        }
                    }
                } else if(!owner.getRoles().contains("Director") && businessType.equals(BusinessType.PTY_LTD)) {
                    // Reached for a private company owner who has the Shareholder role but not
                    // Director: when flag 2 is set and no "directors of " entry exists, one is
                    // appended.
                    if(request.isOwnerPlaceholder2()) {
                        boolean checkHolderPlaceOwner2 = true;
                        for(TypeOfOwnerRoleAndStatus ph : owners) {
                            if(ph.getPreferredName().startsWith("directors of ")) {
                                checkHolderPlaceOwner2 = false;
                                break;
                            }
                        }
                        if(checkHolderPlaceOwner2) {
                            if (request.isOwnerPlaceholder2()) {
                                TypeOfOwnerRoleAndStatus placeholder = new TypeOfOwnerRoleAndStatus();
                                placeholder.setPhoneCountryCode("27");
                                placeholder.setPhoneNumber("");
                                placeholder.setName("placeholder");
                                placeholder.setPreferredName(String.format("directors of %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                                Log.e("ADDOWNER", "Add owner 6");
                                owners.add(placeholder);
                            }
                            return;
                        }
                    }
                } else if(!owner.getRoles().contains("Member") && businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
                    // For a close corporation owner without the Member role, a "members of ...?"
                    // entry is appended when flag 1 is set, no entry starts "members of ", and the
                    // placeholder extra is false.
                    boolean placeHolderExists = true;
                    for(TypeOfOwnerRoleAndStatus ph : owners) {
                        if (ph.getPreferredName().startsWith("members of ") || intent.getBooleanExtra("placeholder",false)) {
                            placeHolderExists = false;
                            break;
                        }
                    }
                    if(placeHolderExists) {
                        if (request.isOwnerPlaceholder1()) {
                            TypeOfOwnerRoleAndStatus placeholder = new TypeOfOwnerRoleAndStatus();
                            placeholder.setPhoneCountryCode("27");
                            placeholder.setPhoneNumber("");
                            placeholder.setName("placeholder");
                            placeholder.setPreferredName(String.format("members of %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                            Log.e("ADDOWNER", "Add owner 7");
                            owners.add(placeholder);
                        }
                        return;
                    }
                }
            }
        }else if (intent.getAction().equals("addbusiness_add_staff")) {
            // New staff start as Invited with the default person image and an empty byte array
            // until the lookup answers.
            boolean existingStaff = false;

            TypeOfAccountStaffAndStatus staff = new TypeOfAccountStaffAndStatus();

            staff.setName(intent.getStringExtra("staff_name"));
            staff.setPhoneNumber(intent.getStringExtra("staff_phone"));
            staff.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
            staff.setStatus("Invited");
            staff.setStaffType(intent.getStringExtra("staff_role"));

            Image image = new Image();
            image.setImageBytes(new byte[0]);
            image.setFace(false);
            image.setImageId("defaultPerson");
            staff.setImage(image);

            // This local variable hides the static businessType for the rest of the branch; a type
            // other than the three listed leaves the staff member's business type unset.
            BusinessType businessType = (BusinessType) intent.getSerializableExtra("businessType");

            if (businessType.equals(BusinessType.PTY_LTD)) {
                staff.setBusinessType(BusinessType.PTY_LTD);
            } else if (businessType.equals(BusinessType.CC_CLOSED_CORPORATION)) {
                staff.setBusinessType(BusinessType.CC_CLOSED_CORPORATION);
            } else if (businessType.equals(BusinessType.SOLE_OWNER)) {
                staff.setBusinessType(BusinessType.SOLE_OWNER);
            }

            // A staff member already in a slot with the same name, ignoring case, and the same
            // phone and country code is refused with a dialog.
            Iterator<TypeOfAccountStaffAndStatus> iterator = supportStaff.iterator();

            while (iterator.hasNext()) {
                TypeOfAccountStaffAndStatus tStaff = iterator.next();
                if (tStaff.getName().equalsIgnoreCase(staff.getName()) && tStaff.getPhoneNumber().equals(staff.getPhoneNumber()) && tStaff.getPhoneCountryCode().equals(staff.getPhoneCountryCode())) {
                    existingStaff = true;
                    break;
                }
            }

            if (existingStaff) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
                builder.setCancelable(false)
                        .setIcon(R.drawable.ic_exclamation_amber)
                        .setMessage(String.format("Staff with number %s already exist.", intent.getStringExtra("staff_phone")))
                        .setTitle("Existing staff")
                        .setNegativeButton("OK",
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                });
                builder.create().show();
                return;
            } else {
                String businessNumber = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

                if (businessNumber.contains("dev02.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_baseURL);
                } else if (businessNumber.contains("api-qa.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (businessNumber.contains("api.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_prodURL);
                } else if (businessNumber.contains("int01.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_intURL);
                }

                businessNumber = businessNumber + getResources().getString(R.string.url_phoenix_friend_find);

                FindImageId findImageId = new FindImageId(parentActivity);

                // The position extra reaches FindImageId as memberId, which picks the screen slot,
                // 1 or 2.
                findImageId.execute(businessNumber, staff, intent.getIntExtra("position", -1));
            }
        } else if(intent.getAction().equals("addbusiness_edit_staff")){
            int update = intent.getIntExtra("position",-1);

            if (update > -1) {
                // The position here is the slot number, so slot 1 reads supportStaff.get(0). The
                // object is edited in place and the lookup then refreshes its image, status and
                // slot.
                TypeOfAccountStaffAndStatus staff = supportStaff.get(update-1);

                staff.setName(intent.getStringExtra("staff_name"));
                staff.setPhoneNumber(intent.getStringExtra("staff_phone"));
                staff.setPhoneCountryCode(intent.getStringExtra("staff_idd"));
                staff.setStatus("Invited");
                staff.setStaffType(intent.getStringExtra("staff_role"));

                //The following is done to find the image of the new staff
                String businessNumber = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

                if (businessNumber.contains("dev02.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_baseURL);
                } else if (businessNumber.contains("api-qa.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_qaURL);
                } else if (businessNumber.contains("api.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_prodURL);
                } else if (businessNumber.contains("int01.")) {
                    businessNumber = getResources().getString(R.string.service_phoenix_intURL);
                }

                businessNumber = businessNumber + getResources().getString(R.string.url_phoenix_friend_find);

                FindImageId findImageId = new FindImageId(parentActivity);

                findImageId.execute(businessNumber, staff, intent.getIntExtra("position",-1));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageData is taken from this instance's own arguments, overriding whatever an earlier
        // create call stored.
        pageData = getArguments();

        Log.e("ADDBUSINESS_FRAGMENT5", "Class name: " + getActivity().getClass().getCanonicalName());

        // Any host that is not OwnersMandatesStaffActivity is cast to AddBusinessAccountActivity,
        // so a host of another type throws ClassCastException here.
        if (getActivity() instanceof OwnersMandatesStaffActivity) {
            parentActivity = (OwnersMandatesStaffActivity) getActivity();
            mode = "EditBusiness";
        } else {
            parentActivity = (AddBusinessAccountActivity) getActivity();
        }
        context = getActivity();
        // Scoped to the activity, so every fragment of the flow receives the same view model
        // instance.
        model = new ViewModelProvider(parentActivity).get(SharedAddBusinessViewModel.class);

        serial = pageData.getString("serial");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the vibrator exists before any long click can fire.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is non-null here, because onActivityCreated runs after onCreateView.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An edit host copies any of five business types from the arguments into the static field.
        if (getActivity() instanceof OwnersMandatesStaffActivity) {
            mode = "EditBusiness";

            BusinessType businessType = (BusinessType) pageData.getSerializable("businessType");

            if(businessType.equals(BusinessType.PTY_LTD)){
                AddBusinessAccountFragment5.businessType = BusinessType.PTY_LTD;
            }else if (businessType.equals(BusinessType.CC_CLOSED_CORPORATION)){
                AddBusinessAccountFragment5.businessType = BusinessType.CC_CLOSED_CORPORATION;
            }else if (businessType.equals(BusinessType.SOLE_OWNER)){
                AddBusinessAccountFragment5.businessType = BusinessType.SOLE_OWNER;
            }else if (businessType.equals(BusinessType.TRUST)){
                AddBusinessAccountFragment5.businessType = BusinessType.TRUST;
            }else if (businessType.equals(BusinessType.PARTNERSHIP)){
                AddBusinessAccountFragment5.businessType = BusinessType.PARTNERSHIP;
            }
        } else {
            // An add host loads the legal entity list and resets mode to AddBusiness, undoing any
            // earlier edit host.
            legalEntityAndFeesList = (ArrayList<LegalEntityAndFees>) pageData.getSerializable("legalEntityAndFees");
            mode = "AddBusiness";
        }

        Log.w("ADDBUSINESS_FRAGMENT5", "Mode: " + mode + " " + mode + " " + mode + " " + mode + " " + mode + " " + mode);

        // The observer keeps the static request in step with the view model while parentActivity
        // is active, and getValue sets it at once in case the observer is not called until the
        // activity starts. The view model must already hold a request, since onViewCreated reads
        // it without a null check.
        model.getRequest().observe(parentActivity, x -> request = x);
        request = model.getRequest().getValue();

        // The business type is set again: an add host copies any value, while an edit host maps
        // only three types, so a trust or partnership keeps the value set above.
        if (parentActivity instanceof AddBusinessAccountActivity) {
            businessType = (BusinessType) pageData.getSerializable("businessType");
        } else {
            BusinessType businessType = (BusinessType) pageData.getSerializable("businessType");

            if(businessType.equals(BusinessType.PTY_LTD)){
                AddBusinessAccountFragment5.businessType = BusinessType.PTY_LTD;
            }else if (businessType.equals(BusinessType.CC_CLOSED_CORPORATION)){
                AddBusinessAccountFragment5.businessType = BusinessType.CC_CLOSED_CORPORATION;
            }else if (businessType.equals(BusinessType.SOLE_OWNER)){
                AddBusinessAccountFragment5.businessType = BusinessType.SOLE_OWNER;
            }
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Only the stored value LIGHT picks the light colours.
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
        /*
         * Inflate a layout
         */
        View layout = inflater.inflate(R.layout.fragment_addbusiness_page_5, container, false);

        Drawable questionInfo = ContextCompat.getDrawable(context, R.drawable.ic_question_info);
        Drawable add = ContextCompat.getDrawable(context, R.drawable.ic_fat_add);
        Drawable x = ContextCompat.getDrawable(context, R.drawable.ic_arrow_auth);
        Drawable delete = ContextCompat.getDrawable(context, R.drawable.ic_rubbish_small);

        /*
         * Locate layout resources
         */
        addOwn = layout.findViewById(R.id.add_ownersBtn);
        deleteSupport1 = layout.findViewById(R.id.delete_support_1);
        deleteSupport2 = layout.findViewById(R.id.delete_support_2);

        DrawableCompat.wrap(questionInfo);
        DrawableCompat.wrap(add);
        DrawableCompat.wrap(x);
        DrawableCompat.wrap(delete);

        DrawableCompat.setTint(questionInfo, colorToolbarIconTint);
        DrawableCompat.setTint(add, subToolbarBackground);
        DrawableCompat.setTint(x, subToolbarBackground);
        DrawableCompat.setTint(delete, colorToolbarIconTint);

        deleteSupport1.setImageDrawable(delete);
        deleteSupport2.setImageDrawable(delete);

        ImageView arrowHead = layout.findViewById(R.id.arrow_head);
        ImageView arrowHead_C = layout.findViewById(R.id.arrow_head_c);

        arrowHead.setImageDrawable(x);
        arrowHead_C.setImageDrawable(x);
        addOwn.setImageDrawable(add);

        ownersView = layout.findViewById(R.id.owners_and_officials);
        ownersView.removeAllViewsInLayout();

        deleteOwner = layout.findViewById(R.id.delete_owner);
        deleteLevelA = layout.findViewById(R.id.delete_authoriser_a);

        deleteLevelB = layout.findViewById(R.id.delete_authoriser_b);
        deleteLevelC = layout.findViewById(R.id.delete_authoriser_c);

        Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_rubbish_small);
        DrawableCompat.wrap(deleteIcon);
        DrawableCompat.setTint(deleteIcon, colorPlusTint);
        deleteOwner.setImageDrawable(deleteIcon);
        deleteLevelA.setImageDrawable(deleteIcon);
        deleteLevelB.setImageDrawable(deleteIcon);
        deleteLevelC.setImageDrawable(deleteIcon);

        // Level C is hidden when adding a business and left visible when editing one.
        if (context instanceof AddBusinessAccountActivity) {
            layout.findViewById(R.id.levelc).setVisibility(View.GONE);
        }

        // All delete buttons start slid 500 px to the right; long presses bring them back.
        animateFab(deleteOwner, false);
        animateFab(deleteLevelA, false);
        animateFab(deleteLevelB, false);
        animateFab(deleteLevelC, false);

        accessToken = pageData.getString("accessToken");

        questionInfo.setBounds(0, 50, 10, 50);

        ((TextView) layout.findViewById(R.id.header_1)).setCompoundDrawablesWithIntrinsicBounds(null, null, questionInfo, null);
        ((TextView) layout.findViewById(R.id.header_2)).setCompoundDrawablesWithIntrinsicBounds(null, null, questionInfo, null);
        ((TextView) layout.findViewById(R.id.header_3)).setCompoundDrawablesWithIntrinsicBounds(null, null, questionInfo, null);

        layout.findViewById(R.id.header_1).setPadding(20, 20, 10, 20);
        layout.findViewById(R.id.header_2).setPadding(20, 20, 10, 20);
        layout.findViewById(R.id.header_3).setPadding(20, 20, 10, 20);

        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clipboard = (ClipboardManager) parentActivity.getSystemService(Context.CLIPBOARD_SERVICE);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_plus);
        DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, colorPlusTint);

        // Tiles must be looked up before the authoriser restore and the listener registration
        // further down, which both use them.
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
        // Empty staff slots show the plus icon at 30% scale; filling a slot sets the scale to 1.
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
        // The grey bars stay hidden until a staff member fills the slot.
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
            // Only this header checks isHelpActive; the help request runs through TaskRunner with
            // thisFragment as its callback.
            if (!isHelpActive) {
                GetHelpContent getHelpContent0 = (context instanceof AddBusinessAccountActivity) ? new GetHelpContent(parentActivity.getResources().getString(R.string.addbusiness_contenthelp_owners)) : new GetHelpContent(parentActivity.getResources().getString(R.string.authchain_contenthelp_owners));
                TaskRunner taskRunner0 = new TaskRunner();
                isHelpActive = true;
                taskRunner0.executeAsync(getHelpContent0, thisFragment);
            }

        });
        // The authoriser and relationship headers start a new help request on every tap.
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
        // An empty slot opens the add staff form; a filled slot passes its staff object and opens
        // the edit form. The form is told it belongs to slot 1.
        sup1.setOnClickListener(view14 -> {
            Bundle data = new Bundle();
            data.putInt("content_view", R.layout.layout_addstaff_fragment);
            data.putSerializable("businessType", businessType);
            String requestCode = "addbusiness_add_staff";
            if (supportStaff1.getTag() != null) {
                data.putSerializable("staff", (TypeOfAccountStaffAndStatus) supportStaff1.getTag());
                requestCode = "addbusiness_edit_staff";
            }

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
                data.putInt("supportStaff", 1);
                AddOwnerStaffFragment staffFragment = AddOwnerStaffFragment.create(data);
                FragmentManager manager = parentActivity.getSupportFragmentManager();
                // The registered result listener has an empty body, so results under this request
                // key are not handled here.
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

            // Slot 2 is marked in the bundle before the isSafeMode check, so the bundle is
            // complete whichever path runs.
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
        // Owners come from request's own list when it has entries, from a new entry for the
        // logged-in customer in add mode, or from nothing in edit mode. In the first case the
        // owners field and request share one list.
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

            // The first whitespace-separated word becomes the name, and the surname is the full
            // name with that word removed and trimmed: "A B C" gives name "A" and surname "B C".
            // replace removes every occurrence, so "Al Alder" gives surname "der".
            String name = fullName.split("\\s")[0].trim();
            String surname = fullName.replace(name, "").trim();

            populateOwnerIfNoneExist.setPreferredName(((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getCustomerName());
            populateOwnerIfNoneExist.setName(name);
            populateOwnerIfNoneExist.setSurname(surname);
            // Phone and country code come from the logged-in user, and the entry is marked a
            // mandated official, a natural person and Active, with that single role.
            populateOwnerIfNoneExist.setPhoneCountryCode(String.valueOf(AccountsActivity.loggedInUser.getIdd()));
            populateOwnerIfNoneExist.setPhoneNumber(AccountsActivity.loggedInUser.getTelNumber());
            populateOwnerIfNoneExist.setMandatedOffical(true);
            populateOwnerIfNoneExist.setFudiciaryType("Natural person");

            populateOwnerIfNoneExist.setFudiciary(false);
            populateOwnerIfNoneExist.setCustomerId(BigInteger.valueOf(((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getCustomerid()));
            populateOwnerIfNoneExist.setUserId(BigInteger.valueOf(AccountsActivity.loggedInUser.getUserID()));

            Image image = new Image();
            image.setFace(((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile().getIndividualPrimaryCheckAccount().getImage().isFace());
            // When the user's image id is "Selfie", the id comes from the customer's primary check
            // account image instead.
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
            // owners and request then hold separate lists that both contain this entry; later
            // changes reach request through setBusinessOwners(owners).
            owners.add(populateOwnerIfNoneExist);

            // This branch runs only when request's list is null or empty, so a new list is always
            // set.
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

        if (businessType.equals(BusinessType.PTY_LTD)) {
            addOwnerHint.setText(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_pty_header));
            boolean mandateAndSignatoryPlaceholder = true;
            Log.e("ADDBUSINESS_FRAGMENT5", "Request.isOwnerPlaceHolder1? " + request.isOwnerPlaceholder1());
            Log.e("ADDBUSINESS_FRAGMENT5", "Request.isOwnerPlaceHolder2? " + request.isOwnerPlaceholder2());
            // The flag survives only if placeholder flag 1 is set and no owner's preferred name
            // starts "who owns "; the first entry that fails either test ends the loop, and an
            // empty list leaves it true.
            for (TypeOfOwnerRoleAndStatus item : owners) {
                if (!request.isOwnerPlaceholder1() || item.getPreferredName().startsWith("who owns ")) {
                    mandateAndSignatoryPlaceholder = false;
                    break;
                }
            }

            boolean otherPlaceholder = true;
            for (TypeOfOwnerRoleAndStatus item : owners) {
                if (!request.isOwnerPlaceholder2() || item.getPreferredName().startsWith("directors of ")) {
                    otherPlaceholder = false;
                    break;
                }
            }

            // Placeholders are added only in the add flow, and once each, checked by exact
            // preferred name. The owners placeholder also turns the owner banner on and publishes
            // the request.
            if (mandateAndSignatoryPlaceholder && (context instanceof AddBusinessAccountActivity)) {
                TypeOfOwnerRoleAndStatus mandateAndSignatoryOwner = new TypeOfOwnerRoleAndStatus();
                mandateAndSignatoryOwner.setPhoneCountryCode("27");
                mandateAndSignatoryOwner.setPhoneNumber("");
                mandateAndSignatoryOwner.setName("placeholder");
                mandateAndSignatoryOwner.setPreferredName(String.format("who owns %s?", !request.getTradingAs().isEmpty() ? request.getTradingAs() : request.getRegisteredName()));
                boolean exists = false;
                for (TypeOfOwnerRoleAndStatus item : owners)
                    if (item.getPreferredName().equals(mandateAndSignatoryOwner.getPreferredName())) {
                        exists = true;
                        break;
                    }
                if (!exists) {
                    owners.add(mandateAndSignatoryOwner);
                    request.setOwnerBanner(true);
                    model.select(request);
                }
            }

            // The directors placeholder follows the same rule under flag 2 but leaves the banner
            // alone.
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
            // Close corporations get the members placeholder under flag 1; sole owners get only
            // their hint text.
            addOwnerHint.setText(parentActivity.getResources().getString(R.string.register_business_owners_and_officials_cc_header));
            boolean membersPlaceholder = true;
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
                // The busy flag stops a second tap from opening a second form; a tap during the
                // 1500 ms window only schedules the flag to clear.
                if (ownersView.getTag() != null && (boolean) ownersView.getTag()) { // find out if is already clicked before processing again
                    ownersView.postDelayed(() -> ownersView.setTag(null), 1500);
                    return;
                }
                ownersView.setTag(true);

                String requestCode;
                Bundle data = new Bundle();
                data.putInt("content_view", R.layout.layout_add_owner);
                data.putSerializable("businessType", businessType);

                Log.e("EDIT_OWNER", "Owner isFudiciary? " + owner.isFudiciary());

                // A placeholder tap opens the add form with the placeholder and placeholder=true,
                // so the owner entered next takes its place.
                if (owner.getPreferredName() != null && (owner.getPreferredName().startsWith("who owns ") || owner.getPreferredName().startsWith("directors of") || owner.getPreferredName().startsWith("members of "))) {
                    Log.w("ADDBUSINESS_FRAGMENT5", "Placeholder clicked!");
                    data.putSerializable("owner", owner);
                    data.putBoolean("placeholder", true);
                    requestCode = "addbusiness_add_owner";
                } else {
                    Log.e("OWNER", "UserId " + owner.getUserId());
                    // Tapping your own entry turns the owner banner off and hides its tap warning.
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

                    // Finds the index to send as position. Captured South African entries must
                    // match: fiduciaries by name and ID number, others by preferred name or name
                    // and then by phone. An entry with another nationality or status
                    // ON_DOCUMENT_NOT_CAPTURE ends the loop at its own index.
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
                                // && binds tighter than ||, so this reads as preferred names equal
                                // with both non-null, or names equal with both non-null, ignoring
                                // case.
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
                    // An entry whose documents were not captured opens the form under the add
                    // action.
                    if (owner.getStatus().equalsIgnoreCase("ON_DOCUMENT_NOT_CAPTURE")) {
                        requestCode = "addownersmandates_add_owner";
                    }
                }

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

                // Clears the busy flag 1500 ms after a tap that opened a form.
                ownersView.postDelayed(() -> ownersView.setTag(null), 1500);
            }

            @Override
            public void onItemLongClick(TypeOfOwnerRoleAndStatus owner, View view) {
                // Placeholder entries cannot be dragged.
                if (!owner.getName().equals("placeholder")) {
                    animateFab(deleteOwner, true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, 10));
                    } else {
                        long[] pattern = {0, 50};
                        vibrator.vibrate(pattern, -1);
                    }

                    FullsizeShadowBuilder shadow = new FullsizeShadowBuilder(view);

                    // The owner item gets a TypeOfAuthoriser tag so the tiles can read it like any
                    // other drag; the position is the owner's list position as text.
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
                    // Clip text is two digits, foreigner then fiduciary: "00" for a local natural
                    // person, "10" for a foreign one.
                    view.startDragAndDrop(ClipData.newPlainText("BF", (owner.isForeigner() ? "1" : "0").concat((owner.isFudiciary() ? "1" : "0"))), shadow, view, 0);
                }
            }
        };

        // Built after all placeholders are added, over the owners field as it now stands.
        ownerAdapter = new OwnersMandatesAdapter(parentActivity, owners, ownerItemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
        // permitAll lifts every StrictMode check on this thread from here on, disk and network
        // access on the main thread included.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ownersView.setLayoutManager(linearLayoutManager);
        ownersView.setAdapter(ownerAdapter);
        ownersView.requestLayout();
        ownersView.postInvalidate();

        addOwn.setOnClickListener(clickOnAddOwner);

        // Only the add flow shows the tap warning on the first owner, following
        // request.isOwnerBanner().
        if (context instanceof AddBusinessAccountActivity)
            ownersView.postDelayed(() -> {
                // Delayed so the RecyclerView has laid out the first tile before its tap warning
                // is looked up; a list not laid out by then (a slow phone) keeps the tile's default.
                View first = ownersView.getLayoutManager().findViewByPosition(0);
                if (first != null) first.findViewById(R.id.tap_warn).setVisibility((request.isOwnerBanner()) ? View.VISIBLE : View.GONE);
            }, 500);

        // Default silhouette for support staff without an image
        InputStream default_person = getResources().openRawResource(R.raw.ic_person_silhouette_white);
        // The silhouette is decoded and tinted once for staff still carrying the default image.
        Bitmap px = BitmapFactory.decodeStream(default_person);
        Drawable defaultPerson = new BitmapDrawable(getResources(), px);
        DrawableCompat.wrap(defaultPerson);
        DrawableCompat.setTint(defaultPerson, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));

        // Slots are restored from the first two staff entries in request, each shown at alpha 0.6.
        // supportStaff is rebuilt as a new list, separate from request's.
        if (request.getSupportStaffs() != null && !request.getSupportStaffs().isEmpty()) {
            TypeOfAccountStaffAndStatus populateStaffIfNoneExist = request.getSupportStaffs().get(0);
            sup1.setScaleX(1f);
            sup1.setScaleY(1f);
            sup1.setAlpha(0.6f);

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
            supportStaff1.setTag(populateStaffIfNoneExist);
            supportStaff1.setOnLongClickListener(supportStaffLongClick);
            sup1.setOnLongClickListener(supportStaffLongClick);

            supportStaff = new ArrayList<>();
            supportStaff.add(populateStaffIfNoneExist);
            // A third or later entry in request is neither shown nor copied into supportStaff.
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
            // With no staff, request gets an empty list, so later removals and lookups have a list
            // to use.
            request.setSupportStaffs(new ArrayList<>());
        }

        // Authorisers are restored from request: level amounts first, then tiles.
        if (request.getAuthorisers() != null && !request.getAuthorisers().isEmpty()) {
            authorisers = request.getAuthorisers();

            // Decipher Authamount
            Locale locale = Locale.getDefault();
            // Users with country code 27 format amounts in the en-ZA locale; others use the device
            // locale.
            if (AccountsActivity.loggedInUser.getIdd() == 27)
                locale = new Locale("en", "ZA");

            // Two fraction digits, always rounded down, so 10.129 shows as 10.12 and 5 shows as
            // 5.00. No grouping separator is written, and the replace calls below turn a decimal
            // comma into a point, so the level fields hold plain numbers their watchers parse. In
            // a locale that writes "1 500,50", the field receives "1500.50".
            NumberFormat fmt = NumberFormat.getNumberInstance(locale);
            fmt.setGroupingUsed(false);
            fmt.setMaximumFractionDigits(2);
            fmt.setMinimumFractionDigits(2); // Show .00
            fmt.setRoundingMode(RoundingMode.FLOOR);

            // A TreeMap keyed by amount holds one level letter per distinct amount, so the fields
            // are filled in rising amount order. Example: a1 and a2 at 1000 and b1 at 5000 give
            // {1000=a, 5000=b}. When two levels share an amount, the later authoriser's letter
            // wins and the other field stays empty.
            Map<Object, String> map = new TreeMap<>();

            for (Authoriser authoriser : authorisers) {
                // The parameters text is cut after the colon, so "position:b2" gives "b2" and its
                // first character "b" is the level.
                String authlevel = authoriser.getParameters().substring(authoriser.getParameters().indexOf(":") + 1);
                Log.e("ADDBUSINESS_FRAGMENT5", "Position: " + authlevel);
                if (authlevel.trim().length() > 0) { // check that authorisers have been assigned to loa
                    map.put(authoriser.getAuthAmount(), String.valueOf(authlevel.charAt(0)));
                }
            }

            if (!authorisers.isEmpty()) {
                for (Map.Entry<Object, String> pair : map.entrySet()) {
                    // Any letter other than a or b fills the level C field.
                    if (pair.getValue().equals("a")) {
                        levelAAmount.setText(fmt.format(pair.getKey()).replace(",", ".").replaceAll("\\s", ""));
                    } else if (pair.getValue().equals("b")) {
                        levelBAmount.setText(fmt.format(pair.getKey()).replace(",", ".").replaceAll("\\s", ""));
                    } else {
                        levelCAmount.setText(fmt.format(pair.getKey()).replace(",", ".").replaceAll("\\s", ""));
                    }
                    System.out.println(pair.getKey() + " => " + pair.getValue());
                }

                for (TypeOfAuthoriser authoriser : authorisers) {
                    // Positions are rebuilt from the parameters, so the tiles follow the saved
                    // parameters rather than the stored position field.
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
                    // Only authorisers with a non-empty position are drawn; tags were set above
                    // for the nine codes.
                    if (authoriser.getPosition() != null && authoriser.getPosition().length() > 0)
                        addAuthoriser(authoriser);
                }
            }

        } else {
            // A new list shared with request, so drops add straight into request's list.
            authorisers = new ArrayList<>();
            request.setAuthorisers(authorisers);
        }


        // Watchers are added after the restore set the fields' text, so restoring triggers no
        // saves. Every change that leaves the field non-empty updates the level's authorisers and
        // saves: typing "250" saves after "2", "25" and "250".
        levelAAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    // Each filled tile in the level gets the new amount. Text that does not parse
                    // as a double, such as "." or "1,5", throws inside the try and leaves that
                    // amount unchanged. Remove and add move the authoriser to the end of the list.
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
                    request.setAuthorisers(authorisers);
                    model.select(request);

                    // In add mode the draft write runs on a new thread, so typing does not wait
                    // for it.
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

        // Same as level A for the b tiles; here dirty is set on the UI thread right after the
        // write thread starts.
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

        // Same as level A for the c tiles.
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

        // The message changes when the staff member is also an authoriser, matched by name against
        // preferred name plus phone and country code, ignoring case; the level letter comes from
        // the position, so "c3" gives "C". The dialog cannot be dismissed by tapping outside.
        deleteSupport1.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
            TypeOfAccountStaffAndStatus support1 = (TypeOfAccountStaffAndStatus) supportStaff1.getTag();
            alertDialog.setTitle(getResources().getString(R.string.delete_owners_mandates_staff_popup_title)).setMessage(String.format(getString(R.string.delete_owners_mandates_staff_popup_message), support1.getName())).setCancelable(false).setIcon(R.drawable.ic_question_amber).setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
            for (TypeOfAuthoriser auth : authorisers) {
                if (support1.getName().equalsIgnoreCase(auth.getPreferredName()) && support1.getPhoneCountryCode().equalsIgnoreCase(auth.getPhoneCountryCode()) && support1.getPhoneNumber().equalsIgnoreCase(auth.getPhoneNumber())) {
                    alertDialog.setMessage(String.format(getString(R.string.delete_owners_mandates_staffandauthoriser_popup_message), support1.getName(), support1.getName(), auth.getPosition().substring(0, 1).toUpperCase()));
                    break;
                }
            }
            alertDialog.setPositiveButton(getString(R.string.delete_owners_mandates_staff_authoriser_okbutton_text), (dialog, id) -> {
                // Confirming resets the slot to its empty look: plus icon at 30% scale and full
                // alpha, hidden grey bar, no tag and no long click.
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

                // The entry is removed from both request's staff list and supportStaff, which are
                // separate lists after onViewCreated.
                request.getSupportStaffs().remove(support1);
                supportStaff.remove(support1);
                // The first authoriser with the same phone and country code is removed and its
                // tile emptied; names are not compared here.
                for (TypeOfAuthoriser auth : authorisers) {
                    if (auth.getPhoneCountryCode().equals(support1.getPhoneCountryCode()) && auth.getPhoneNumber().equals(support1.getPhoneNumber())) {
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

        // Same flow for slot 2; calling toUpperCase before substring gives the same letter as the
        // other order.
        deleteSupport2.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.ZeroAlertDialogStyleNew);
            TypeOfAccountStaffAndStatus support2 = (TypeOfAccountStaffAndStatus) supportStaff2.getTag();
            alertDialog.setTitle(getResources().getString(R.string.delete_owners_mandates_staff_popup_title)).setMessage(String.format(getString(R.string.delete_owners_mandates_staff_popup_message), support2.getName())).setCancelable(false).setIcon(R.drawable.ic_question_amber).setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
            for (TypeOfAuthoriser auth : authorisers) {
                if (support2.getName().equalsIgnoreCase(auth.getPreferredName()) && support2.getPhoneCountryCode().equalsIgnoreCase(auth.getPhoneCountryCode()) && support2.getPhoneNumber().equalsIgnoreCase(auth.getPhoneNumber())) {
                    alertDialog.setMessage(String.format(getString(R.string.delete_owners_mandates_staffandauthoriser_popup_message), support2.getName(), support2.getName(), auth.getPosition().toUpperCase().substring(0, 1)));
                    break;
                }
            }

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

        // The nine tiles share one drop handler, which tells them apart by view id.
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
        // Each level button gets the same handler, which works out the level from the dragged
        // tile.
        deleteLevelA.setOnDragListener(onAuthoriserFabDragListener);
        deleteLevelB.setOnDragListener(onAuthoriserFabDragListener);
        deleteLevelC.setOnDragListener(onAuthoriserFabDragListener);
    }

    /**
     * setAdapter(null) detaches the static ownerAdapter from the destroyed view's list;
     * onViewCreated builds a new adapter next time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ownersView.setAdapter(null);
    }

    /**
     * Slides the FAB 500px to the right, or back to its original position when reset is set.
     *
     * @param view - FAB view
     */
    private void animateFab(View view, boolean reset) {
        // Screen metrics are only read and logged; the slide distance is a fixed 500 px on every
        // screen.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int metric = metrics.densityDpi;
        int metricWidth = metrics.widthPixels;
        int metricHeight = metrics.heightPixels;


        Log.e("ADAPTER", "Screen width: " + metricWidth);

        // Rotation is reset to 0 before each slide.
        view.setRotation(0.0f);
        ObjectAnimator mo;
        // reset false slides the button 500 px to the right in 500 ms; true brings it back to 0 in
        // 1000 ms.
        if (reset == false) {
            mo = ObjectAnimator.ofFloat(view, "translationX", 500);
            mo.setDuration(500);

            mo.start();
        } else {
            mo = ObjectAnimator.ofFloat(view, "translationX", 0);
            mo.setDuration(1000);

            mo.start();
        }
    }

    private void animateFabSize(View view, boolean big) {
        // Both view animations are loaded fresh on each call; a view animation changes only how
        // the button is drawn, not its translationX or touch area.
        Animation smallAnim = AnimationUtils.loadAnimation(context, R.anim.owner_delete_fab_normal);
        Animation bigAnim = AnimationUtils.loadAnimation(context, R.anim.owner_delete_fab_big);
        if (big) {
            view.startAnimation(bigAnim);
        } else {
            view.startAnimation(smallAnim);
        }
    }

    /**
     * Handles staff returned from an activity: a staff item is built from the extras and sent to
     * FindImageId, with the position extra as slot number.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.w("ADDBUSINESS_FRAGMENT5", "Inside onActivityResult of Fragment need to edit staff");
        // A cancelled activity returns no data
        if (data == null) {
            return;
        }
        TypeOfAccountStaffAndStatus staffItem = new TypeOfAccountStaffAndStatus();
        staffItem.setName(data.getStringExtra("staff_name"));
        // String.valueOf of a missing extra gives the text "null", not a null value.
        staffItem.setPhoneCountryCode(String.valueOf(data.getStringExtra("staff_idd")));
        staffItem.setPhoneNumber(data.getStringExtra("staff_phone"));
        // The typed getSerializableExtra exists from API 33; older devices use the cast form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            staffItem.setBusinessType(data.getSerializableExtra("businessType", BusinessType.class));
        } else {
            staffItem.setBusinessType((BusinessType) data.getSerializableExtra("businessType"));
        }
        staffItem.setStaffType(data.getStringExtra("staff_role"));


        String main_url = sharedPreferences.getString("MAIN_URL", this.getResources().getString(R.string.service_baseURL));

        if (main_url.contains("dev02.")) {
            main_url = this.getResources().getString(R.string.service_phoenix_baseURL);
        } else if (main_url.contains("api-qa.")) {
            main_url = this.getResources().getString(R.string.service_phoenix_qaURL);
        } else if (main_url.contains("api.")) {
            main_url = this.getResources().getString(R.string.service_phoenix_prodURL);
        } else if (main_url.contains("int01.")) {
            main_url = this.getResources().getString(R.string.service_phoenix_intURL);
        }

        main_url = main_url + this.getResources().getString(R.string.url_phoenix_friend_find);

        FindImageId findImageId = new FindImageId(parentActivity);
        findImageId.execute(main_url, staffItem, data.getIntExtra("position", -1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the add flow the loading mask of AddBusinessAccountActivity is hidden 1000 ms after
        // resume and the owners list redrawn; the static mask must be set by then.
        if(!mode.equals("EditBusiness")) {
            AddBusinessAccountActivity.loading_Mask.postDelayed(() -> {
                AddBusinessAccountActivity.loading_Mask.setVisibility(View.GONE);
                this.ownerAdapter.notifyDataSetChanged();
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh receiver is unregistered each time the fragment pauses.
        LocalBroadcastManager.getInstance(parentActivity).unregisterReceiver(tokenRefresher);
    }

    /**
     * Posts a phone-number lookup. args[0] is the service URL, args[1] is a staff or owner item,
     * and args[2] is the list position. The result is a StringBuilder holding either the response
     * body or a serialised FindFriendResponse error, so callers always get JSON back rather than
     * an IOException.
     *
     * Takes a FindFriendResponse as JSON and applies it to either staff or owner, chosen by
     * canonClassName. For staff, memberId picks the screen slot (1 or 2). For owners, it is an
     * index into owners, or -1 to insert a new owner.
     */
    private class FindImageId extends BackgroundTask {
        /**
         * The context given to the constructor, used for preferences, the private image folder and
         * dialogs.
         */
        private Context context;
        /**
         * Set in startInBackground: the staff slot number, or for an owner the list index, with -1
         * for a new owner.
         */
        private int memberId;
        private TypeOfAccountStaffAndStatus staff;
        private TypeOfOwnerRoleAndStatus owner;
        /**
         * Canonical class name of args[1], recorded in startInBackground and compared in
         * onPostExecute.
         */
        private String canonClassName;

        @Override
        protected void onPostExecute(Object result) {
            // result is the StringBuilder from startInBackground, holding JSON either from the
            // server or built for an error.
            Log.e("OWNER",result.toString());
            FindFriendResponse response;
            Gson gson = GsonHelper.customGson;

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            response = gson.fromJson(result.toString(), FindFriendResponse.class);

            Image image;

            // A success code updates the staff or owner; INVALID_PHONENUMBER still keeps the
            // person with a default image; 401 starts a token refresh; any other code shows an
            // error dialog.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                try {
                    if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus")) {
                        image = response.getFriend().getImage();
                        byte[] imageBytes = response.getFriend().getImage().getImageBytes();
                        String imageId = response.getFriend().getImage().getImageId();
                        // The image is cached as imageId plus ".bmp" in the private image folder,
                        // only when both the bytes and the id are non-empty.
                        if ((imageBytes.length > 0) && (!imageId.isEmpty())) {
                            File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File dir = new File(imageDir + File.separator + imageId + ".bmp");

                            OutputStream os = null;
                            try {
                                // isInsideDir refuses an id that resolves outside the image
                                // folder, such as one containing "../"; the refusal is thrown as
                                // IOException and printed like a write failure.
                                if (!isInsideDir(imageDir, dir)) {
                                    throw new IOException("Invalid image id: " + imageId);
                                }
                                os = new BufferedOutputStream(new FileOutputStream(dir));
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

                        // Slot 1 or 2 is redrawn from the found image; any other memberId updates
                        // only the data.
                        if (memberId == 1) {
                                sup1.clearImage();
                                sup1.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                                sup1.setScaleX(1F);
                                sup1.setScaleY(1F);
                                sup1.setAlpha(0.6F);
                                sup1.setImageURL(parentActivity, image.getImageId(), image.isFace(),true, null);

                                support_1.setVisibility(View.VISIBLE);
                                supportTitle1.setText(staff.getName());
                                supportPhone1.setText(staff.getPhoneNumber());
                                supportPhone1.setTag(staff.getPhoneCountryCode());
                                supportRole1.setText(staff.getStaffType());
                                supportStaff1.setTag(staff);
                                supportStaff1.setOnLongClickListener(supportStaffLongClick);
                                sup1.setOnLongClickListener(supportStaffLongClick);

                        } else if (memberId == 2) {
                                sup2.clearImage();
                                sup2.setImageURL(parentActivity, image.getImageId(), image.isFace(),true,null);

                                sup2.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                                sup2.setScaleX(1F);
                                sup2.setScaleY(1F);
                                sup2.setAlpha(0.6F);

                                support_2.setVisibility(View.VISIBLE);
                                supportTitle2.setText(staff.getName());
                                supportPhone2.setText(staff.getPhoneNumber());
                                supportPhone2.setTag(staff.getPhoneCountryCode());
                                supportRole2.setText(staff.getStaffType());
                                supportStaff2.setTag(staff);
                                supportStaff2.setOnLongClickListener(supportStaffLongClick);
                                sup2.setOnLongClickListener(supportStaffLongClick);

                        }
                        // The staff entry with the same country code plus phone and the exact same
                        // name is replaced by the updated object, which goes to the end of the
                        // list.
                        staff.setImage(image);
                        staff.setStatus(response.getFriend().getStatus());
                        String phoneNumber = staff.getPhoneCountryCode() + staff.getPhoneNumber();
                        String name = staff.getName();
                        for (TypeOfAccountStaffAndStatus s : supportStaff) {
                            if (phoneNumber.equals(s.getPhoneCountryCode() + s.getPhoneNumber()) && name.equals(s.getName())) {
                                supportStaff.remove(s);
                                break;
                            }
                        }
                        supportStaff.add(staff);
                        request.setSupportStaffs(supportStaff);
                        model.select(request);
                    } else if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus")) {
                        image = response.getFriend().getImage();
                        owner.setImage(image);
                        owner.setStatus(response.getFriend().getStatus());

                        byte[] imageBytes = response.getFriend().getImage().getImageBytes();
                        String imageId = response.getFriend().getImage().getImageId();
                        // Owner images are cached when the bytes are non-null and the id
                        // non-empty, so an empty byte array still writes an empty file.
                        if ((imageBytes != null) && (!imageId.isEmpty())) {
                            File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File dir = new File(imageDir + File.separator + imageId + ".bmp");

                            OutputStream os = null;
                            try {
                                if (!isInsideDir(imageDir, dir)) {
                                    throw new IOException("Invalid image id: " + imageId);
                                }
                                os = new BufferedOutputStream(new FileOutputStream(dir));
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
                        } else {
                            // Without image data a fiduciary gets the business drawable as PNG
                            // bytes with id defaultBusiness; the File object made here is never
                            // written.
                            if (owner.isFudiciary()) {
                                Bitmap conv_bm = ((BitmapDrawable) ContextCompat.getDrawable(parentActivity, R.drawable.ic_whoisthis_1)).getBitmap();
                                File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                                if (!imageDir.exists()) {
                                    imageDir.mkdirs();
                                }
                                File dir = new File(imageDir + File.separator + "defaultBusiness.bmp");
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                conv_bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                Image defaultImage = new Image();
                                defaultImage.setFace(false);
                                defaultImage.setImageId("defaultBusiness");
                                defaultImage.setImageBytes(stream.toByteArray());
                                owner.setImage(defaultImage);

                            }
                        }
                        // A known index replaces its entry; a new owner goes before the first "who
                        // owns ", "directors of " or "members of " entry, or at the end when there
                        // is none or the business is a sole owner.
                        if (memberId > -1) {
                            owners.remove(memberId);
                            owners.add(memberId, owner);
                        } else if (!businessType.equals(BusinessType.SOLE_OWNER)) {
                            boolean placed = false;
                            for (int ndx = 0; ndx < owners.size(); ndx++) {
                                Log.e("ADDOWNER","Add owner 10");
                                TypeOfOwnerRoleAndStatus o = owners.get(ndx);
                                if (o.getPreferredName().startsWith("who owns ") ||
                                        o.getPreferredName().startsWith("directors of ") ||
                                        o.getPreferredName().startsWith("members of ")) {
                                    owners.add(ndx, owner);
                                    placed = true;
                                    break;
                                }
                            }
                            if (!placed) {owners.add(owner); }
                        } else owners.add(owner);

                        ownerAdapter.notifyDataSetChanged();
                        ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                        request.setBusinessOwners(owners);
                    }
                    // Both cases are stored the same way as every other change.
                    Log.e("ADDBUSINESS_FRAGMENT5","Saving...");
                    if (!mode.equals("EditBusiness")) {
                        AddNewBusinessDataSource db = new AddNewBusinessDataSource(parentActivity, serial);
                        db.update(request);
                        db.close();
                    } else {
                        OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                        OwnersMandatesStaffActivity.model.select(request);
                    }
                    if (parentActivity instanceof OwnersMandatesStaffActivity) OwnersMandatesStaffActivity.dirty = true;

                } catch (Throwable e) {
                    throw e;
                }

            } else if (response.getErrorCode() == ErrorCode.INVALID_PHONENUMBER.getCode()) {
                // A fiduciary owner gets the business image and everyone else the person
                // silhouette, both with empty bytes, which the posted block fills only for a staff
                // slot.
                Bitmap conv_bm;
                image = new Image();
                image.setFace(false);
                if (owner != null && owner.isFudiciary()) {
                    InputStream is = getResources().openRawResource(R.drawable.ic_whoisthis_1);
                    conv_bm = BitmapFactory.decodeStream(is);
                    image.setImageId("defaultBusiness");
                    image.setImageBytes(new byte[0]);
                } else {
                    image.setImageId("defaultPerson");
                    InputStream is = getResources().openRawResource(R.raw.ic_person_silhouette_white);
                    conv_bm = BitmapFactory.decodeStream(is);
                    image.setImageBytes(new byte[0]);
                }
                BitmapDrawable mDrawable = new BitmapDrawable(getResources(), conv_bm);
                DrawableCompat.wrap(mDrawable);
                DrawableCompat.setTint(mDrawable, ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText));
                Bitmap outBitmap = mDrawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // For a staff slot the image is compressed and saved as defaultPerson.jpg in a
                // block posted to the slot image, which also fills the slot's text.
                if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus")) {
                    if (memberId == 1) {
                        sup1.clearImage();
                        sup1.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                        sup1.setScaleX(1F);
                        sup1.setScaleY(1F);
                        sup1.setAlpha(0.6F);
                        Bitmap finalOutBitmap = outBitmap;
                        BitmapDrawable finalMDrawable = mDrawable;
                        sup1.post(() -> {
                            finalOutBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            image.setImageBytes(stream.toByteArray());
                            File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File dir = new File(imageDir + File.separator + "defaultPerson.jpg");

                            OutputStream os = null;
                            try {
                                os = new BufferedOutputStream(new FileOutputStream(dir));
                                os.write(image.getImageBytes());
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
                            sup1.setImageDrawable(finalMDrawable);

                            support_1.setVisibility(View.VISIBLE);
                            supportTitle1.setText(staff.getName());
                            supportPhone1.setText(staff.getPhoneNumber());
                            supportPhone1.setTag(staff.getPhoneCountryCode());
                            supportRole1.setText(staff.getStaffType());
                            supportStaff1.setTag(staff);
                            supportStaff1.setOnLongClickListener(supportStaffLongClick);
                            sup1.setOnLongClickListener(supportStaffLongClick);
                        });
                    } else if (memberId == 2) {
                        sup2.clearImage();
                        sup2.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                        sup2.setScaleX(1F);
                        sup2.setScaleY(1F);
                        sup2.setAlpha(0.6F);
                        BitmapDrawable finalMDrawable = mDrawable;
                        sup2.post(() -> {
                            conv_bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            image.setImageBytes(stream.toByteArray());
                            File imageDir = context.getDir(context.getResources().getString(R.string.image_folder), Context.MODE_PRIVATE);
                            if (!imageDir.exists()) {
                                imageDir.mkdirs();
                            }
                            File dir = new File(imageDir + File.separator + "defaultPerson.jpg");

                            OutputStream os = null;
                            try {
                                os = new BufferedOutputStream(new FileOutputStream(dir));
                                os.write(image.getImageBytes());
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
                            sup2.setImageDrawable(finalMDrawable);
                            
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
                    // The staff data is updated at once, before the posted slot update runs; with
                    // no friend in the response the status becomes Invited.
                    staff.setImage(image);
                    staff.setStatus(response.getFriend() == null ? "Invited" : response.getFriend().getStatus());
                    String phoneNumber = staff.getPhoneCountryCode() + staff.getPhoneNumber();
                    String name = staff.getName();
                    for (TypeOfAccountStaffAndStatus s : supportStaff) {
                        if (phoneNumber.equals(s.getPhoneCountryCode() + s.getPhoneNumber()) && name.equals(s.getName())) {
                            supportStaff.remove(s);
                            break;
                        }
                    }
                    supportStaff.add(staff);
                    request.setSupportStaffs(supportStaff);
                    model.select(request);
                } else if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus")) {
                    owner.setImage(image);
                    // A known index replaces its entry. Otherwise, with two or more owners, the
                    // search starts at index 1 for the first entry with no user id named
                    // "placeholder" and inserts there; if none is found the index equals the size
                    // and the owner is appended. Example: [you, B, "who owns X?"] puts the owner
                    // at index 2.
                    if (memberId > -1) {
                        owners.remove(memberId);
                        owners.add(memberId, owner);
                    } else {
                        if (owners.size() > 1) {
                            // Insert before the first placeholder entry, otherwise append
                            int ndx = 1;
                            for (; ndx < owners.size(); ndx++) {
                                TypeOfOwnerRoleAndStatus o = owners.get(ndx);
                                if (o.getUserId() == null && o.getName().equalsIgnoreCase("placeholder")) {
                                    break;
                                }
                            }
                            if (ndx == 0) {
                                owners.add(owner);
                            } else {
                                owners.add(ndx,owner);
                            }
                        } else {
                            owners.add(owner);
                        }
                    }
                    ownerAdapter.notifyDataSetChanged();
                    ownersView.smoothScrollToPosition(ownerAdapter.getItemCount() - 1);
                    request.setBusinessOwners(owners);

                    model.select(request);

                }

                if (!mode.equals("EditBusiness")) {
                    AddNewBusinessDataSource db = new AddNewBusinessDataSource(parentActivity, serial);
                    db.update(request);
                    db.close();
                } else {
                    OwnersMandatesStaffActivity.toolbarSubmit.setText("Update");
                    OwnersMandatesStaffActivity.model.select(request);
                }
                if (parentActivity instanceof OwnersMandatesStaffActivity) OwnersMandatesStaffActivity.dirty = true;
            } else if (response.getErrorCode() == 401) {
                // A 401 starts a RefreshToken run on a new thread under its own action name; this
                // lookup is not repeated here.
                RefreshToken refreshToken = new RefreshToken(getActivity(), AccountsActivity.loggedInUser, "za.co.talderex.addbusiness3.getimage");
                Thread t = new Thread(refreshToken);
                t.start();
            } else {
                // Any other code shows a cancelable dialog with a fixed number, the error code and
                // the server's message.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
                // Add the buttons
                builder.setCancelable(true)
                        .setMessage(String.format("[%s] {%s} %s", 3811, response.getErrorCode(), response.getErrorCodeMessage()))
                        .setTitle("Invite Error!")
                        .setIcon(R.drawable.ic_question_amber)
                        .setNeutralButton("OK", (dialog, id) -> {
                            dialog.dismiss();
                        });
                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }

        private boolean isInsideDir(File baseDir, File file) {
            try {
                // Canonical paths resolve ".." and links, and the separator added to base keeps a
                // sibling folder that merely starts with the same text from passing. Example: base
                // ".../app_images/" accepts ".../app_images/a.bmp" but not
                // ".../app_images2/a.bmp".
                String base = baseDir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }
        private FindImageId thisClass;
        /**
         * The phone lookup body, built in startInBackground and kept on the task.
         */
        private GenericPhoneRequest mRequest;
        private String dataToSubmit;

        FindImageId(Context context) {
            super(context);
            this.context = context;
            thisClass = this;
        }

        /**
         * Runs the lookup. Staff calls must pass the slot as args[2]; owner calls may leave it
         * out, meaning -1. Network failures are not thrown: every outcome ends as JSON in the
         * returned StringBuilder.
         */
        @Override
        protected Object startInBackground(final Object... args) {

            mRequest = new GenericPhoneRequest();
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));

            String serviceURL = args[0].toString();

            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            // The canonical name decides the argument's kind; a class that matches neither leaves
            // phone, memberId and both person fields unset.
            canonClassName = args[1].getClass().getCanonicalName();
            if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfAccountStaffAndStatus")) {
                staff = (TypeOfAccountStaffAndStatus) args[1];
                mRequest.setPhoneNumber(staff.getPhoneNumber());
                mRequest.setPhoneCountryCode(String.valueOf(staff.getPhoneCountryCode()));
                memberId = (int) args[2];
            } else if (canonClassName.equals("za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus")) {
                Log.e("ADDBUSINESS_FRAGMENT5","Inside FindImage for owner");
                owner = (TypeOfOwnerRoleAndStatus) args[1];
                mRequest.setPhoneCountryCode(owner.getPhoneCountryCode());
                mRequest.setPhoneNumber(owner.getPhoneNumber());
                if (args.length > 2) {
                    memberId = (int) args[2];
                } else {
                    memberId = -1;
                }
            }
            Log.e("ADDBUSINESS_FRAGMENT5", "TypeOfClass " + canonClassName);


            StringBuilder sb = new StringBuilder();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dataToSubmit = GsonHelper.customGson.toJson(mRequest);
            System.out.println(dataToSubmit);
            DataOutputStream printout = null;
            InputStreamReader input = null;

            try {
                // The body is the trimmed JSON encoded as UTF-8.
                if (dataToSubmit.length() > 0) {
                    baos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
                }

                // Building the URL here makes a malformed address fail as MalformedURLException,
                // an IOException, which the catch below turns into an IO_ERROR response.
                new URL(serviceURL);
                System.out.println("Connecting to: " + args[0].toString());
                System.out.println("Submitting   : " + dataToSubmit);
                // The cast needs an https address; an http one throws ClassCastException, which
                // the IOException catch does not handle.
                HttpsURLConnection connection = (HttpsURLConnection) new URL(serviceURL).openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                connection.setRequestProperty("accept-encoding", "gzip,deflate");
                connection.setRequestProperty("X-Environment", "android");

                connection.setRequestProperty("Content-Encoding", "gzip");
                int postDataLength = dataToSubmit.trim().getBytes().length;
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                // The token is read from AccountsActivity.accessToken at send time.
                connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                // Connect and read each time out after 15 seconds; a timeout is an IOException and
                // ends as IO_ERROR.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.connect();

                printout = new DataOutputStream(connection.getOutputStream());
                printout.write(baos.toByteArray());
                printout.flush();

                // Only HTTP 200 reads the body, unzipping it when the response's Content-Encoding
                // is gzip, and it is read one char at a time into sb.
                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    if ("gzip".equals(connection.getContentEncoding())) {
                        input = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        input = new InputStreamReader(connection.getInputStream());
                    }
                    while (true) {
                        int xc = input.read();
                        if (xc == -1) {
                            break;
                        }
                        sb.append((char) xc);
                    }
                    input.close();
                } else {
                    // Any other status becomes a BAD_GATEWAY response whose message holds the
                    // status code and text, for example "[500] Internal Server Error".
                    FindFriendResponse errResponse = new FindFriendResponse();
                    errResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
                    errResponse.setErrorCodeMessage(String.format("[%s] %s", connection.getResponseCode(), connection.getResponseMessage()));
                    sb.append(GsonHelper.customGson.toJson(errResponse));
                }
                connection.disconnect();
            } catch (IOException e) {
                // Network and stream failures become an IO_ERROR response with a fixed number and
                // the exception's message.
                FindFriendResponse errResponse = new FindFriendResponse();
                errResponse.setErrorCode(ErrorCode.IO_ERROR);
                errResponse.setErrorCodeMessage(String.format("[%s] %s", "3274", e.getLocalizedMessage()));
                sb.append(GsonHelper.customGson.toJson(errResponse));
                e.printStackTrace();
            }
            return sb;
        }
    }

    /**
     * GetHelpContent.call returns before its HTTP reply arrives, so the help dialog is shown from
     * the OkHttp callback and nothing is needed here.
     */
    @Override
    public void onComplete(Object result) {
    }

    /**
     * Draws an authoriser on the tile named by its position, "a1" to "c3" in any case: sets the
     * name, hides the drop note, enables long-press dragging and chooses the image. A null
     * authoriser or position draws nothing, and the tile's tag is left for the caller to set.
     */
    private void addAuthoriser(TypeOfAuthoriser newAuthoriser) {
        // Both default images are decoded and tinted on every call.
        InputStream ins = getResources().openRawResource(za.co.talderex.priviro.R.raw.ic_person_silhouette_white);
        Bitmap defaultTile_bus = ((BitmapDrawable) ContextCompat.getDrawable(parentActivity,
                za.co.talderex.priviro.R.drawable.ic_whoisthis_1)).getBitmap();
        Bitmap defaultTile = BitmapFactory.decodeStream(ins);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), defaultTile);
        BitmapDrawable drawable_bus = new BitmapDrawable(getResources(), defaultTile_bus);
        DrawableCompat.wrap(drawable);
        DrawableCompat.wrap(drawable_bus);
        int dark_purple = ContextCompat.getColor(parentActivity, R.color.colorPrimaryDarkText);
        DrawableCompat.setTint(drawable, dark_purple);
        DrawableCompat.setTint(drawable_bus, dark_purple);

        TileImageView img;
        if (null != newAuthoriser) {
            if (null != newAuthoriser.getPosition()) {
                if ((newAuthoriser.getPosition().equalsIgnoreCase("a1")) == true) {
                    img = auth_img_a1;
                    a1_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_a1.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_a1.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("a2")) == true) {
                    img = auth_img_a2;
                    a2_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_a2.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_a2.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("a3")) == true) {
                    img = auth_img_a3;
                    a3_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_a3.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_a3.setOnLongClickListener(authoriserLongClick);


                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("b1")) == true) {
                    img = auth_img_b1;
                    b1_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_b1.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_b1.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("b2")) == true) {
                    img = auth_img_b2;
                    b2_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_b2.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_b2.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("b3")) == true) {
                    img = auth_img_b3;
                    b3_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_b3.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_b3.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("c1")) == true) {
                    img = auth_img_c1;
                    c1_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_c1.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_c1.setOnLongClickListener(authoriserLongClick);

                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("c2")) == true) {
                    img = auth_img_c2;
                    c2_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_c2.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_c2.setOnLongClickListener(authoriserLongClick);


                } else if ((newAuthoriser.getPosition().equalsIgnoreCase("c3")) == true) {
                    img = auth_img_c3;
                    c3_authoriser_name.setText(newAuthoriser.getPreferredName());
                    ((View) auth_c3.findViewById(R.id.drop_note)).setVisibility(View.GONE);
                    auth_c3.setOnLongClickListener(authoriserLongClick);

                } else {
                    img = null;
                }

                // A position outside the nine codes leaves img null, and clearImage then throws
                // NullPointerException, so the position must be one of those codes.
                img.clearImage();

                // defaultPerson, in any case, shows the tinted silhouette and defaultBusiness,
                // exact case, the tinted business image, both at alpha 0.6; any other id loads by
                // URL at full alpha and CENTER_CROP.
                if (newAuthoriser.getImage().getImageId().equalsIgnoreCase("defaultPerson")) {
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setScaleX(1.0f);
                    img.setScaleY(1.0f);
                    img.setAlpha(0.6f);
                    img.setImageDrawable(drawable);
                } else if (newAuthoriser.getImage().getImageId().equals("defaultBusiness")) {
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setScaleX(1.0f);
                    img.setScaleY(1.0f);
                    img.setAlpha(0.6f);
                    img.setImageDrawable(drawable_bus);
                } else {
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img.setScaleX(1.0f);
                    img.setScaleY(1.0f);
                    img.setAlpha(1.0f);

                    img.setImageURL(parentActivity, newAuthoriser.getImage().getImageId(), newAuthoriser.getImage().isFace(), true, null);
                }

                img.postInvalidate();
            }
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception passes through undeclared;
        // the RuntimeException return type is never produced and only lets callers write throw
        // rethrow$(e).
        throw (T) thrown;
    }

    /**
     * Help content request run by TaskRunner. The constructor builds the URL and body on the
     * calling thread; call sends them and shows the answer in a dialog.
     */
    private class GetHelpContent implements Callable<Object> {
        private String url;
        private ApplicationHelpRequest request;
        private ApplicationHelpResponse response;

        public GetHelpContent(String helpContentId) {
            url = sharedPreferences.getString("MAIN_URL",getResources().getString(R.string.service_baseURL));

            // Map the configured main service host onto the matching phoenix service URL
            if (url.contains("dev02.")) {
                url=parentActivity.getResources().getString(R.string.service_phoenix_baseURL);
            } else if (url.contains("api-qa.")) {
                url=parentActivity.getResources().getString(R.string.service_phoenix_qaURL);
            } else if (url.contains("api.")) {
                url=parentActivity.getResources().getString(R.string.service_phoenix_prodURL);
            } else if (url.contains("int01.")) {
                url=parentActivity.getResources().getString(R.string.service_phoenix_intURL);
            }


            // url_app_help_getcontent is appended to whichever base was chosen.
            url = url + getResources().getString(R.string.url_app_help_getcontent);

            // The body carries device info, the user id and the help content id of the tapped
            // header.
            request=new ApplicationHelpRequest();
            request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(
                    AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()),
                    parentActivity));
            request.setUserId(AccountsActivity.loggedInUser.getUserID());
            request.setHelpContentId(helpContentId);

        }

        /**
         * enqueue returns at once, so the returned response is the field's value before the reply
         * arrives, normally still null.
         */
        @Override
        public Object call() {
            String jsonRequest = GsonHelper.customGson.toJson(request);
            Log.i("ADDBUSINESS_FRAGMENT5", jsonRequest);
            // The Authorization header uses AccountsActivity.accessToken.
            Request request = new Request.Builder().url(url)
                    .addHeader("Accept-Encoding", "gzip,deflate")
                    .header("Content-Type", "application/json; charset=UTF-8")
                    .header("Content-Encoding", "gzip")
                    .header("Content-Language", "en-US")
                    .header("Authorization", "Bearer " + AccountsActivity.accessToken)
                    .post(RequestBody.create(jsonRequest.getBytes())).build();
            // A new client per call: 30 seconds to connect, 90 seconds to write or read.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(90, TimeUnit.SECONDS)
                    .readTimeout(90, TimeUnit.SECONDS)
                    .addInterceptor(new GZipResponseInterceptor())
                    .addInterceptor(new GZipRequestInterceptor())
                    .build();
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ADDBUSINESS_FRAGMENT5", "Failure!!");
                    e.printStackTrace();
                    response=new ApplicationHelpResponse();
                    response.setErrorCode(ErrorCode.NETWORK_ERROR);
                    response.setErrorCodeMessage(e.getMessage());
                }

                @Override
                public void onResponse(Call call, final Response rawResponse) {
                    // OkHttp calls onResponse on a background thread, so the body is read and the
                    // dialog built on the UI thread.
                    parentActivity.runOnUiThread(() -> {
                        try {
                            String myJson = new String(rawResponse.body().bytes());
                            Log.e("ADDBUSINESS_FRAGMENT5", myJson);
                            response=GsonHelper.customGson.fromJson(myJson,ApplicationHelpResponse.class);


                            // Only a success code shows the dialog; any other code shows nothing.
                            if (response.getErrorCode()==ErrorCode.SUCCESS.ordinal()) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder
                                        (parentActivity, R.style.ZeroAlertDialogHelpStyleNew);
                                if (response.getBoldHeader()!=null) {
                                    dialog.setTitle(response.getBoldHeader());
                                } else {
                                    dialog.setTitle("Info");
                                }

                                // The help HTML is wrapped between the htmlstart and htmlend
                                // strings and shown in a WebView with a transparent background.
                                String html = parentActivity.getResources().getString(R.string.htmlstart)
                                        + response.getHelpContent() + parentActivity.getResources().getString(R.string.htmlend);
                                WebView webView = new WebView(parentActivity);
                                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                                webView.setBackgroundColor(ContextCompat.getColor
                                        (parentActivity, android.R.color.transparent));
                                Drawable bell = ContextCompat.getDrawable
                                        (parentActivity, R.drawable.ic_bank_flower);
                                DrawableCompat.wrap(bell).setTint(ContextCompat.getColor
                                        (parentActivity, R.color.colorBlack));

                                // Not cancelable, so OK is the only way out, and pressing it
                                // always clears isHelpActive.
                                dialog.setCancelable(false);
                                dialog.setView(webView);
                                dialog.setIcon(bell);
                                dialog.setNeutralButton("OK", (dialog1, which) -> {
                                    isHelpActive=false;
                                    dialog1.dismiss();
                                });

                                dialog.create().show();
                            }
                        } catch (Exception e) {
                            response=new ApplicationHelpResponse();
                            response.setErrorCode(ErrorCode.NETWORK_ERROR);
                            response.setErrorCodeMessage(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            rawResponse.close();
                        }
                    });
                }
            });
            return response;
        }
    }

}
