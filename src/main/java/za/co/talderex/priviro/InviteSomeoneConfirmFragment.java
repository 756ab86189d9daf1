/*
 * Shows the entered name and number as a read-only confirmation step. It inflates whatever layout
 * id the activity placed in its arguments and fills two text views from the same arguments. It
 * must be hosted by InviteSomeoneActivity, which onAttach casts to and onCreateView uses to apply
 * the theme.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class InviteSomeoneConfirmFragment extends Fragment {

    private static final String PARAM_CONTENT_VIEW = "content_view";
    private InviteSomeoneActivity parentActivity;

    private SharedPreferences sharedPreferences;
    private int colorImgTint;
    private int colorFormImgTint;

    /*
        Views
     */
    private TextView name;
    private TextView cellphoneNumber;

    private ActivityResultLauncher<Intent> resultHandler = null;

    private InviteSomeoneConfirmFragment thisFragment;
    final String TAG = "INVITE_CONFIRM_FRAGMENT";


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param contentView Fragment arguments.
     * @return A new instance of fragment InviteSomeoneConfirmFragment.
     */
    public static InviteSomeoneConfirmFragment create(Bundle contentView) {
        // The bundle passed in is the activity's shared data bundle, so later writes by the
        // activity show through getArguments.
        InviteSomeoneConfirmFragment dialog = new InviteSomeoneConfirmFragment();
        dialog.setArguments(contentView);
        return dialog;
    }

    public InviteSomeoneConfirmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle parameters = getArguments();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The theme is chosen from the same "theme" preference as the activity, defaulting to
        // "DARK", and is applied to the parent activity.
        String theme = sharedPreferences.getString("theme","DARK");
        if (theme.equals("LIGHT")) {
            parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint =  ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint =  ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);

        } else {
            parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrangeSemi);
        }


        // Inflate the layout for this fragment
        return inflater.inflate(parameters.getInt(PARAM_CONTENT_VIEW), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
            Get the number formatter for Rand
         */
        Locale locale;
        Locale countryLocale;
        NumberFormat numFormat;

        locale = Locale.getDefault();
        // The currency locale is en-ZA when the user's dialling code is 27, otherwise the device
        // default.
        if (AccountsActivity.loggedInUser.getIdd()==27){
            countryLocale = new Locale("en", "ZA");
        } else {
            countryLocale = locale;
        }

        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(countryLocale);
        numFormat = currencyInstance;
        numFormat.setMaximumFractionDigits(0);
        numFormat.setMinimumFractionDigits(0);
        numFormat.setRoundingMode(RoundingMode.FLOOR);

        cellphoneNumber = view.findViewById(R.id.invite_friend_cellno);

        name = view.findViewById(R.id.invite_friend_name);

        // An empty default means a missing key shows a blank field rather than null.
        name.setText(getArguments().getString("name", ""));
        cellphoneNumber.setText(getArguments().getString("cellphoneNumber", ""));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
        When attached to the parent
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is hosted by any other activity. onAttach runs
        // before onCreateView, so parentActivity is set when the theming code uses it.
        this.parentActivity = (InviteSomeoneActivity) context;
    }
}
