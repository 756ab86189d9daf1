/*
 * Drives a PIN entry page: it inflates the layout whose id arrives in the arguments and applies
 * the stored theme to the host activity. It then clears two five-digit PinViews and disables
 * submission. A TextChanged watcher on every digit field of both PinViews re-checks both pins on
 * each edit, and enables the activity's submit button only when each pin holds five characters.
 * The customer profile comes from the arguments or, failing that, from the application object.
 */
package za.co.talderex.priviro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;

public class WhoIsThisFragment3 extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private final String TAG = "WHOISTHIS_PAGE_3";

    /**
     * Both fields are static: create() stores the newest instance, and onCreate stores the host
     * activity, so every instance shares these values.
     */
    private static WhoIsThisFragment3 thisFragment;
    private static WhoIsThisActivity parentActivity;
    private SharedPreferences sharedPreferences;
    private int colorImgTint;
    private int colorTextTint;
    private int colorDDTint;

    private TypeOfUser loggedInUser;
    private CustomerProfile customerProfile;
    private PinView appPin;
    private PinView cardPin;
    private Button submitButton;

    private int popupBackground;

    /**
     * The args bundle must carry a layout resource id under PARAM_CONTENT_VIEW, because
     * onCreateView inflates that id.
     */
    public static WhoIsThisFragment3 create(Bundle args) {
        thisFragment = new WhoIsThisFragment3();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WhoIsThisActivity or this cast throws. onCreateView and onViewCreated
        // both read this field, and onCreate runs before them.
        parentActivity = (WhoIsThisActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);

        /*
         * Begin setting theme
         */
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getContext());
        String theme = sharedPreferences.getString("theme", "DARK");

        // Any value other than "LIGHT" selects the dark theme; the drop-down tint is the same
        // orange in both branches.
        if(theme.equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextLight);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextDark);
            colorDDTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }
        /**
         * End theme part
         */

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize views
        loggedInUser = (TypeOfUser) getArguments().getSerializable("loggedInUser");

        customerProfile = (CustomerProfile) getArguments().getSerializable("userProfile");

        // Falls back to the profile held by the application object when none was passed; the cast
        // requires the application to be a BZApplication.
        if(customerProfile == null) {
            BZApplication bzApplication = (BZApplication) parentActivity.getApplicationContext();
            customerProfile = bzApplication.getCustomerProfile();
        }

        appPin = (PinView) view.findViewById(R.id.appPin);
        cardPin = (PinView) view.findViewById(R.id.cardPin);
        appPin.requestFocus();
        // Submission starts disabled and both pins start empty, so the button can only be turned
        // on by the watchers below.
        WhoIsThisActivity.mSubmit.setEnabled(false);
        appPin.setPin("");
        cardPin.setPin("");

        // initialize submit btn
        submitButton = (Button) parentActivity.findViewById(R.id.submit_btn);

        ((EditText)appPin.findViewById(R.id.pin_0)).addTextChangedListener( new TextChanged( ((EditText)appPin.findViewById(R.id.pin_0)) ));
        ((EditText)appPin.findViewById(R.id.pin_1)).addTextChangedListener( new TextChanged( ((EditText)appPin.findViewById(R.id.pin_1)) ));
        ((EditText)appPin.findViewById(R.id.pin_2)).addTextChangedListener( new TextChanged( ((EditText)appPin.findViewById(R.id.pin_2)) ));
        ((EditText)appPin.findViewById(R.id.pin_3)).addTextChangedListener( new TextChanged( ((EditText)appPin.findViewById(R.id.pin_3)) ));
        ((EditText)appPin.findViewById(R.id.pin_4)).addTextChangedListener( new TextChanged( ((EditText)appPin.findViewById(R.id.pin_4)) ));

        ((EditText)cardPin.findViewById(R.id.pin_0)).addTextChangedListener( new TextChanged( ((EditText)cardPin.findViewById(R.id.pin_0)) ));
        ((EditText)cardPin.findViewById(R.id.pin_1)).addTextChangedListener( new TextChanged( ((EditText)cardPin.findViewById(R.id.pin_1)) ));
        ((EditText)cardPin.findViewById(R.id.pin_2)).addTextChangedListener( new TextChanged( ((EditText)cardPin.findViewById(R.id.pin_2)) ));
        ((EditText)cardPin.findViewById(R.id.pin_3)).addTextChangedListener( new TextChanged( ((EditText)cardPin.findViewById(R.id.pin_3)) ));
        ((EditText)cardPin.findViewById(R.id.pin_4)).addTextChangedListener( new TextChanged( ((EditText)cardPin.findViewById(R.id.pin_4)) ));
    }

    /**
     * One watcher is attached per digit field. The field it receives is stored, but the check
     * reads both whole pins, so it does not matter which field changed.
     */
    private class TextChanged implements TextWatcher {
        private EditText text;
        TextChanged(EditText view) { text = view; }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only when both pins are complete. For example, 5 and 4 digits
            // leave it disabled, and deleting one digit from a full pin disables it again.
            if(appPin.getPin().length() == 5 && cardPin.getPin().length() == 5)
                submitButton.setEnabled(true);
            else
                submitButton.setEnabled(false);
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void afterTextChanged(Editable s) {}
    }
}
