/*
 * Shows the outcome of a friend invitation as a short confirmation panel built in code inside an
 * inflated layout. onCreateView runs first: it takes the host activity, reads the Friend held in
 * the activity-scoped SharedFriendModel, and picks text colours from the saved theme before
 * inflating the layout named in the arguments. onViewCreated then reads a "status" and a
 * serialized "response" from the same arguments and adds a "Confirmed:" header and a detail line
 * to the layout's content container. The detail line is the success message or the bracketed error
 * code with its message. Most fields are static, so views and colours are shared by every instance
 * of the fragment.
 */
package za.co.talderex.priviro;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedFriendModel;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.friend.dto.Friend;
import za.co.torbeto.phoenix.common.global.friend.dto.InviteFriendResponse;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class InviteFriendThankyouFragment extends Fragment {

    /**
     * Argument key holding the layout resource id that onCreateView inflates; a missing key makes
     * getInt return 0.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private final String TAG = "INVITEFRIEND_CONFIRM";
    /**
     * Static, so the most recent instance made by create() replaces any earlier one; the same
     * holds for the other static fields, which the latest onCreateView or onViewCreated
     * overwrites.
     */
    private static InviteFriendThankyouFragment thisFragment;
    private static AddFriendPromptActivity parentActivity;

    private static int lineColor;
    private static int redColor;
    private static int toolbarImgTint;
    private static int colorTitleBright;
    private static int spannableTotalColor;
    private static int spannableTextColor;
    private SharedPreferences sharedPreferences;
    private static Button saveButton;
    private static RelativeLayout mask;
    private SharedFriendModel model;
    private static TypeOfUser loggedInUser;
    private static ProfileAccount forWho;
    private Friend friend;
    private static TileImageView friendImage;
    private static TileImageView entityImage;
    private static TextView notWithZero;
    private static TextView accountName;
    private static TextView entityName;
    private static TextView friendDetail;
    private static String accessToken;


    /**
     * Factory that stores the bundle as the fragment's arguments; callers must include the layout
     * id, "forWho", "status" and "response" keys that the lifecycle methods read.
     */
    public static InviteFriendThankyouFragment create(Bundle arguments) {
        thisFragment = new InviteFriendThankyouFragment();
        thisFragment.setArguments(arguments);
        return thisFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();

        // The cast requires the host to be an AddFriendPromptActivity; any other host throws
        // ClassCastException here.
        parentActivity = (AddFriendPromptActivity) getActivity();

        int contentViewLayoutRes = args.getInt(PARAM_CONTENT_VIEW);

        // Scoping the provider to the activity returns the same SharedFriendModel instance that
        // other screens of that activity use, so the friend read next is the one already placed
        // there.
        model = new ViewModelProvider(parentActivity)
                .get(SharedFriendModel.class);

        // Read once at view creation and used later for the success text; a later change to the
        // model does not update this field.
        friend = model.getRequest().getValue();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        String themeStyle = sharedPreferences.getString("theme","DARK");


        // Only the exact value "LIGHT" selects the light palette; the default "DARK", an unset
        // preference or any other string falls to the dark palette. The title colour is the same
        // in both branches.
        if(themeStyle.equals("LIGHT")){

            lineColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
            spannableTextColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
            spannableTotalColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            redColor = ContextCompat.getColor(parentActivity, R.color.colorRed);
            toolbarImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorTitleBright = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);

        } else {

            lineColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrangeSemi);
            spannableTextColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrangeSemi);
            spannableTotalColor= ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            redColor = ContextCompat.getColor(parentActivity, R.color.colorLightRed);
            toolbarImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorTitleBright = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);



        }

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(contentViewLayoutRes, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        friendImage = view.findViewById(R.id.friend_image);
        notWithZero = view.findViewById(R.id.not_with_zero);

        // These two views belong to the activity's layout, not this fragment's view, so they are
        // looked up through parentActivity.
        mask = parentActivity.findViewById(R.id.popup_mask);
        saveButton = parentActivity.findViewById(R.id.btnConfirm);

        // From Android 13 the typed getSerializable overload is used; older versions use the
        // untyped call and a cast. The same split repeats for each response below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            forWho = getArguments().getSerializable("forWho", ProfileAccount.class);
        } else {
            forWho = (ProfileAccount) getArguments().getSerializable("forWho");
        }


        LinearLayout linearLayout = view.findViewById(R.id.content);

        // Both fonts load from the app's assets on every view creation; a missing asset file makes
        // createFromAsset throw.
        Typeface boldFont = Typeface.createFromAsset( getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset( getContext().getAssets(), "fonts/Roboto-Regular.ttf");

        // Root container for the confirmation content
        LinearLayout final_rootLayout = new LinearLayout(parentActivity);
        // Vertical root that stacks the header row above the detail row; it is appended to the
        // inflated content container at the end of this method.
        LinearLayout.LayoutParams final_rootLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final_rootLayout.setOrientation(LinearLayout.VERTICAL);
        final_rootLayout.setLayoutParams(final_rootLayoutParams);
        final_rootLayout.setId(View.generateViewId());

        // Header Title
        LinearLayout final_headLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams final_headLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final_headLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Layout parameter margins are in pixels, so the 25 px side inset looks narrower on denser
        // screens; the detail row uses the same values.
        final_headLayoutParams.setMarginStart(25);
        final_headLayoutParams.setMarginEnd(25);
        final_headLayout.setLayoutParams(final_headLayoutParams);
        final_headLayout.setId(View.generateViewId());

        TextView final_headTitle = new TextView(parentActivity);
        LinearLayout.LayoutParams final_headTitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final_headTitle.setText("Confirmed:");
        final_headTitle.setLayoutParams(final_headTitleParams);
        final_headTitle.setId(View.generateViewId());
        final_headTitle.setTextColor(colorTitleBright);
        final_headTitle.setTextSize(14f);
        final_headTitle.setTypeface(boldFont);
        final_headTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        final_headLayout.addView(final_headTitle);

        final_rootLayout.addView(final_headLayout);

        // Detail Section
        LinearLayout final_detailLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams final_detailLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final_detailLayout.setOrientation(LinearLayout.HORIZONTAL);
        final_detailLayoutParams.setMarginStart(25);
        final_detailLayoutParams.setMarginEnd(25);
        final_detailLayout.setLayoutParams(final_detailLayoutParams);
        final_detailLayout.setId(View.generateViewId());

        TextView final_detailText = new TextView(parentActivity);
        LinearLayout.LayoutParams final_detailTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The key must be present: a null status throws NullPointerException on the equals call
        // below.
        String status = getArguments().getString("status");

        // Only the "invite_friend" status reads the response as an InviteFriendResponse and shows
        // its own message on success; any other status reads a StandardResponse and builds the
        // success text from the friend taken from the model.
        if (status.equals("invite_friend")) {

            InviteFriendResponse response;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                response = getArguments().getSerializable("response", InviteFriendResponse.class);
            } else {
                response = (InviteFriendResponse) getArguments().getSerializable("response");
            }

            // On failure both branches show the code in square brackets followed by its message,
            // so a failed invite always displays its code.
            if(response.getErrorCode( )== ErrorCode.SUCCESS.getCode())
                final_detailText.setText(response.getMessage());
            else
                final_detailText.setText(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()));

        } else {

            StandardResponse response;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                response = getArguments().getSerializable("response", StandardResponse.class);
            else
                response = (StandardResponse) getArguments().getSerializable("response");

            // The success text takes the nickname and phone number from the friend read in
            // onCreateView, so that friend must be non-null on this path.
            if(response.getErrorCode()==ErrorCode.SUCCESS.getCode())
                final_detailText.setText(String.format("Friend %s with number %s invited.",friend.getNickName( ),friend.getPhoneNumber( )));
            else
                final_detailText.setText(String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()));

        }

        final_detailText.setLayoutParams(final_detailTextParams);
        final_detailText.setId(View.generateViewId());
        // The detail text uses spannableTotalColor, chosen by theme in onCreateView, so that
        // method must have run before this one.
        final_detailText.setTextColor(spannableTotalColor);
        final_detailText.setTextSize(14f);
        final_detailText.setTypeface(regularFont);
        final_detailText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        final_detailLayout.addView(final_detailText);


        final_rootLayout.addView(final_detailLayout);

        // R.id.content must exist in the inflated layout; otherwise findViewById returns null and
        // addView throws.
        linearLayout.addView(final_rootLayout);

    }

}
