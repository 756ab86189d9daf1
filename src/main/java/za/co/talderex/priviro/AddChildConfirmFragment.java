/*
 * Shows the final confirmation summary for adding a child. onAttach pulls the pending
 * AddChildRequest from the SharedAddChildViewModel scoped to the host activity. onCreateView picks
 * theme colours and inflates the layout named in the arguments. onViewCreated fills an HTML string
 * template with the child's name, ID number, document phrase and pronouns chosen to match the
 * title, then renders it in a WebView. It also stores the host activity's confirm button in a
 * static field.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedAddChildViewModel;
import za.co.torbeto.phoenix.common.external.pojo.registration.AddChildRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;

@SuppressWarnings("ConstantConditions")
public class AddChildConfirmFragment extends Fragment {

    private static final String PARAM_CONTENT_VIEW = "content_view";
    private String TAG = "INVITECHILD";
    private SharedPreferences sharedPreferences;
    private SharedAddChildViewModel model;
    /**
     * Static, so every instance shares the activity and button last set by onAttach and
     * onViewCreated; newInstance likewise overwrites thisFragment on each call.
     */
    private static AddChildActivity parentActivity;
    private static Button submitButton;
    private static AddChildConfirmFragment thisFragment;
    private AddChildRequest request;
    private Bundle args;
    private WebView webView;
    private int disableColor;
    private int textColor;

    public AddChildConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments must hold a layout resource ID under "content_view", which onCreateView
     * inflates.
     */
    public static AddChildConfirmFragment newInstance(Bundle args) {
        thisFragment = new AddChildConfirmFragment();
        thisFragment.setArguments(args);

        return thisFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        parentActivity = (AddChildActivity) context;
        model = new ViewModelProvider(parentActivity).get(SharedAddChildViewModel.class);
        // Read once at attach time, so the request must already be in the view model before the
        // fragment attaches; later updates to the LiveData are not picked up here.
        request = model.getData().getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        args = getArguments();

        // Any stored value other than exactly "LIGHT", including a missing preference, takes the
        // dark branch.
        String sharedPrefTheme = sharedPreferences.getString("theme", "DARK");
        if (sharedPrefTheme.equals("LIGHT")) {
            disableColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
        } else {
            disableColor = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
            textColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextLight);
        }

        return inflater.inflate(args.getInt(PARAM_CONTENT_VIEW), parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        submitButton = parentActivity.findViewById(R.id.btnConfirm);

        webView = view.findViewById(R.id.addchild_summary_final);

        String fullName = String.format("%s %s", request.getName(), request.getSurname());

        // Only an exact, case-sensitive "Mr" yields the male forms; every other title, for example
        // "Ms" or "mr", gets her/Her/She.
        String prefix = request.getTitle().equals("Mr") ? "his" : "her";

        String firstTitle = request.getTitle().equals("Mr") ? "His" : "Her";
        String secondTitle = request.getTitle().equals("Mr") ? "him" : "her";
        String thirdTitle = request.getTitle().equals("Mr") ? "He" : "She";

        // Uses only the first registration document, so the list needs at least one entry; a type
        // text of "ID Book" with title "Mr" becomes "His id book".
        String docType = request.getRegistrationDocuments().get(0).getDocumentType().getText().toLowerCase();
        docType = firstTitle + " " + docType;

        String termsUrl = getResources().getString(R.string.url_terms_and_conditions);

        // The arguments fill the template's placeholders in this order: full name, ID number,
        // document phrase, object pronoun, subject pronoun, possessive pronoun, terms URL.
        String htmlString = String.format(parentActivity.getResources().getString(R.string.addchild_confirm), fullName, request.getIdNumber(), docType, secondTitle, thirdTitle, prefix, termsUrl);

        // A null base URL makes relative links in the HTML resolve against about:blank; the
        // transparent background lets the fragment layout show behind the page.
        webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));

        TileImageView teddy = view.findViewById(R.id.entity_logo);
        TextView teddyName = view.findViewById(R.id.entity_name);

        // The application context must be a BZApplication for this cast to succeed.
        CustomerProfile customerProfile = ((BZApplication) parentActivity.getApplicationContext()).getCustomerProfile();

        ProfileAccount profileAccount = new ProfileAccount(customerProfile.getIndividualPrimaryCheckAccount(), new byte[0], AccountsActivity.loggedInUser.getUserID());
    }
}
