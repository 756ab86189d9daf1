/*
 * Collects a cellphone number with its country dialling code and an ID number, checks them, and
 * then hands off to ConfirmRegisterOTP. onAttach stores the hosting PairDevice in a static field.
 * onCreateView then uses that field for intent extras and as the lifecycle owner, so attach must
 * come before view creation. Text watchers copy what is typed into the shared PairDevice.model
 * data, and a focus listener flags numbers already held in UserDataSource. The submit listener
 * checks connectivity, the ID checksum and the number's form before starting the next screen and
 * finishing the host.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import za.co.talderex.priviro.types.CellphoneNumber;
import za.co.talderex.priviro.types.PairDeviceData;
import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.talderex.priviro.types.TypeOfUser;

public class CustomerAddPairFragment extends Fragment {

    final String TAG = "PAIRNEWCUSTFRAG";

    private EditText cellphoneNo;
    private Spinner countrySpinner;

    private String serial;
    private RelativeLayout waitWhileLoading;
    /**
     * Static, so it outlives any one instance; set in onAttach and read by onCreateView, the
     * submit listener and the connectivity check.
     */
    private static PairDevice parentActivity;

    private SharedPreferences sharedPreferences;

    private TypedArray flagArray;
    private String[] countryArray;
    private String[] countryIDDs;

    private PairDeviceData pairDeviceData;

    /**
     * Set in the constructor, so it refers to the most recently constructed instance.
     */
    public static CustomerAddPairFragment thisFragment;
    private Button submit;

    private EditText idNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Any stored value other than LIGHT, including a missing preference, selects the dark
        // theme.
        if (!sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
            getActivity().setTheme(R.style.AppTheme_Dark);

            ContextCompat.getColor(getContext(), R.color.colorToolbarIconsDark);
            ContextCompat.getColor(getContext(), R.color.colorToolbarTextDark);

            ContextCompat.getColor(getContext(), R.color.colorPrimaryOrangeSemi);

        } else {
            getActivity().setTheme(R.style.AppTheme_Light);

            ContextCompat.getColor(getContext(), R.color.colorToolbarIconsLight);
            ContextCompat.getColor(getContext(), R.color.colorToolbarTextLight);

            ContextCompat.getColor(getContext(), R.color.colorPrimaryOrange);
        }

        View view = inflater.inflate(R.layout.fragment_pairnewcustomer, container, false);

        countrySpinner = (Spinner) view.findViewById(R.id.phone_country);

        cellphoneNo = (EditText) view.findViewById(R.id.pair_cellNoInput_new);
        idNumber = (EditText) view.findViewById(R.id.new_idNumber);

        // Install identifier passed to each UserDataSource this fragment opens.
        serial = new UniqueInstallID().id(getActivity());
        pairDeviceData = PairDevice.model.getData().getValue();

        countryArray = getResources().getStringArray(R.array.countries);
        flagArray = getResources().obtainTypedArray(R.array.country_flags);
        countryIDDs = getResources().getStringArray(R.array.country_idds);

        pairDeviceData = PairDevice.model.getData().getValue();
        // Keeps the field in step with later values of the shared data; the observer is tied to
        // the host activity's lifecycle rather than the fragment's.
        PairDevice.model.getData().observe(parentActivity, new Observer<PairDeviceData>() {
            @Override
            public void onChanged(PairDeviceData pairDeviceData) {
                CustomerAddPairFragment.this.pairDeviceData = pairDeviceData;
            }
        });

        cellphoneNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs the duplicate check only when focus leaves the field: a count above zero
                // means this dialling code plus number is already stored, otherwise any earlier
                // error is cleared.
                if (!hasFocus) {
                    Log.w(TAG, "Inside OnFocusChanged");
                    Spinner phoneCountry = (Spinner) view.findViewById(R.id.phone_country);
                    int idd = ((TypeOfCountry) phoneCountry.getSelectedItem()).getIdd();

                    UserDataSource userDataSource = new UserDataSource(getActivity(), serial);

                    if (userDataSource.count(new CellphoneNumber(idd, cellphoneNo.getText()
                            .toString())) > 0) {

                        cellphoneNo.setError("Invalid. Number already registered on device");
                    } else
                        cellphoneNo.setError(null);

                    userDataSource.close();
                }
            }
        });

        // Default dialling code, replaced by the intent's idd extra when present; it decides which
        // spinner row starts selected.
        int idd = 27;

        if (parentActivity.getIntent().hasExtra("idd")) {
            idd = parentActivity.getIntent().getIntExtra("idd", idd);
        }

        List<TypeOfCountry> ct = new ArrayList<>();

        int i = 0;
        // Stays 0 when no country matches, so the first row is selected; if several rows share the
        // code, the last one wins because the loop keeps overwriting it.
        int selection = i;
        // The three resource arrays are parallel, so index i must describe the same country in
        // each.
        for (i = 0; i < countryArray.length; i++) {
            TypeOfCountry type = new TypeOfCountry();
            type.setCountryText(countryArray[i]);
            type.setFlagResourceID(flagArray.getResourceId(i,0));
            type.setIdd(Integer.valueOf(countryIDDs[i]));

            ct.add(type);
            if (type.getIdd() == idd)
                selection = i;
        }

        Log.i(TAG, "Init CountryFlagOnlyAdapter");

        CountryFlagOnlyAdapter adapter = new CountryFlagOnlyAdapter(getActivity(),
                R.layout.layout_country_spinner, ct);

        // The flag resource IDs have already been copied into the list, so the typed array is
        // released here and must not be read afterwards.
        flagArray.recycle();
        countrySpinner.setAdapter(adapter);
        countrySpinner.setSelection(selection);

        // Intent values prefill the fields only while they are still empty.
        if (parentActivity.getIntent().hasExtra("cellNumber") && TextUtils.isEmpty(cellphoneNo.getText()))
        {
            cellphoneNo.setText(parentActivity.getIntent().getStringExtra("cellNumber"));

        }

        if (parentActivity.getIntent().hasExtra("idNumber") && TextUtils.isEmpty(idNumber.getText()))
        {
            idNumber.setText(parentActivity.getIntent().getStringExtra("idNumber"));
        }

        cellphoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes into the current value of the shared data in place without setting a new
                // value, so LiveData observers are not called.
                PairDevice.model.getData().getValue().setCellNumber(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        idNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PairDevice.model.getData().getValue().setIdNumber(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    ;

    /**
     * Checks run in order: connectivity, then the ID checksum, then the number's form, and each
     * failure stops the rest. A number that does not start with 0 or has 8 characters or fewer
     * leaves the screen unchanged with no message.
     */
    View.OnClickListener onSubmitClick = new View.OnClickListener() {
        public void onClick(View v) {

            UserDataSource userDataSource = new UserDataSource(
                    getActivity(), serial);
            // Any non-zero transport code counts as connected.
            if (isConnectedToInternet(parentActivity) > 0) {

                if (isValidIDNumber(idNumber.getText().toString())) {

                    if (cellphoneNo.getText().toString().startsWith("0") &&
                            cellphoneNo.getText().toString().length() > 8) {

                        int idd = Integer.valueOf(String.valueOf
                                (((TypeOfCountry) countrySpinner.getSelectedItem()).getIdd()));

                        TypeOfUser user = userDataSource.get(new CellphoneNumber(idd,
                                cellphoneNo.getText().toString()));

                        // A stored user with a surname and a telephone number containing the typed
                        // number counts as already paired.
                        if (user.getSurName() != null && user.getTelNumber() != null &&
                                user.getTelNumber().contains(cellphoneNo.getText().toString()))

                        {
                            cellphoneNo.setError("Number already paired on device");
                            cellphoneNo.setEnabled(true);
                        } else {

                            Intent confirmRegPairing = new Intent(parentActivity, ConfirmRegisterOTP.class);

                            confirmRegPairing.putExtra("cellNo", cellphoneNo.getText().toString());
                            confirmRegPairing.putExtra("idd", ((TypeOfCountry) countrySpinner
                                    .getSelectedItem()).getIdd());

                            confirmRegPairing.putExtra("IDNumber", idNumber.getText().toString());

                            // The action string tags the request as coming from this pairing path;
                            // the extras carry the number, the dialling code and the ID.
                            confirmRegPairing.setAction("za.co.talderex.frompairnew");

                            parentActivity.startActivity(confirmRegPairing);
                            // Finishing the host removes the pairing screen from the back stack,
                            // so going back from the OTP screen does not return here.
                            parentActivity.finish();
                        }
                    }
                } else
                    Toast.makeText(getContext(), "Please supply a valid ID Number", Toast.LENGTH_LONG).show();

            } else
                Toast.makeText(getContext(),
                        "No internet connectivity available. Please correct",
                        Toast.LENGTH_LONG).show();

            // Closed on every branch, including those that only show a toast.
            userDataSource.close();

        }
    };

    /**
     * Returns 3 for VPN, 2 for Wi-Fi and 1 for cellular. It returns 0 when there is no manager, no
     * active network or only some other transport. VPN is tested first, so a VPN over Wi-Fi
     * reports 3.
     */
    public static int isConnectedToInternet(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        int result = 0;

        if (cm != null) {

            NetworkCapabilities capabilities =
                    cm.getNetworkCapabilities(cm.getActiveNetwork());

            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    result = 3;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    result = 2;
                } else {
                    if (capabilities.hasTransport
                            (NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        result = 1;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity is not a PairDevice.
        parentActivity = (PairDevice) context;

    }

    public CustomerAddPairFragment() {
        thisFragment = this;
    }

    /**
     * Returns true only when the last character equals a check digit computed from the characters
     * before it. Even-position digits are summed, and odd-position digits are joined into one
     * number, doubled and digit-summed. The check digit is 10 minus the combined total with its
     * first digit dropped, with 10 mapped to 0. For 1234567890128: evens 1+3+5+7+9+1=26, odds
     * 246802*2=493604 with digits summing to 26, total 52, 10-2=8, matching the final 8.
     */
    private boolean isValidIDNumber(String id){
        try {
            if (!id.isEmpty()){

                // Splits into single characters: the lookahead matches every gap except the one
                // before the first character.
                String[] dgt = id.trim().split("(?!^)");
                String oddTemp = "";
                int evenCheck = 0;
                boolean valid = true;

                // Stops before the last character, which is the check digit under test.
                for (int i = 0; i < dgt.length - 1; i++){
                    Log.i(TAG, "ID digit: " + dgt[i]);
                    if (i % 2 > 0)
                        oddTemp += dgt[i];
                    else
                        evenCheck += Integer.parseInt(dgt[i]);
                }

                int oddCheck = (Integer.parseInt(oddTemp)) * 2;
                int idCheck = 0;
                String[] oddTemp2 = String.valueOf(oddCheck).trim().split("(?!^)");

                for (int i = 0; i < oddTemp2.length; i++) {
                    idCheck += Integer.parseInt(oddTemp2[i]);
                }

                String evensCheck = String.valueOf(idCheck + evenCheck);
                Log.e("IDCHECK", "evensCheck: " + evensCheck);

                // A total under 10 leaves an empty string here, so parseInt throws and the method
                // returns false.
                String lastDigit = String.valueOf(10 - Integer.parseInt(evensCheck.substring(1)));

                // A units digit of 0 gives 10; keeping only the second character maps it to 0.
                if (lastDigit.length() == 2)
                    lastDigit = lastDigit.substring(1);

                Log.e("IDCHECK", "lastDigit: " + lastDigit);
                Log.e("IDCHECK", "compare with: " + dgt[dgt.length-1]);

                if (lastDigit.equalsIgnoreCase(dgt[dgt.length-1]))
                    valid &= true;
                else
                    valid &= false;

                // These lines read up to index 10, so input shorter than 11 characters throws here
                // and ends in false even when the checksum passed.
                Log.e("IDCHECK", "dobi: " + id.substring(0,6));
                Log.e("IDCHECK", "ZeroGender: " + (Integer.parseInt(dgt[6]) < 5 ? "Female" : "Male"));
                Log.e("IDCHECK", "seqNo: " + id.substring(7,10));
                Log.e("IDCHECK", "saCit: " + (Integer.parseInt(dgt[10]) == 0 ? true : false));

                Log.e("IDCHECK", "Valid: " + valid);
                Log.e("PAIRNEWCUSTFRAG", "dobFormat Length: " + getResources().getString(R.string.date_format).split("[-/]").length);

                Log.e("IDCHECK", "Valid: " + valid);
                return valid;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
