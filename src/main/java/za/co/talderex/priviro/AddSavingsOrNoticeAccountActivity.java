/*
 * Runs a two-step wizard that creates a savings or notice account for a customer profile chosen by
 * the caller. onCreate decodes the account type, source accounts and profile accounts from JSON
 * Intent extras, seeds an AddAccountRequest shared through SharedAccountViewModel, and shows the
 * first fragment. The single button is labelled Next, then Confirm, then Finish, and onClick uses
 * that label and currentFragment to decide each step. Confirm posts the request as JSON from the
 * background AddAccount task, whose onPostExecute replaces the terms area with a status message.
 * Much state lives in static fields (thisActivity, request, saveButton, currentFragment), so the
 * static helpers and the inner task reach whichever instance ran onCreate last, and onCreate must
 * run before any of them.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedAccountViewModel;
import za.co.torbeto.phoenix.common.global.account.dto.AccountAndBalance;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountResponse;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.LegalEntityAndFees;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AddSavingsOrNoticeAccountActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the layout resource id of the step on screen, either fragment_addsavingsnotice_1 or
     * fragment_addsavingsnotice_2; onClick and onBackPressed compare against these ids, not
     * against the fragment objects.
     */
    private static int currentFragment;
    private static TextView pageTitle;
    /**
     * The one request being built: the view model observer replaces it, the text watcher and
     * onClick fill it in, and AddAccount serializes it when Confirm is pressed.
     */
    private static AddAccountRequest request;
    /**
     * Set at the very start of onCreate; the static loadFragment and backToFragment and the inner
     * AddAccount task all reach the activity through it.
     */
    public static AddSavingsOrNoticeAccountActivity thisActivity;
    /**
     * Argument bundle shared by both fragments, passed to them nested under the key "initData".
     */
    public static Bundle mainData;
    private static ImageView accountImage;
    private static EditText accountName;
    public static List<ProfileAccount> profileAccounts;
    private static Spinner fromAccountSelector;
    private static AccountTypeAndFee accountTypeAndFee;
    private List<AccountAndBalance> fromAccounts;
    static List<LegalEntityAndFees> legalEntityAndFees;
    private static ProfileAccount profileAccount;
    private static Context context;
    private static Button saveButton;
    /**
     * Theme text colour chosen in onCreate and used later for the status text shown after a
     * successful add.
     */
    private static int colorTextTint;
    private SharedAccountViewModel model;
    /**
     * Overlay shown while AddAccount runs and hidden again at the end of onPostExecute on both
     * success and failure.
     */
    private static RelativeLayout loading_Mask;
    private TextView loading_Text;
    private ProgressBar loading_Bar;
    private TextView pencilText_income;
    private TextView entityName;
    private TextView contractAmountLabel;
    private AddSavingsOrNoticeAccountFragment1 addSavingsOrNoticeAccountFragment1;
    private AddSavingsOrNoticeAccountFragment2 addSavingsOrNoticeAccountFragment2;
    private static SharedPreferences sharedPreferences;
    private NestedScrollView scrollView;
    private AppBarLayout toolbarLayout;
    private static BZApplication state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else so that loadFragment, called later in this method, can
        // reach the fragment manager through the static field.
        thisActivity = this;
        state = (BZApplication) getApplicationContext();
        // Clears pictures left on the application object by earlier flows, so none is carried into
        // this account.
        state.setAccountPicture(null);
        state.setCardPicture(null);
        context = this;

        model = new ViewModelProvider(this).get(SharedAccountViewModel.class);
        request = new AddAccountRequest();
        // The observer points the static request at each value the view model's getRequest emits;
        // select then hands the fresh request to the view model.
        model.getRequest().observe(this, request -> AddSavingsOrNoticeAccountActivity.request = request);
        model.select(request);

        int color = 0;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);

        // The theme comes from default preferences with "DARK" as the default; any stored value
        // other than "LIGHT" gives the dark theme. setTheme runs before setContentView so the
        // layout is inflated with the chosen theme.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            setTheme(R.style.AppTheme_Light);
            color = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        } else {
            setTheme(R.style.AppTheme_Dark);
            color = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
            colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
            ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
        }
        setContentView(R.layout.layout_add_savings_or_notice);
        Toolbar toolbar = findViewById(R.id.add_notice_or_savings_account_toolbar);
        setSupportActionBar(toolbar);

        // The back arrow is tinted with the icon colour of the chosen theme before it becomes the
        // toolbar's up indicator.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
        DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, color);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // Finds the customer profile account whose id equals the "profileAccount" long extra,
            // which reads as 0 when absent, and wraps it with empty picture bytes and the
            // logged-in user's id.
            for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccountTemp : state.getCustomerProfile().getProfileAccounts()) {
                if (profileAccountTemp.getAccountid().equals(getIntent().getLongExtra("profileAccount", 0L))) {
                    profileAccount = new ProfileAccount(profileAccountTemp, new byte[]{}, AccountsActivity.loggedInUser.getUserID());
                    break;
                }
            }
        } catch (Exception e) {
            // After any failure while matching, a toast is shown and the activity closes without
            // running the rest of onCreate.
            Toast.makeText(thisActivity, "We ran into a problem.  Please restart the application or process.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Type type;

        type = new TypeToken<AccountTypeAndFee>() {
        }.getType();
        // The account type and fee arrive as JSON in the "accountTypeAndFee" extra; its account
        // type drives the toolbar title and the request.
        accountTypeAndFee = GsonHelper.customGson.fromJson(getIntent().getStringExtra("accountTypeAndFee"), type);

        saveButton = findViewById(R.id.submit_btn);
        accountName = findViewById(R.id._inputText);

        scrollView = findViewById(R.id.scroll_on_1);

        toolbarLayout = findViewById(R.id.addnoticeorsavingsaccount_appbar);
        loading_Mask = findViewById(R.id.popup_mask);
        final float scale = getResources().getDisplayMetrics().density;

        // The button starts labelled Next and disabled; it is enabled later by typing a name or
        // ticking the terms checkbox.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("Next");
        saveButton.setOnClickListener(this);
        findViewById(R.id.pager).setVisibility(View.GONE);
        saveButton.setEnabled(false);


        type = new TypeToken<ArrayList<AccountAndBalance>>() {
        }.getType();
        // TypeToken for ArrayList element types lets Gson build typed lists rather than lists of
        // maps; the Serializable casts below work because these are ArrayLists.
        fromAccounts = GsonHelper.customGson.fromJson(getIntent().getStringExtra("fromAccounts"), type);

        type = new TypeToken<ArrayList<ProfileAccount>>() {
        }.getType();
        profileAccounts = GsonHelper.customGson.fromJson(getIntent().getStringExtra("profileAccounts"), type);

        // Copied from AddAccountActivity's static field, so that activity must have filled it
        // before this one starts.
        legalEntityAndFees = AddAccountActivity.legalEntityAndFees;

        // Bundles the decoded objects and the Intent action so both fragments can read the same
        // starting data.
        mainData = new Bundle();
        mainData.putSerializable("accountTypeAndFees", accountTypeAndFee);
        mainData.putSerializable("profileAccount", profileAccount);
        mainData.putSerializable("profileAccounts", (Serializable) profileAccounts);
        mainData.putSerializable("fromAccounts", (Serializable) fromAccounts);
        mainData.putString("action", getIntent().getAction());

        TextView title = ((TextView) toolbar.findViewById(R.id.toolbar_title));
        title.setText(String.format("Add %s", accountTypeAndFee.getAccountType().getText()));

        TileImageView entityImageView = findViewById(R.id.entity_logo);
        TextView entityNameTV = findViewById(R.id.entity_name);

        entityImageView.setImageURL(thisActivity, profileAccount.getImage().getImageId(), profileAccount.getImage().isFace(), true, null);
        entityImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        entityImageView.setScaleX(1.0f);
        entityImageView.setScaleY(1.0f);
        entityNameTV.setText(profileAccount.getCustomerName());

        addSavingsOrNoticeAccountFragment1 = new AddSavingsOrNoticeAccountFragment1();
        addSavingsOrNoticeAccountFragment2 = new AddSavingsOrNoticeAccountFragment2();

        final Bundle initData = new Bundle();
        // Both fragments get the same argument bundle, with mainData nested under "initData".
        initData.putBundle("initData", mainData);
        addSavingsOrNoticeAccountFragment1.setArguments(initData);
        addSavingsOrNoticeAccountFragment2.setArguments(initData);

        // Set before loading the first fragment so that the first onClick takes the step-one
        // branch.
        currentFragment = R.layout.fragment_addsavingsnotice_1;

        loadFragment(addSavingsOrNoticeAccountFragment1);

        accountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit clears the field error; the button is enabled only while the text is
                // non-empty, e.g. typing "Holiday" enables it and deleting back to "" disables it.
                accountName.setError(null);
                if (!TextUtils.isEmpty(s)) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the text into the request, using "" when blank, and republishes the
                // request so the fragments see the current name.
                if (!TextUtils.isEmpty(s.toString())) {
                    request.setName(s.toString());
                } else {
                    request.setName("");
                }
                model.setAccountData(request);
            }
        });


        //initial data
        Log.e("ACCOUNTTYPE", "Account type: " +  accountTypeAndFee.getAccountType());
        // Seeds the request with the profile's customer id and type, the user id, transfer source
        // id 0, an empty picture and zero transfer and goal amounts, then publishes it.
        request.setAccountType(accountTypeAndFee.getAccountType());
        request.setCustomerId(profileAccount.getCustomerid());
        request.setCustomerType(profileAccount.getCustomerTypeType());
        request.setUserId(AccountsActivity.loggedInUser.getUserID());
        request.setTransferFromAccountId(0L);
        request.setAccountPicture(new byte[]{});
        request.setTransferAmount(BigDecimal.ZERO);
        request.setGoalAmount(BigDecimal.ZERO);
        model.setAccountData(request);

        accountName.setVisibility(View.VISIBLE);
        accountName.setHintTextColor(ContextCompat.getColor(thisActivity, R.color.colorEditTextHintDark));
        accountName.setHint(getResources().getString(R.string.addsavings_account_name_hint));

        //terms and conditions
        CheckBox termsAndConditionsCheckbox = findViewById(R.id.termsandConditions_checkbox);

        //initially disable save button.
        saveButton.setEnabled(false);
        // Ticking the box enables the button and unticking disables it; this listener and the name
        // text watcher both set the enabled state, so whichever fires last decides it.
        termsAndConditionsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            termsAndConditionsCheckbox.setError(null);
            saveButton.setEnabled(isChecked);
        });

        String termsAndConditions = Objects.requireNonNull(getResources().getString(R.string.register_business_terms_and_conditions_label));
        SpannableString termsAndConditionsSpannableString = new SpannableString(termsAndConditions);
        // Underlines from the first case-insensitive "terms" to the end of the label; the label
        // must contain that word, since indexOf gives -1 otherwise and setSpan rejects a negative
        // start.
        termsAndConditionsSpannableString.setSpan(new UnderlineSpan(), termsAndConditions.toLowerCase().indexOf("terms"), termsAndConditions.length(), 0);
        TextView termsAndConditionsTextView = findViewById(R.id.termsConditions_label);
        termsAndConditionsTextView.setText(termsAndConditionsSpannableString);
        // Tapping the label opens the terms URL from resources with an ACTION_VIEW intent.
        termsAndConditionsTextView.setOnClickListener(v -> {
            String tcUrl = getResources().getString(R.string.url_terms_and_conditions);
            Intent tcIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tcUrl));
            startActivity(tcIntent);
        });
    }

    /**
     * Replaces whatever is in content_frame and records the transaction under the fragment's class
     * name, which backToFragment later pops back to; a null fragment is ignored.
     */
    public static void loadFragment(Fragment fragment) {
        // load fragment
        if (fragment != null) {
            FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled; the branch taken depends on currentFragment and on
        // the button's current label.
        switch (view.getId()) {
            case R.id.submit_btn:
                Log.e("ADDACCOUNT", "Click on Submit");
                Log.e("ADDACCOUNT", "Current Fragment " + currentFragment);

                Log.e("ADDACCOUNT", "Fragment 1" + currentFragment);
                // On step one with no name in the request (filled by the text watcher), the field
                // gets an error and the wizard stays on step one.
                if ((TextUtils.isEmpty(request.getName()))
                        && (currentFragment == R.layout.fragment_addsavingsnotice_1)) {
                    accountName.requestFocus();
                    accountName.setError("Required!");
                } else {
                    if ((currentFragment == R.layout.fragment_addsavingsnotice_1)) {
                        // The source account spinner is looked up in the activity's view tree, so
                        // it must belong to the first fragment's layout, which is still shown at
                        // this point.
                        fromAccountSelector = findViewById(R.id.from_account);
                        currentFragment = R.layout.fragment_addsavingsnotice_2;
                        request.setName(accountName.getText().toString());
                        request.setAccountType(accountTypeAndFee.getAccountType());
                        request.setCustomerId(profileAccount.getCustomerid());
                        request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), thisActivity));
                        request.setUserId(AccountsActivity.loggedInUser.getUserID());

                        // The spinner's selected ProfileAccount becomes the transfer source when
                        // it has an id.
                        ProfileAccount account = (ProfileAccount) fromAccountSelector.getSelectedItem();
                        if (account != null && account.getAccountid()!=null) {

                            //If we changed, or set the value.
                            request.setTransferFromAccountId(account.getAccountid());

                            Log.e("ACC", "FromAccountId: " + request.getTransferFromAccountId());
                            model.select(request);

                        } else {
                            //No account selected: fall back to the primary cheque account.
                            fromAccountSelector = findViewById(R.id.from_account);
                            AccountSelectAdapter adapter = (AccountSelectAdapter) fromAccountSelector.getAdapter();
                            // The fallback scan starts at index 1, skipping position 0, and takes
                            // the first item that is primary and has the CHECK account type; e.g.
                            // for [placeholder, savings, primary cheque] it picks index 2. If
                            // nothing matches, the source id keeps its earlier value, 0 from
                            // onCreate.
                            for (int i = 1; i < adapter.getCount(); i++) {
                                if (adapter.getItem(i).isPrimaryAccount() && adapter.getItem(i).getAccounttype() == AccountType.CHECK.ordinal()) {
                                    request.setTransferFromAccountId(adapter.getItem(i).getAccountid());
                                    break;
                                }
                            }
                        }
                        // Moving to step two: the button becomes Confirm and stays disabled until
                        // the terms are ticked, and the name field is replaced by a read-only
                        // label.
                        saveButton.setText("Confirm");
                        saveButton.setEnabled(false);
                        accountName.setVisibility(View.GONE);

                        TextView account_label = findViewById(R.id.account_name);
                        account_label.setText(String.format("Account name: %s", accountName.getText()));
                        account_label.setVisibility(View.VISIBLE);

                        loadFragment(addSavingsOrNoticeAccountFragment2);

                        findViewById(R.id.crumb_bar).setVisibility(View.GONE);
                        findViewById(R.id.tsnc_hider).setVisibility(View.VISIBLE);

                        model.select(request);

                        //terms and conditions
                        CheckBox termsAndConditionsCheckbox = findViewById(R.id.termsandConditions_checkbox);

                        //initially disable save button.
                        saveButton.setEnabled(false);
                        // Resets the checkbox so the user must tick it again on this step before
                        // Confirm is enabled.
                        termsAndConditionsCheckbox.setChecked(false);
                    }
                    else {
                        // On step two the label tells the two actions apart: Confirm submits,
                        // while Finish (set by onPostExecute after success) closes the flow.
                        if ((saveButton.getText().equals("Confirm"))) {
                            // The base URL comes from the "MAIN_URL" preference, falling back to
                            // service_baseURL, and is mapped to a phoenix URL by the first
                            // matching substring in the order dev02., api-qa., api., int01.; a URL
                            // matching none is used as is.
                            String baseUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
                            if (baseUrl.contains("dev02.")) {
                                baseUrl = thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
                            } else if (baseUrl.contains("api-qa.")) {
                                baseUrl = thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
                            } else if (baseUrl.contains("api.")) {
                                baseUrl = thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
                            } else if (baseUrl.contains("int01.")) {
                                baseUrl = thisActivity.getResources().getString(R.string.service_phoenix_intURL);
                            }

                            String addAccountUrl = baseUrl + getResources().getString(R.string.url_add_account);
                            // The task is started and then the loading mask is shown;
                            // onPostExecute hides it again.
                            new AddAccount(thisActivity).execute(addAccountUrl);
                            loading_Mask.setVisibility(View.VISIBLE);

                        }
                        else {
                            // Finish returns RESULT_OK with the data URI "Success!" and closes
                            // both this activity and AddAccountActivity through its static
                            // instance.
                            Intent data = new Intent();
                            data.setData(Uri.parse("Success!"));
                            thisActivity.setResult(RESULT_OK, data);
                            AddAccountActivity.thisActivity.finish();
                            thisActivity.finish();
                        }
                    }
                }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch records the current time as the last user activity in both AccountsActivity
        // and LocationService.
        AccountsActivity.lastUserActivity = System.currentTimeMillis();
        LocationService.lastUserActivity = System.currentTimeMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow runs the same back logic as the system back button and returns false; any
        // other item returns true.
        switch (item.getItemId()) {
            case android.R.id.home://app icon in action bar clicked; go back
                Log.w("Startup", "Home selected");
                onBackPressed();
                return false;
            default:
                break;
        }
        return true;
    }

    public void onBackPressed() {
        Log.w("CUR1", "CURR: " + R.layout.fragment_addsavingsnotice_1);
        Log.w("CUR2", "CURR: " + R.layout.fragment_addsavingsnotice_2);
        Log.w("CURR", "CURR: " + currentFragment);
        // Back from step two while the label is still Confirm returns to step one and restores the
        // name field, an enabled Next button and the crumb bar; in every other case the activity
        // simply finishes.
        if ((currentFragment == R.layout.fragment_addsavingsnotice_2) && (saveButton.getText().equals("Confirm"))) {
            Log.w("BACK", "Supposed to load fragment1");
            backToFragment(addSavingsOrNoticeAccountFragment1);
            currentFragment = R.layout.fragment_addsavingsnotice_1;
            accountName.setVisibility(View.VISIBLE);
            TextView accountNameLabel = findViewById(R.id.account_name);
            accountNameLabel.setText("");
            accountNameLabel.setVisibility(View.GONE);
            saveButton.setText("Next");
            saveButton.setEnabled(true);
            findViewById(R.id.tsnc_hider).setVisibility(View.GONE);
            findViewById(R.id.crumb_bar).setVisibility(View.VISIBLE);
        }
        else {
            finish();
        }
    }

    public static void backToFragment(Fragment fragment) {
         FragmentManager fm = thisActivity.getSupportFragmentManager();
         // Pops the back stack immediately down to the entry named by the fragment's class,
         // keeping that entry itself because the flag is 0.
         fm.popBackStackImmediate(fragment.getClass().getName(), 0);
    }


    /**
     * Reads the whole file into a byte array; a length that does not fit in an int is rejected,
     * any failure is rethrown as an IOException, and the file is closed in the finally block.
     */
    private byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            f.close();
        }
    }

    /**
     * Returns the path of savingsOrNoticeImage.jpg inside the image folder under the app's files
     * directory, creating the folder but not the file.
     */
    private File createImageFile() throws Exception {
        File file = new File(getFilesDir(), getResources().getString(R.string.image_folder));
        try {
            file.mkdirs();
            return new File(file, "savingsOrNoticeImage.jpg");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getCause());

        }
    }

    /**
     * Posts the current request to the add-account endpoint in the background: startInBackground
     * returns a JSON response string and onPostExecute parses it as an AddAccountResponse.
     */
    private class AddAccount extends BackgroundTask {
        private Context context;

        AddAccount(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        protected Object startInBackground(Object... params) {
            HttpURLConnection httpConn;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Gson request = GsonHelper.customGson;
            StringBuilder builder = new StringBuilder();
            // Serializes the static request as it stands when the task runs, with the same Gson
            // setup that later parses the response.
            String submitObjectString = request.toJson(AddSavingsOrNoticeAccountActivity.request);

            try {
                // The trimmed JSON is written as UTF-8 bytes, and the Content-Length header below
                // is set from that byte count rather than from the character count.
                if (submitObjectString.length() > 0) {
                    outputStream.write(submitObjectString.trim().getBytes(StandardCharsets.UTF_8));
                }

                //Send Request
                URL url = new URL(params[0].toString());
                System.out.println("Connecting to: " + params[0].toString());
                System.out.println("Submitting   : " + submitObjectString);
                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
                int len = outputStream.toByteArray().length;
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Language", "en-US");
                httpConn.setRequestProperty("Content-Length", String.valueOf(len));
                // The bearer token is read from AccountsActivity's static accessToken.
                httpConn.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);

                // Connect and read timeouts are 15000 ms each; a timeout raises an IOException and
                // is handled by the catch block below.
                httpConn.setConnectTimeout(15000);
                httpConn.setReadTimeout(15000);
                httpConn.setUseCaches(false);
                httpConn.setDoInput(true); // true if we want to read server's response
                httpConn.setDoOutput(true); // false indicates this is a GET request
                httpConn.connect();

                DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
                wr.write(outputStream.toByteArray());
                wr.flush();

                // The body is read only on HTTP 200, through a GZIP stream when the
                // Content-Encoding header is exactly "gzip", one character at a time until read
                // returns -1.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Reader in;

                    if ("gzip".equals(httpConn.getContentEncoding())) {
                        in = new InputStreamReader(new GZIPInputStream(httpConn.getInputStream()));
                        System.out.println("Reading gzip data.....");
                    } else {
                        System.out.println("Reading not zipped data...");
                        in = new InputStreamReader(httpConn.getInputStream());
                    }
                    for (; ; ) {
                        int rsz = in.read();
                        if (rsz < 0) {
                            break;
                        }
                        builder.append((char) rsz);
                    }
                    in.close();
                }
                else {
                    // Any other status becomes a NETWORK_ERROR response with the message "[code]
                    // reason", e.g. "[500] Internal Server Error", so onPostExecute always parses
                    // the same JSON shape.
                    AddAccountResponse errorResponse = new AddAccountResponse();
                    errorResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
                    errorResponse.setErrorCodeMessage(String.format("[%s] %s", httpConn.getResponseCode(), httpConn.getResponseMessage()));
                    builder.append(request.toJson(errorResponse));
                }

                httpConn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();

                // Connection and stream failures become an IO_ERROR response whose message is
                // tagged with a fixed 443 before the exception's text.
                AddAccountResponse errorResponse = new AddAccountResponse();
                errorResponse.setErrorCode(ErrorCode.IO_ERROR);
                errorResponse.setErrorCodeMessage(String.format("[%s] %s", 443, e.getLocalizedMessage()));
                builder.append(request.toJson(errorResponse));
            }

            // Returns the StringBuilder itself; onPostExecute calls toString on it before parsing.
            return builder;
        }

        @Override
        protected void onPostExecute(Object responseObject) {
            Gson gson = GsonHelper.customGson;
            Log.d("ADD_ACCOUNT", responseObject.toString());
            AddAccountResponse response = gson.fromJson(responseObject.toString(), AddAccountResponse.class);
            // The response's numeric error code is compared with SUCCESS's code; on success the
            // terms area is replaced by a status line, while on failure only a toast with "[code]
            // message" appears and the button keeps its Confirm label so the user can submit
            // again.
            if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                Typeface tf = Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf");

                LinearLayout termsAndConditionsLayout = thisActivity.findViewById(R.id.termsandConditions);
                TextView headerLabel = thisActivity.findViewById(R.id.tnc_headertext);
                ImageView image = thisActivity.findViewById(R.id.toolbarIcon);
                TextView title = thisActivity.findViewById(R.id.toolbar_title);

                image.setVisibility(View.VISIBLE);
                headerLabel.setText("Status");
                // The children of the terms layout are removed so that the new status layout is
                // its only content.
                termsAndConditionsLayout.removeAllViews();

                LinearLayout statusLayout = new LinearLayout(thisActivity);
                statusLayout.setOrientation(LinearLayout.VERTICAL);
                statusLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView status = new TextView(thisActivity);
                status.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                status.setTextColor(colorTextTint);
                status.setTextSize(12);
                status.setTypeface(tf);
                status.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
                    status.setText(new SpannableStringBuilder("Account successfully added.  You can access this account from your canvas."));
                    title.setText("Thank you");
                    image.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
                } else {
                    status.setText(new SpannableStringBuilder(String.format("The process failed with [%s] %s", response.getErrorCode(), response.getErrorCodeMessage())).append("\n"));
                    title.setText("Error");
                    image.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
                }

                statusLayout.addView(status);
                termsAndConditionsLayout.addView(statusLayout);
                termsAndConditionsLayout.requestLayout();
                termsAndConditionsLayout.invalidate();
                // The Finish label sends the next click to the closing branch of onClick and makes
                // onBackPressed simply finish.
                AddSavingsOrNoticeAccountActivity.saveButton.setText("Finish");
                // Hides the up arrow so that the finished flow is left through the Finish button.
                thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                try {
                    // Deletes the image file if it exists; any exception while doing so is
                    // ignored.
                    if (createImageFile().exists()) {
                        createImageFile().delete();
                    }
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(context, String.format("[%s] %s", response.getErrorCode(), response.getErrorCodeMessage()), Toast.LENGTH_LONG).show();
            }
            // The account picture is cleared and the mask hidden on both success and failure.
            state.setAccountPicture(null);

            loading_Mask.setVisibility(View.GONE);
        }
    }
}
