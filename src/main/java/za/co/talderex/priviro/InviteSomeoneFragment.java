/*
 * Lets the user type or pick a phone contact to invite, and enables the host activity's confirm
 * button only while a name and more than seven number characters are present. The host
 * InviteSomeoneActivity is captured in onAttach, and later steps use it for theming, the confirm
 * button and the popup_mask overlay. Each time the number field reaches exactly ten characters,
 * CheckIfRegistered posts the number to a friend-find service, and onPostExecute flags the field
 * when the reply reports success. Picking a contact goes through resultHandler, which fills both
 * fields from the contacts provider and re-evaluates the button.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.RoundingMode;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.business.dto.SupportStaffQueryResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class InviteSomeoneFragment extends Fragment {
    final String TAG = "ADD_FRIEND_FRAGMENT";
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private ProfileAccount fromAccount;
    /**
     * Set in onAttach by casting the context, so this fragment can only be hosted by an
     * InviteSomeoneActivity; onCreateView already dereferences it, so attach must come first.
     */
    private InviteSomeoneActivity parentActivity;
    private SharedPreferences sharedPreferences;
    /**
     * Tint for the contact-picker icon, chosen in onCreateView from the theme preference and
     * applied in onViewCreated.
     */
    private int colorImgTint;
    private int colorFormImgTint;

    private EditText cellphoneNumber;
    private EditText name;

    private TextView labelForCellNo;

    /**
     * Registered in onViewCreated; the contact label's click listener launches through it, and its
     * callback checks requestCode before acting on the result.
     */
    private ActivityResultLauncher<Intent> resultHandler = null;
    /**
     * Starts at -1 and is set to FIND_CONTACT just before the picker launches; the result callback
     * acts only when it matches.
     */
    private int requestCode = -1;
    private final int FIND_CONTACT = 17;

    /**
     * The args must carry an int layout id under content_view and a serializable ProfileAccount
     * under profileAccount, both read in onCreateView.
     */
    public static InviteSomeoneFragment create(Bundle args) {
        InviteSomeoneFragment f = new InviteSomeoneFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments set through create; a fragment built any other way gets null here and
        // fails on the next line.
        Bundle args = getArguments();
        fromAccount = (ProfileAccount) args.getSerializable("profileAccount");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Any stored value other than "LIGHT", including a missing key, takes the dark branch.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            this.parentActivity.setTheme(R.style.AppTheme_Light);
            colorImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorToolbarIconsLight);
            colorFormImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorPrimaryOrange);
        } else {
            this.parentActivity.setTheme(R.style.AppTheme_Dark);
            colorImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorToolbarIconsDark);
            colorFormImgTint = ContextCompat.getColor(this.parentActivity, R.color.colorPrimaryOrangeSemi);
        }

        // The layout comes from the caller's arguments rather than a fixed resource; attachToRoot
        // is false because the fragment manager adds the view to the container itself.
        return inflater.inflate(args.getInt(PARAM_CONTENT_VIEW), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NumberFormat numberFormat;

        Locale locale = Locale.getDefault();

        numberFormat = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : locale);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);

        // The label doubles as a button: a tinted person icon is drawn on its right, and tapping
        // it opens the contacts picker.
        labelForCellNo = (TextView) view.findViewById(R.id.labelForCellNo);
        Drawable drawableLeft = ContextCompat.getDrawable(getContext(), R.drawable.ic_person_outline);
        DrawableCompat.wrap(drawableLeft);
        DrawableCompat.setTint(drawableLeft, colorImgTint);
        labelForCellNo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableLeft, null);
        labelForCellNo.setBackgroundResource(R.drawable.appbar_icon_buttons);
        labelForCellNo.setOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
            // Recorded before launching so the result callback can tell this request apart from
            // any other result.
            this.requestCode = FIND_CONTACT;
            resultHandler.launch(intent);
        });

        cellphoneNumber = (EditText) view.findViewById(R.id.invite_friend_cellno);
        name = (EditText) view.findViewById(R.id.invite_friend_name);

        cellphoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w("TEXTCHANGED", s.toString());
                // Each time the length becomes exactly ten, including after deleting back from
                // eleven, the overlay is shown and a new lookup starts; onPostExecute hides the
                // overlay again.
                if (s.length() == 10) {
                    ((RelativeLayout) parentActivity.findViewById(R.id.popup_mask)).setVisibility(View.VISIBLE);
                    (new CheckIfRegistered(parentActivity)).execute("");
                }
                // The button is enabled only with at least eight number characters and a non-empty
                // name, e.g. seven digits plus a name stays grey. The same rule is repeated in the
                // name watcher and the contact callback, so all three must change together.
                if ((s.length() > 7) && (name.getText().length() > 0)) {
                    parentActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                    parentActivity.confirmButton.setEnabled(true);
                } else {
                    parentActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                    parentActivity.confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w("TEXTCHANGED", s.toString());
                // Same rule as the number watcher, evaluated after a name edit.
                if ((s.length() > 0) && (cellphoneNumber.getText().length() > 7)) {
                    parentActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                    parentActivity.confirmButton.setEnabled(true);
                } else {
                    parentActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                    parentActivity.confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When the picker returns, the callback hides the keyboard, reads the chosen row's number
        // and display name, and fills both fields.
        this.resultHandler = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled picker returns a code other than RESULT_OK and leaves the fields
                    // untouched.
                    if ((result.getResultCode() == Activity.RESULT_OK) && (requestCode == FIND_CONTACT)) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                        // The returned Intent's data URI points at the selected phone row, which
                        // is queried for just the number and display-name columns.
                        Uri contactData = result.getData().getData();
                        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};
                        if (contactData != null) {
                            Cursor c = parentActivity.getContentResolver().query(contactData, projection, null, null, null);

                            // Only the first row is read; a null or empty cursor leaves the fields
                            // unchanged.
                            if ((c != null) && (c.moveToFirst())) {
                                int phoneIndex = c.getColumnIndex(projection[0]);
                                int nameIndex = c.getColumnIndex(projection[1]);
                                String number = c.getString(phoneIndex);
                                String contactName = c.getString(nameIndex);

                                // Setting the text fires the number watcher, so a normalised
                                // ten-character number starts a lookup here too; the watcher
                                // judges the button with the old name, which is why the state is
                                // recomputed after the name is set.
                                cellphoneNumber.setText(normalizeNumber(number));
                                cellphoneNumber.requestFocus();

                                name.setText(contactName);
                                if ((name.length() > 0) && (cellphoneNumber.getText().length() > 7)) {
                                    parentActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.white));
                                    parentActivity.confirmButton.setEnabled(true);
                                } else {
                                    parentActivity.confirmButton.setTextColor(ContextCompat.getColor(parentActivity, android.R.color.darker_gray));
                                    parentActivity.confirmButton.setEnabled(false);
                                }
                            }
                            // Closed whether or not a row was found, so the cursor is released on
                            // the empty path too.
                            if (c != null)
                                c.close();
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity type.
        this.parentActivity = (InviteSomeoneActivity) context;
    }

    /**
     * Converts a contact number to local form: strips whitespace, parentheses and plus signs,
     * drops a leading 27, then ensures a leading 0. For example "+27 (82) 123 4567" becomes
     * "27821234567", then "821234567", then "0821234567"; "082 123 4567" only loses its spaces.
     */
    private String normalizeNumber(String number) {
        String countryCode = String.valueOf(27);
        String phone = number.replaceAll("[\\s\\(\\)\\+]", "");
        if (phone.startsWith("+"))
            phone = phone.substring(1, phone.length());
        if (phone.startsWith(countryCode))
            phone = phone.substring(countryCode.length(), phone.length());
        if (!phone.startsWith("0"))
            phone = "0" + phone;

        return phone;
    }

    /**
     * Lookup started by the number watcher: startInBackground sends the typed number and returns
     * the reply as a JSON string, and onPostExecute parses that string and updates the number
     * field and overlay.
     */
    private class CheckIfRegistered extends BackgroundTask {
        private Context context;
        private GenericPhoneRequest mRequest;

        CheckIfRegistered(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected Object startInBackground(Object... params) {
            String _url;

            // The stored MAIN_URL, or the bundled default, only selects an environment: the first
            // host marker that matches swaps it for the matching phoenix base URL, and an
            // unmatched URL is kept as is.
            _url = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));

            if (_url.contains("dev02.")) {
                _url = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (_url.contains("api-qa.")) {
                _url = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (_url.contains("api.")) {
                _url = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (_url.contains("int01.")) {
                _url = getResources().getString(R.string.service_phoenix_intURL);
            }
            // The friend-find path is appended in every case, including when no marker matched.
            _url += getResources().getString(R.string.url_phoenix_friend_find);

            mRequest = new GenericPhoneRequest();
            mRequest.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(),
                    String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
            mRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
            // The number is sent exactly as typed, and the country code is fixed at 27 rather than
            // taken from the user.
            mRequest.setPhoneNumber(cellphoneNumber.getText().toString());
            mRequest.setPhoneCountryCode(String.valueOf(27));

            Log.w(TAG, "Connecting to " + _url);
            String data = GsonHelper.customGson.toJson(mRequest);
            Log.d(TAG, "Submitting: " + data);

            StringBuilder sb = new StringBuilder();
            try {
                URL url = new URL(_url);
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                con.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                con.setRequestProperty("accept-encoding", "gzip,deflate");
                con.setRequestProperty("X-Environment", "android");
                // The verifier delegates to the platform default and only adds a log line, so the
                // outcome matches default hostname checking; verify runs twice per check, once for
                // the log and once for the result.
                con.setHostnameVerifier((hostname, session) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier(); // default verifier, checked against the host connected to
                    Log.w("HNV", "HostNameVerifier! " + hv.verify(hostname, session));
                    return hv.verify(hostname, session);
                });

                con.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length is the byte count of the trimmed JSON in the platform default
                // charset, matching the bytes written below; a 120-character ASCII payload gives
                // 120.
                byte[] byteArray = data.trim().getBytes();
                int contentLength = byteArray.length;

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Length", String.valueOf(contentLength));
                con.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
                con.setConnectTimeout(15000);   // 15 seconds
                con.setReadTimeout(15000);      // 15 seconds
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                con.connect();

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(data.trim().getBytes());
                wr.flush();

                // Blocks until the reply status arrives, bounded by the 15-second read timeout.
                int responseCode = con.getResponseCode();

                // Three outcomes: 200 reads the body, decompressing when the server marks it gzip;
                // 502 substitutes a locally built BAD_GATEWAY JSON; any other status is only
                // logged and leaves sb empty, so an empty string is returned.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    Reader responseReader;
                    if ("gzip".equals(con.getContentEncoding())) { // OK, we have zipped data coming in
                        responseReader = new InputStreamReader(new GZIPInputStream(con.getInputStream()));
                        Log.i(TAG, "Reading gzip data.....");
                    } else {
                        Log.i(TAG, "Reading not zipped data...");
                        responseReader = new InputStreamReader(con.getInputStream());
                    }

                    int cp;
                    // Reads one char at a time until end of stream; the reader decodes with the
                    // platform default charset.
                    while ((cp = responseReader.read()) != -1) {
                        sb.append((char) cp);
                    }
                    responseReader.close();
                } else if (responseCode == 502) {
                    SupportStaffQueryResponse queryResponse = new SupportStaffQueryResponse();
                    queryResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
                    queryResponse.setErrorCodeMessage(con.getResponseMessage());
                    sb = new StringBuilder(GsonHelper.customGson.toJson(queryResponse));
                } else {
                    Log.e(TAG, con.getResponseMessage() + " (" + con.getResponseCode() + ")");
                }

                con.disconnect();
            } catch (IOException e) {
                e.printStackTrace();

                StandardResponse standardResponse = new StandardResponse();
                standardResponse.setErrorCode(ErrorCode.IO_ERROR);
                standardResponse.setErrorCodeMessage(String.format("[%s] %s", Integer.valueOf(2185), e.getMessage()));
                sb = new StringBuilder(GsonHelper.customGson.toJson(standardResponse));
            }

            return sb.toString();
        }

        @Override
        protected void onPostExecute(Object response) {
            Log.v("RELATIONSHIPBANKER", response.toString());

            Gson gson = GsonHelper.customGson;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            // Every reply shape is parsed as FindFriendResponse; Gson returns null for an empty
            // string, which is the non-200, non-502 case, hence the null check.
            FindFriendResponse friendResponse = gson.fromJson(response.toString(), FindFriendResponse.class);
            // A success code puts an error marker and focus on the number field; any other code or
            // a null parse leaves the field as it is, and the overlay is hidden either way.
            if ((friendResponse != null) && (friendResponse.getErrorCode() == ErrorCode.SUCCESS.getCode())) {
                cellphoneNumber.setError("Active Bank customer");
                cellphoneNumber.requestFocus();
            }

            ((RelativeLayout) parentActivity.findViewById(R.id.popup_mask)).setVisibility(View.GONE);
        }
    }

}
