/*
 * Shows the add-payee confirmation (thank-you) screen inside AddSendMoneyDetailsActivity.
 * newInstance creates it and stores the given Bundle as its arguments. onAttach then records the
 * host activity and reads those arguments back, so it runs before onCreateView. onCreateView picks
 * a set of tint and text colors from the "theme" preference and inflates a fixed layout.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public class AddPayeeConfirmFragment extends Fragment {

    private static final String TAG = "ADD_PAYEE";
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private static AddPayeeConfirmFragment thisFragment;
    private AddSendMoneyDetailsActivity parentActivity;
    private Bundle args;
    private int colorFormImgTint, colorImgTintDisabled, colorTextTint, spannableTextColor, spannableTotalColor, lineColor, redColor, toolbarImgTint;

    /**
     * Each call also overwrites the static thisFragment with the newest instance.
     */
    public static AddPayeeConfirmFragment newInstance(Bundle args){
        thisFragment = new AddPayeeConfirmFragment();
        thisFragment.setArguments(args);

        return thisFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity type makes this cast throw ClassCastException.
        parentActivity = (AddSendMoneyDetailsActivity)context;
        args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing "theme" key yields "DARK".
        String theme = sharedPreferences.getString("theme", "DARK");

        // Only the exact, case-sensitive string "LIGHT" selects the light palette. "DARK", "light"
        // or any other value falls to the else branch.
        if(theme.equals("LIGHT")){
            colorFormImgTint = ContextCompat.getColor(getActivity(), R.color.colorFormImagesLight);
            colorTextTint = ContextCompat.getColor(getActivity(), R.color.colorToolbarTextLight);
            lineColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextLight);
            spannableTextColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextLight);
            spannableTotalColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextLight);
            // The light palette uses colorRed, while the dark one uses colorLightRed.
            redColor = ContextCompat.getColor(getActivity(), R.color.colorRed);
            toolbarImgTint = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsLight);
        }
        else{
            colorFormImgTint = ContextCompat.getColor(getActivity(), R.color.colorFormImagesDark);
            colorTextTint = ContextCompat.getColor(getActivity(), R.color.colorToolbarTextDark);
            lineColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextDark);
            spannableTextColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextDark);
            spannableTotalColor = ContextCompat.getColor(getActivity(), R.color.colorEditTextTextDark);
            redColor = ContextCompat.getColor(getActivity(), R.color.colorLightRed);
            toolbarImgTint = ContextCompat.getColor(getActivity(), R.color.colorToolbarIconsDark);
        }

        int viewId = R.layout.fragment_addpayee_confirm_thankyou;

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(viewId, container, false);

        return v;
    }
}
