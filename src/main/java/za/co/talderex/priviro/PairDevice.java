package za.co.talderex.priviro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.Base64;

import za.co.priviro.security.CertKeyPairGenerator;
import za.co.talderex.priviro.types.PairDeviceData;
import za.co.talderex.priviro.types.SharedPairDeviceViewModel;

/**
 * Pairs this device to a customer who is already registered. It hosts DevicePairFragment, where
 * the cellphone and ID numbers, the app and card PINs and the terms are entered and the
 * biometrics are recorded. Confirm hands these details to ConfirmRegisterOTP (action
 * za.co.talderex.pair_existing), which sends the pairing request and then takes the OTP.
 */
public class PairDevice extends AppCompatActivity {

    public static PairDevice thisActivity;
    /**
     * The pairing details the fragments fill in; set up before any fragment is attached.
     */
    public static SharedPairDeviceViewModel model;
    /**
     * The launching action, or "" when there is none.
     */
    public static String mode;
    /**
     * The last position shown on the pairing map, kept here so it outlives the fragment's view.
     */
    public LatLng loc;
    /**
     * Set when the biometrics capture came back done; pairing needs it.
     */
    public boolean biometricsDone;

    private SharedPreferences sharedPreferences;

    /**
     * Implemented by the fragment that keeps the pairing position on this activity.
     */
    public interface setLocation {
        void setLatLng(LatLng loc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (sharedPreferences.getString("theme", "DARK").equals("LIGHT"))
            setTheme(R.style.AppTheme_Light);
        else
            setTheme(R.style.AppTheme_Dark);

        thisActivity = this;
        mode = getIntent().getAction() == null ? "" : getIntent().getAction();
        model = new ViewModelProvider(this).get(SharedPairDeviceViewModel.class);
        if (model.getData().getValue() == null) {
            model.select(new PairDeviceData());
        }

        setContentView(R.layout.activity_pair_device);
        Toolbar toolbar = findViewById(R.id.pair_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Pair device");
        toolbar.findViewById(R.id.submit_btn).setOnClickListener(v -> submit());

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("preferredName", getIntent().getStringExtra("preferredName"));
            arguments.putLong("userId", getIntent().getLongExtra("userId", 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pair_container, new DevicePairFragment(arguments))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thisActivity == this) {
            thisActivity = null;
        }
    }

    /**
     * Checks the form, then starts the pairing OTP screen. The first field that fails is marked
     * and nothing is sent.
     */
    private void submit() {
        View form = findViewById(R.id.pair_container);
        EditText cellNo = form.findViewById(R.id.pair_cellNoInput_existing);
        EditText idNumber = form.findViewById(R.id.pair_idNumber);
        PinView appPin = form.findViewById(R.id.appPinPair);
        PinView cardPin = form.findViewById(R.id.cardPinPair);
        CheckBox terms = form.findViewById(R.id.chk_terms_and_conds);

        if (cellNo.getText().length() == 0) {
            cellNo.setError("Input required!");
            return;
        }
        if (idNumber.getText().length() == 0) {
            idNumber.setError("Input required!");
            return;
        }
        if (appPin.getPin().length() != 5) {
            appPin.setError("Enter your 5-digit app PIN");
            return;
        }
        if (cardPin.getPin().length() != 5) {
            cardPin.setError("Enter your 5-digit card PIN");
            return;
        }
        if (!terms.isChecked()) {
            terms.setError("Please accept the terms and conditions");
            return;
        }
        if (!biometricsDone) {
            Toast.makeText(this, "Please record your biometrics first", Toast.LENGTH_LONG).show();
            return;
        }

        String idd = getIntent().hasExtra("idd") ? getIntent().getStringExtra("idd") : "27";
        PairDeviceData data = model.getData().getValue();
        data.setCellNumber(cellNo.getText().toString());
        data.setIdNumber(idNumber.getText().toString());
        data.setIdd(Integer.parseInt(idd));
        data.setAppPin(appPin.getPin());
        data.setCardPin(cardPin.getPin());
        model.select(data);

        // Same host-marker choice of backend as the other screens; the first match wins.
        String url = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
        if (url.toLowerCase().contains("dev02.")) {
            url = getResources().getString(R.string.service_phoenix_baseURL);
        } else if (url.toLowerCase().contains("api-qa.")) {
            url = getResources().getString(R.string.service_phoenix_qaURL);
        } else if (url.toLowerCase().contains("api.")) {
            url = getResources().getString(R.string.service_phoenix_prodURL);
        } else if (url.toLowerCase().contains("int01.")) {
            url = getResources().getString(R.string.service_phoenix_intURL);
        }
        url += getResources().getString(R.string.pairOTPOnPhoenixRequest);

        // The device key pair "bzero" is made before its public key is sent with the request.
        CertKeyPairGenerator.generateSelfSigned("bzero");
        String appKey;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            appKey = Base64.getEncoder().encodeToString(CertKeyPairGenerator.getPublicKey("bzero").getEncoded());
        else
            appKey = android.util.Base64.encodeToString(CertKeyPairGenerator.getPublicKey("bzero").getEncoded(), android.util.Base64.NO_WRAP);

        String appId = getIntent().hasExtra("appId") ? getIntent().getStringExtra("appId")
                : new AppHashCalculator(this).getAppSignatures().get(0);
        String cert = getIntent().hasExtra("cert") ? getIntent().getStringExtra("cert")
                : sharedPreferences.getString("cert", "");

        Intent confirm = new Intent(this, ConfirmRegisterOTP.class);
        confirm.setAction("za.co.talderex.pair_existing")
                .putExtra("url", url)
                .putExtra("cellNumber", data.getCellNumber())
                .putExtra("idd", idd)
                .putExtra("idNumber", data.getIdNumber())
                .putExtra("preferredName", getIntent().hasExtra("preferredName") ? getIntent().getStringExtra("preferredName") : "")
                .putExtra("appId", appId)
                .putExtra("appPin", data.getAppPin())
                .putExtra("cardPin", data.getCardPin())
                .putExtra("cert", cert)
                .putExtra("b64Encrypted", appKey);
        startActivity(confirm);
    }
}
