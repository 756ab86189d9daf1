package za.co.talderex.priviro;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Callback;
import za.co.talderex.priviro.types.ZeroAddBusinessRequest;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

/**
 * Fifth page of the business account flow, hosted by either AddBusinessAccountActivity (add mode)
 * or OwnersMandatesStaffActivity (edit mode). Most state is static, so every instance shares it
 * and the last writer wins.
 */
public class AddBusinessAccountFragment5 extends Fragment implements AddOwnerInterface, TaskRunner.Callback<Object> {

    private static Bundle pageData;
    static ZeroAddBusinessRequest request;
    private Context context;

    private static String accessToken;
    private SharedAddBusinessViewModel model;
    private SharedPreferences sharedPreferences;
    private static int colorDropDownArrowTint, formIconColorTint, colorToolbarIconTint, colorPlusTint;
    private static int subToolbarBackground, toolbarBackground;
    private static BusinessType businessType;
    /**
     * Starts as "AddBusiness". Only an OwnersMandatesStaffActivity host switches it to
     * "EditBusiness", and onCreateView sets it again on every view creation.
     */
    private static String mode = "AddBusiness";
    private static AppCompatActivity parentActivity;
    private List<LegalEntityAndFees> legalEntityAndFeesList;
    private RecyclerView ownersView;
    private String serial;
    private CustomFAB deleteOwner, deleteLevelA, deleteLevelB, deleteLevelC;
    private ImageButton addOwn;
    private ImageView deleteSupport1, deleteSupport2;
    private Vibrator vibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must not be null: serial, businessType and accessToken are all read from this
        // bundle.
        pageData = getArguments();

        Log.e("ADDBUSINESS_FRAGMENT5", "Class name: " + getActivity().getClass().getCanonicalName());

        if (getActivity() instanceof OwnersMandatesStaffActivity) {
            parentActivity = (OwnersMandatesStaffActivity) getActivity();
            mode = "EditBusiness";
        } else {
            parentActivity = (AddBusinessAccountActivity) getActivity();
        }
        context = getActivity();
        // The view model is scoped to the host activity, so this page shares the request with the
        // other pages of the flow.
        model = new ViewModelProvider(parentActivity).get(SharedAddBusinessViewModel.class);

        serial = pageData.getString("serial");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the vibrator is ready before any view work.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the layout.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() instanceof OwnersMandatesStaffActivity) {
            mode = "EditBusiness";

            // In edit mode businessType must be present, since a null value throws on equals. A
            // type outside these five leaves the previous static value in place.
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
            // Only add mode reads the fee list; in edit mode it stays null.
            legalEntityAndFeesList = (ArrayList<LegalEntityAndFees>) pageData.getSerializable("legalEntityAndFees");
            mode = "AddBusiness";
        }

        Log.w("ADDBUSINESS_FRAGMENT5", "Mode: " + mode + " " + mode + " " + mode + " " + mode + " " + mode + " " + mode);

        // The observer is tied to the activity's lifecycle, not the view's, so it keeps updating
        // the static request as long as the host lives.
        model.getRequest().observe(parentActivity, x -> request = x);
        // Read the current value straight away so request is set before the observer first fires.
        request = model.getRequest().getValue();

        // The add flow takes the type as given. The edit flow maps only three types, so TRUST and
        // PARTNERSHIP keep the value set in the block above.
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
        // A missing preference counts as DARK; only the exact string "LIGHT" picks the light
        // palette.
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {

            colorDropDownArrowTint = ContextCompat.getColor(parentActivity, R.color.colorSpinnerArrowLight);
            formIconColorTint = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
            colorToolbarIconTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            subToolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorSubToolbarBackgroundLight);
            toolbarBackground = ContextCompat.getColor(parentActivity, R.color.colorToolbarBackgroundLight);
            // The plus tint is the same in both themes.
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

        // Both views share one Drawable instance, so a later tint change on it shows in both.
        deleteSupport1.setImageDrawable(delete);
        deleteSupport2.setImageDrawable(delete);

        ImageView arrowHead = layout.findViewById(R.id.arrow_head);
        ImageView arrowHead_C = layout.findViewById(R.id.arrow_head_c);

        arrowHead.setImageDrawable(x);
        arrowHead_C.setImageDrawable(x);
        addOwn.setImageDrawable(add);

        ownersView = layout.findViewById(R.id.owners_and_officials);
        // Drop any child views left in the list before it is filled.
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
        // All four delete buttons share this single tinted icon instance.
        deleteLevelC.setImageDrawable(deleteIcon);

        // The level C authoriser row is hidden when adding a business and only appears when
        // editing.
        if (context instanceof AddBusinessAccountActivity) {
            layout.findViewById(R.id.levelc).setVisibility(View.GONE);
        }

        // All delete buttons start in animateFab's false state.
        animateFab(deleteOwner, false);
        animateFab(deleteLevelA, false);
        animateFab(deleteLevelB, false);
        animateFab(deleteLevelC, false);

        accessToken = pageData.getString("accessToken");

        questionInfo.setBounds(0, 50, 10, 50);

        ((TextView) layout.findViewById(R.id.header_1)).setCompoundDrawablesWithIntrinsicBounds(null, null, questionInfo, null);
        ((TextView) layout.findViewById(R.id.header_2)).setCompoundDrawablesWithIntrinsicBounds(null, null, questionInfo, null);
        ((TextView) layout.findViewById(R.id.header_3)).setCompoundDrawablesWithIntrinsicBounds(null, null, questionInfo, null);

        // These padding values are raw pixels, not dp, so their visual size varies with screen
        // density.
        layout.findViewById(R.id.header_1).setPadding(20, 20, 10, 20);
        layout.findViewById(R.id.header_2).setPadding(20, 20, 10, 20);
        layout.findViewById(R.id.header_3).setPadding(20, 20, 10, 20);

        return layout;
    }

}
