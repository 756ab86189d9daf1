/*
 * A fragment inside AddAccountActivity with one button that continues the add-account flow for an
 * entity the user already has. On click it reads the selected account type and saved entity from
 * the host's spinners and picks the next activity and intent action from them. It also forwards
 * the session values held in the "formData" bundle of its arguments. Arguments come from
 * getInstance, which must be given a bundle containing "formData".
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;

public class AddAccountExisting extends Fragment {

    /**
     * Holds the most recently created instance; each getInstance call replaces it.
     */
    private static AddAccountExisting thisFragment;
    private AddAccountActivity parentActivity;
    private SharedPreferences sharedPreferences;

    public AddAccountExisting() {
        // Required empty public constructor
    }

    public static AddAccountExisting getInstance(Bundle args) {
        thisFragment = new AddAccountExisting();
        thisFragment.setArguments(args);
        return thisFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AddAccountActivity; any other context fails this cast.
        this.parentActivity = (AddAccountActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String theme = this.sharedPreferences.getString("theme", "DARK");
        // Themes the host activity before the layout is inflated; any value other than "LIGHT"
        // gives the dark theme.
        if (theme.equals("LIGHT")) {
            getActivity().setTheme(R.style.AppTheme_Light);
        } else {
            getActivity().setTheme(R.style.AppTheme_Dark);
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_addaccount_existing, container, false);

        Button addButton = view.findViewById(R.id.add_existing_account);
        addButton.setOnClickListener(view1 -> {

            Intent intent = new Intent();
            // Reads static spinners on AddAccountActivity, so they must be set, with an item
            // selected, before the button is pressed.
            AccountTypeAndFee accountSpinnerResult = (AccountTypeAndFee) AddAccountActivity.accountTypes.getSelectedItem();
            ProfileAccount savedAccount = (ProfileAccount) AddAccountActivity.entityList.getSelectedItem();
            Log.e("ADDACCOUNT", savedAccount.getCustomertype());
            Log.e("ADDACCOUNT", CustomerType.INDIVIDUAL.getText());
            // A CHECK account goes to AddCheckAccountActivity. The individual or business action
            // is chosen by comparing the entity's customer type text with
            // CustomerType.INDIVIDUAL.getText(); for example, a CHECK pick on an entity whose type
            // text matches gives addCheckToExistingIndividual. Every other account type goes to
            // AddSavingsOrNoticeAccountActivity.
            if (accountSpinnerResult.getAccountType().equals(AccountType.CHECK)) {
                intent.setClass(parentActivity, AddCheckAccountActivity.class);
                if (!savedAccount.getCustomertype().equals(CustomerType.INDIVIDUAL.getText())) {
                    intent.setAction("za.co.talderex.addCheckToExistingBusiness");
                } else {
                    intent.setAction("za.co.talderex.addCheckToExistingIndividual");
                }
            } else {
                intent.setAction("za.co.talderex.addSavingsToExisting");
                intent.setClass(parentActivity, AddSavingsOrNoticeAccountActivity.class);
            }
            // getArguments() must hold a "formData" bundle. Its values are copied into the intent,
            // with 0 and 0.0 used when the expiry or minimum keys are missing.
            Bundle fromBundle = getArguments().getBundle("formData");
            Spinner savedEntity = parentActivity.findViewById(R.id.legalEntity);
            // Unlike the branch above, these extras read the spinners through the host's views by
            // id rather than through the static fields.
            intent.putExtra("accountTypeAndFee", (AccountTypeAndFee)((Spinner)parentActivity.findViewById(R.id.entityAccount)).getSelectedItem());
            intent.putExtra("fromAccounts", fromBundle.getString("fromAccounts"));
            intent.putExtra("profileAccounts", fromBundle.getSerializable("profileAccounts"));
            intent.putExtra("profileAccount", (ProfileAccount) savedEntity.getSelectedItem());
            intent.putExtra("accessToken", fromBundle.getString("accessToken"));
            intent.putExtra("tokenExpiry", fromBundle.getLong("tokenExpiry", 0));
            intent.putExtra("userProfile", fromBundle.getSerializable("userProfile"));
            intent.putExtra("loggedInUser", fromBundle.getSerializable("loggedInUser"));
            intent.putExtra("businessCheckMin", fromBundle.getDouble("businessCheckMin", 0.0));
            intent.putExtra("personalCheckMin", fromBundle.getDouble("personalCheckMin", 0.0));
            startActivity(intent);
        });

        return view;
    }
}
