/*
 * Runs a multi-step screen for viewing and changing the settings of one account and posting the
 * changes to a back-end service. onCreate finds the account named by the intent and starts
 * GetAccountSettings, plus GetOwners for business check accounts. The settings response is wrapped
 * in an update request, published through the shared view model, and used to pick the first page
 * fragment. The single submit button and the back key move between pages by switching on
 * currentFragment and on the button's current text, and Confirm starts SubmitAccountSettings with
 * the request the fragments have edited. Most state is held in static fields so the static helpers
 * and the fragments can reach it, so onCreate must run before any of them.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedUpdateAccountSettingsViewModel;
import za.co.talderex.priviro.types.TypeOfOwnerRoleAndStatus;
import za.co.talderex.priviro.types.ZAccountSettingsUpdateSettingsRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettings;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettingsQueryResponse;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettingsUpdateSettingsRequest;
import za.co.torbeto.phoenix.common.global.account.dto.AccountSettingsUpdateSettingsResponse;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.business.dto.AccountStaffAndStatus;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerQueryResponse;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRoleAndStatus;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.CustomerProfile;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Handles clicks only for the submit button, and passes add-owner callbacks on to whichever
 * first-page fragment matches the account's customer type.
 */
public class AccountSettingsActivity extends AppCompatActivity implements View.OnClickListener, AddOwnerInterface {

	private NoticeOrSavingsSettingsFragment1 mNoticeSavingsSettings1;
	static ImageView toolbarLogo;
	static TextView toolbarTitle;
	/**
	 * Set at the start of onCreate. The static helpers loadFragment, backToFragment and the
	 * background tasks reach the activity through it, so none of them may be called before
	 * onCreate has run.
	 */
	public static AccountSettingsActivity thisActivity;
	/**
	 * The settings update request that the page fragments share. Each time the view model
	 * publishes a request, the observer in onCreate replaces this field. GetAccountSettings builds
	 * it from the server's answer, and SubmitAccountSettings reads and changes it just before
	 * sending.
	 */
	private static ZAccountSettingsUpdateSettingsRequest request;
	private TileImageView accountImage;
	private TextView entityName, accountBalance;
	private static TextView accountName;

	/**
	 * The account being edited, found in the customer profile by the id from the intent. It is
	 * static, so its value stays after the activity is finished until the next onCreate finds an
	 * account.
	 */
	private static ProfileAccount profileAccount;
	public static List<ProfileAccount> profileAccounts;
	private static SharedPreferences sharedPreferences;
	private static Context context;
	/**
	 * Shared with the page fragments. Calling select on it is how a newly built request reaches
	 * them and, through the observer, this class's request field.
	 */
	private static SharedUpdateAccountSettingsViewModel model;
	static Button submitButton;
	private static ImageView zero_top, one_top, two_top, three_top;
	/**
	 * Holds three of the four indicator views found in onCreate, in page order 0, 1, 2.
	 * updateIndicators indexes it by page number.
	 */
	private static ImageView[] topIndicators;
	private CheckAccountSettingsFragment1 mBusinessCheckSettings1;
	private CheckAccountPersonalSettingsFragment mPersonalCheckSettings1;
	private CheckAccountSettingsFragment2 mCheckAccountSettings2;
	private static final String PARAM_CONTENT_VIEW = "content_view";
	static RelativeLayout loadingMask;
	static TextView loadingMessage;
	/**
	 * Layout resource id of the page now on screen, used as the state for onClick and
	 * onBackPressed. The literal 999 is set after a failed update, and onClick then treats the
	 * button as a plain close.
	 */
	private static int currentFragment;
	/**
	 * Resolved from the light or dark theme in onCreate. It tints the up-arrow drawable.
	 */
	private int colorImgTint;
	private static int colorTextTint;
	/**
	 * Owners offered to the page fragments. For a business check account GetOwners fills it with
	 * mandated officials only. For any other account, onCreate fills it with one entry built from
	 * the logged-in user.
	 */
	static List<TypeOfOwnerRoleAndStatus> owners;
	private BusinessType businessType;
	/**
	 * Staff role names from the settings query, sorted into natural string order once they arrive.
	 */
	static List<String> relationshipBankerRoles;
	/**
	 * When false, Next on a first page closes the activity instead of showing the confirmation
	 * page, and Back closes without asking about unsaved changes.
	 */
	boolean dirty;
	private BZApplication state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fills the static fields, applies the theme, and starts the settings query. A missing
		// customer profile sends the user back to login. All static fields used later (model,
		// request, loadingMask, submitButton, topIndicators) are set here, before any task can
		// call back.
		super.onCreate(savedInstanceState);
		thisActivity = this;
		context = this;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		state = (BZApplication) getApplicationContext();
		// Only the exact stored value "LIGHT" picks the light theme. A missing key defaults to
		// "DARK", and any other value also gives the dark theme. setTheme must come before
		// setContentView so the layout is inflated with the chosen theme.
		if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
			thisActivity.setTheme(R.style.AppTheme_Light);
			ContextCompat.getColor(this, R.color.colorToolbarIconsBrightLight);
			colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);//for toolbar icons
			colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextLight);//for toolbar text
			ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
			ContextCompat.getColor(this, R.color.colorPrimaryOrange);
			ContextCompat.getColor(this, R.color.colorPrimaryDarkText);
		} else {
			thisActivity.setTheme(R.style.AppTheme_Dark);
			ContextCompat.getColor(this, R.color.colorToolbarIconsBrightDark);
			colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
			colorTextTint = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
			ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
			ContextCompat.getColor(this, R.color.colorPrimaryOrange);
			ContextCompat.getColor(this, R.color.colorPrimaryDarkText);
		}
		// The observer copies each request the model publishes into the static request field. The
		// fresh empty request on the next line is what this field holds until GetAccountSettings
		// publishes the real one.
		model = new ViewModelProvider(this).get(SharedUpdateAccountSettingsViewModel.class);
		request = new ZAccountSettingsUpdateSettingsRequest();
		model.getRequest().observe(this, request -> {
			AccountSettingsActivity.request = request;
			Log.e("MODEL", "Request changed!");
		});
		setContentView(R.layout.layout_account_settings);
		Toolbar toolbar = findViewById(R.id.accountsettings_toolbar);
		loadingMask = findViewById(R.id.popup_mask);
		loadingMask.setVisibility(View.GONE);
		loadingMessage = findViewById(R.id.progress_message);
		loadingMessage.setText("Loading...");

		toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
		toolbarLogo = toolbar.findViewById(R.id.toolbar_logo);
		toolbarLogo.setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		toolbarTitle.setText("Settings");
		final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
		DrawableCompat.wrap(upArrow);
		DrawableCompat.setTint(upArrow, colorImgTint);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// The account id travels as a long extra. If it is absent, 0 is used, and that matches an
		// account only if one has id 0.
		long accId = intent.getLongExtra("profileAccount", 0L);
		CustomerProfile customerProfile = ((BZApplication) getApplicationContext()).getCustomerProfile();
		// A null profile or a null account list is taken as an expired login. The else branch
		// starts LoginActivity, finishes, and returns before any view lookup or network call.
		if (customerProfile != null && customerProfile.getProfileAccounts() != null) {
			for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : customerProfile.getProfileAccounts()) {
				if (profileAccount.getAccountid().equals(accId)) {
					// Wraps the matching profile entry in this app's ProfileAccount with an empty
					// byte array and the logged-in user's id. The loop stops at the first account
					// whose id equals accId.
					AccountSettingsActivity.profileAccount = new ProfileAccount(profileAccount, new byte[] {}, AccountsActivity.loggedInUser.getUserID());
					break;
				}
			}
			submitButton = findViewById(R.id.submit_btn);
			zero_top = findViewById(R.id.page_indicator_top_0);
			one_top = findViewById(R.id.page_indicator_top_1);
			two_top = findViewById(R.id.page_indicator_top_2);
			three_top = findViewById(R.id.page_indicator_top_3);
			accountImage = findViewById(R.id.entity_logo);
			entityName = findViewById(R.id.entity_name);
			accountName = findViewById(R.id.account_name);
			accountBalance = findViewById(R.id.account_balance);
			topIndicators = new ImageView[]{zero_top, one_top, two_top};
			accountImage.setImageURL(thisActivity, profileAccount.getImage().getImageId(), profileAccount.getImage().isFace(), true, null);
			entityName.setText(profileAccount.getCustomerName());
			accountName.setVisibility(View.GONE);
			accountName.setText(profileAccount.getName());
			// The loading mask stays up while the query runs. It is hidden by loadFragment or by
			// the delayed hide at the end of GetAccountSettings.onPostExecute.
			loadingMask.setVisibility(View.VISIBLE);
			submitButton.setOnClickListener(this);
			// Maps the stored main URL onto a service base URL by substring. The first marker
			// found wins, in the order dev02., api-qa., api., int01., and a URL with none of them
			// is used unchanged. For example, a stored URL containing "int01." becomes the int URL
			// resource, and the settings-query path is appended to it.
			String baseUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
			if (baseUrl.contains("dev02.")) {
				baseUrl = AccountSettingsActivity.thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
			} else if (baseUrl.contains("api-qa.")) {
				baseUrl = AccountSettingsActivity.thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
			} else if (baseUrl.contains("api.")) {
				baseUrl = AccountSettingsActivity.thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
			} else if (baseUrl.contains("int01.")) {
				baseUrl = AccountSettingsActivity.thisActivity.getResources().getString(R.string.service_phoenix_intURL);
			}
			String url = baseUrl + getResources().getString(R.string.url_account_settings_query);
			// The query runs in the background, and its onPostExecute chooses and loads the first
			// page.
			new GetAccountSettings(thisActivity).execute(url);
		} else { // Login has timed out.
			Intent backToLogin = new Intent(thisActivity, LoginActivity.class);
			backToLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			thisActivity.startActivity(backToLogin);
			Toast.makeText(thisActivity, "Login timed out. Please login again.", Toast.LENGTH_LONG).show();
			thisActivity.finish();
			return;
		}

		// Only accounts that are both CHECK and BUSINESS ask the server for owners. GetOwners runs
		// alongside GetAccountSettings, and nothing orders which finishes first.
		if (profileAccount.getAccountTypeType().equals(AccountType.CHECK) && profileAccount.getCustomerTypeType().equals(CustomerType.BUSINESS)) {
			String mainBaseUrl = sharedPreferences.getString("MAIN_URL", context.getResources().getString(R.string.service_baseURL));
			if (mainBaseUrl.contains("dev02.")) {
				mainBaseUrl = context.getResources().getString(R.string.service_phoenix_baseURL);
			} else if (mainBaseUrl.contains("api-qa.")) {
				mainBaseUrl = context.getResources().getString(R.string.service_phoenix_qaURL);
			} else if (mainBaseUrl.contains("api.")) {
				mainBaseUrl = context.getResources().getString(R.string.service_phoenix_prodURL);
			} else if (mainBaseUrl.contains("int01.")) {
				mainBaseUrl = context.getResources().getString(R.string.service_phoenix_intURL);
			}
			String loadOwnersUrl = mainBaseUrl + getResources().getString(R.string.url_phoenix_business_request_owners);
			new GetOwners(thisActivity).execute(loadOwnersUrl);
		} else {
			// Any other account gets a single owner built from the logged-in user, with the
			// customer id of the account and the fixed role "Mandated official".
			TypeOfOwnerRoleAndStatus owner = new TypeOfOwnerRoleAndStatus();
			owner.setCustomerId(BigInteger.valueOf(profileAccount.getCustomerid()));
			owner.setUserId(BigInteger.valueOf(AccountsActivity.loggedInUser.getUserID()));
			owner.setName(AccountsActivity.loggedInUser.getNickName());
			owner.setSurname(AccountsActivity.loggedInUser.getSurName());
			owner.setPhoneNumber(AccountsActivity.loggedInUser.getTelNumber());
			owner.setPhoneCountryCode(String.valueOf(AccountsActivity.loggedInUser.getIdd()));
			owner.setRoles("Mandated official");
			owners = new ArrayList<>();
			owners.add(owner);
		}
	}

	/**
	 * Posts the account and user id to the settings-query URL and turns the answer into the first
	 * page of the flow. On failure it turns the answer into an error page.
	 */
	private class GetAccountSettings extends BackgroundTask {

		String TAG = "GET_ACC_SETTINGS";
		private GenericAccountRequest gRequest = new GenericAccountRequest();
		private AccountSettingsQueryResponse response;
		String url;

		GetAccountSettings(Context context) {
			// Builds the query body when the task is created, so the logged-in user and
			// profileAccount must already be set at that point.
			super(context);
			gRequest.setDeviceInfo(
					ZeroPreferences.getPhoenixDeviceInfo(
							AccountsActivity.loggedInUser.getTelNumber(),
							String.valueOf(AccountsActivity.loggedInUser.getIdd()),
							AccountSettingsActivity.thisActivity));
			gRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
			gRequest.setAccountId(profileAccount.getAccountid());
		}

		@Override
		protected Object startInBackground(Object... params) {

			url = params[0].toString();
			String requestData = GsonHelper.customGson.toJson(gRequest);
			StringBuilder result = new StringBuilder();
			Log.d(TAG, requestData);

			try {
				Log.v(TAG, "Connecting to: " + url);
				final URL server = new URL(url);
				final HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) server.openConnection();
				httpsUrlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				httpsUrlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
				httpsUrlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
				httpsUrlConnection.setRequestProperty("X-Environment", "android");
				// The certificate is checked against the host the URL names, using the platform
				// default verifier.
				httpsUrlConnection.setHostnameVerifier((s, sslSession) -> {
					HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
					Log.w("HNV", "HostNameVerifier! " + hv.verify(s, sslSession));
					return hv.verify(s, sslSession);
				});
				httpsUrlConnection.setRequestProperty("Content-Encoding", "gzip");
				// The length is taken from the same trimmed string that is written below, encoded
				// with the platform default charset in both places.
				int contentLength = requestData.trim().getBytes().length;
				httpsUrlConnection.setRequestMethod("POST");
				httpsUrlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
				httpsUrlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
				httpsUrlConnection.setConnectTimeout(15000);
				httpsUrlConnection.setReadTimeout(15000);
				httpsUrlConnection.setUseCaches(false);
				httpsUrlConnection.setDoInput(true);
				httpsUrlConnection.setDoOutput(true);
				// The body is written after connect. getResponseCode then waits for the server's
				// answer, bounded by the 15-second read timeout.
				httpsUrlConnection.connect();
				DataOutputStream wr = new DataOutputStream(httpsUrlConnection.getOutputStream());
				wr.write(requestData.trim().getBytes());
				wr.flush();
				int responseCode = httpsUrlConnection.getResponseCode();
				Reader input;
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					// Decompresses only when the server labels the body gzip. Any other encoding
					// is read as is.
					if ("gzip".equals(httpsUrlConnection.getContentEncoding())) {
						input = new InputStreamReader(new GZIPInputStream(httpsUrlConnection.getInputStream()));
						Log.i(TAG, "Reading gzip data.....");
					} else {
						Log.i(TAG, "Reading not zipped data...");
						input = new InputStreamReader(httpsUrlConnection.getInputStream());
					}
					int status;
					// Reads one char at a time until end of stream, decoding with the reader's
					// default charset.
					while ((status = input.read()) != -1) {
						result.append((char) status);
					}
					input.close();
				} else {
					// A non-200 status becomes a NETWORK_ERROR response whose message is the HTTP
					// reason phrase, so the caller sees the same shape as a server answer.
					response = new AccountSettingsQueryResponse();
					response.setErrorCode(ErrorCode.NETWORK_ERROR);
					response.setErrorCodeMessage(httpsUrlConnection.getResponseMessage());
					result = new StringBuilder(GsonHelper.customGson.toJson(response));
				}
				httpsUrlConnection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				response = new AccountSettingsQueryResponse();
				response.setErrorCode(ErrorCode.IO_ERROR);
				response.setErrorCodeMessage(String.format("[%s] %s", 485, e.getMessage()));
				result = new StringBuilder(GsonHelper.customGson.toJson(response));
			}
			return result.toString();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Parses the JSON from startInBackground. Success is detected by the numeric error
			// code equalling the ordinal of ErrorCode.SUCCESS.
			String settingsJSON = result.toString();
			Log.d("ACC_SETTINGS", settingsJSON);
			AccountSettingsQueryResponse ref = GsonHelper.customGson.fromJson(settingsJSON, AccountSettingsQueryResponse.class);
			if (ref.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
				//Assuming update request will be made at some stage, populate request object with full settings.
				request = new ZAccountSettingsUpdateSettingsRequest();
				AccountSettings accSettings = ref.getAccountSettings();
				relationshipBankerRoles = ref.getAvailableStaffRoleTypes();
				// Sorts the role names in natural string order, for example "Teller", "Admin",
				// "Manager" becomes "Admin", "Manager", "Teller". This needs a non-null list in
				// the response.
				Collections.sort(relationshipBankerRoles, (o1, o2) -> o1.compareTo(o2));
				// When the server returns no logo, one is copied from the account's own image id,
				// bytes and face flag. This keeps the logo non-null for the pages.
				if (accSettings.getLogo() == null) {
					Image logo = new Image();
					logo.setImageId(profileAccount.getImage().getImageId());
					logo.setImageBytes(profileAccount.getImage().getImageBytes());
					logo.setFace(profileAccount.getImage().isFace());
					accSettings.setLogo(logo);
				}
				request.setNewSettings(accSettings);
				if (request.getNewSettings().getAccountType() == AccountType.CHECK) {
					for (AccountStaffAndStatus as : request.getNewSettings().getAccountStaffAndStatusList()) {
						Log.d("STAFF", as.toString());
					}
				}
				Log.w(TAG, "" + request.getNewSettings());
				request.setAccountId(gRequest.getAccountId());
				request.setUserId(gRequest.getUserId());
				// Publishing the request hands it to the fragments and, through the observer, back
				// into the static request field. It is done before any fragment is created, so the
				// first page can read it.
				model.select(request);
				Bundle bundleInitial = new Bundle();
				bundleInitial.putSerializable("profileAccount", profileAccount);
				// The page is chosen by account and customer type. A CHECK account with an
				// INDIVIDUAL customer gets the personal page, any other CHECK account gets the
				// business page, and every other account type gets the savings/notice page. Each
				// branch records its layout id in currentFragment, which onClick and onBackPressed
				// later switch on.
				if (request.getNewSettings().getAccountType() == AccountType.CHECK && request.getNewSettings().getCustomerType() == CustomerType.INDIVIDUAL) {
					currentFragment = R.layout.fragment_checksettings_personal_page_1;
					bundleInitial.putInt(PARAM_CONTENT_VIEW, currentFragment);
					Log.e(TAG, "Need to load individual customer check settings");
					mPersonalCheckSettings1 = CheckAccountPersonalSettingsFragment.create(bundleInitial);
					loadFragment(mPersonalCheckSettings1);
					updateIndicators(0);
				} else if (request.getNewSettings().getAccountType() == AccountType.CHECK) {
					currentFragment = R.layout.fragment_checksettings_page_1;
					bundleInitial.putInt(PARAM_CONTENT_VIEW, currentFragment);
					Log.e(TAG, "Need to load business customer check settings");
					mBusinessCheckSettings1 = CheckAccountSettingsFragment1.create(bundleInitial);
					loadFragment(mBusinessCheckSettings1);
					updateIndicators(0);
				} else {
					bundleInitial.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_settings_savingsnotice_page_1);
					currentFragment = R.layout.fragment_settings_savingsnotice_page_1;
					bundleInitial.putInt(PARAM_CONTENT_VIEW, currentFragment);
					Log.e(TAG, "Need to load savings settings");
					mNoticeSavingsSettings1 = NoticeOrSavingsSettingsFragment1.create(bundleInitial);
					loadFragment(mNoticeSavingsSettings1);
					updateIndicators(0);
				}
				submitButton.setText("Next");
			} else {
				// Load failure: the button reads Finish and the up arrow is hidden. The
				// confirmation page is loaded as a result page, so the Finish branch of onClick
				// closes the activity.
				submitButton.setText("Finish");
				toolbarTitle.setText("Load error!");
				//noinspection ConstantConditions
				thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				toolbarLogo.setVisibility(View.VISIBLE);
				toolbarLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
				updateIndicators(2);
				Bundle bundle = new Bundle();
				bundle.putSerializable("profileAccount", profileAccount);
				currentFragment = R.layout.fragment_checksettings_page_2;
				bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
				mCheckAccountSettings2 = CheckAccountSettingsFragment2.create(bundle);
				// The result page is given a fresh request holding empty settings typed CHECK, so
				// it has non-null settings to read even though nothing was loaded.
				request = new ZAccountSettingsUpdateSettingsRequest();
				request.setNewSettings(new AccountSettings());
				request.getNewSettings().setAccountType(AccountType.CHECK);
				model.select(request);
				loadFragment(mCheckAccountSettings2);
				// Runs 500 ms later because the fragment transaction commits asynchronously. The
				// status views belong to the fragment's layout and may not be found before then.
				// The error code and message are shown in red.
				accountName.postDelayed(() -> {
					final TextView status = AccountSettingsActivity.this.findViewById(R.id._status);
					final TextView statusTitle = AccountSettingsActivity.this.findViewById(R.id._status_title);
					statusTitle.setText("Load status");
					status.setText(String.format("Backend response: [%s] %s", ref.getErrorCode(), ref.getErrorCodeMessage()));
					status.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.holo_red_dark));
					status.postInvalidate();
					AccountSettingsActivity.this.findViewById(R.id.status_and_result).setVisibility(View.VISIBLE);
					accountName.postInvalidate();
				}, 500);
			}
			// Hides the loading mask one second after the result is handled, on both the success
			// path and the failure path.
			submitButton.postDelayed(() -> loadingMask.setVisibility(View.GONE), 1000);
		}
	}

	/**
	 * Shows the fragment in the container and pushes the transaction under the fragment's class
	 * name, so backToFragment can later return to it by that name. A null fragment is ignored, and
	 * the loading mask then stays as it is.
	 */
	public static void loadFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fm = thisActivity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.container, fragment);
			ft.addToBackStack(fragment.getClass().getName());
			ft.commit();
			loadingMask.setVisibility(View.GONE);
		}
	}

	/**
	 * Pops every back-stack entry above the most recent one named after the fragment's class. With
	 * flags 0, that entry itself stays on top. The fragment must not be null, because its class
	 * supplies the name.
	 */
	public static void backToFragment(Fragment fragment) {
		thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);
	}

	/**
	 * Gives the indicator at index i the selected drawable and the others the unselected one. For
	 * example, i = 1 marks the second of the three views. An i outside 0 to 2 leaves all three
	 * unselected.
	 */
	public static void updateIndicators(int i) {
		for (int n = 0; n < topIndicators.length; n++) {
			if (n < 2) {
				topIndicators[n].setVisibility(View.VISIBLE);
			}
			topIndicators[n].setBackgroundResource(n == i ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
			topIndicators[n].setVisibility(View.GONE);
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		AccountsActivity.lastUserActivity = System.currentTimeMillis();
		LocationService.lastUserActivity = System.currentTimeMillis();
	}

	@Override
	public void onClick(View scrView) {
		if (scrView.getId() == R.id.submit_btn) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("profileAccount", profileAccount);
			switch (currentFragment) {
				// Reached only after a failed update. It clears the picture held by the
				// application and closes.
				case 999:
					state.setAccountPicture(null);
					finish();
					break;
				case R.layout.fragment_checksettings_page_1:
				case R.layout.fragment_checksettings_personal_page_1:
				case R.layout.fragment_settings_savingsnotice_page_1:
					// From any first page, the state moves to the confirmation page first. If
					// nothing is dirty the activity simply finishes; otherwise the confirmation
					// fragment is shown and the button becomes Confirm.
					updateIndicators(1);
					loadingMask.setVisibility(View.VISIBLE);
					currentFragment = R.layout.fragment_checksettings_page_2;
					//Check account settings page 2
					bundle.putInt(PARAM_CONTENT_VIEW, R.layout.fragment_checksettings_page_2);
					mCheckAccountSettings2 = CheckAccountSettingsFragment2.create(bundle);
					accountName.setVisibility(View.GONE);
					accountBalance.setVisibility(View.GONE);
					if (!dirty) {
						finish();
					} else { //otherwise show the confirmation page
						loadFragment(mCheckAccountSettings2);
						submitButton.setText("Confirm");
					}
					break;
				// The confirmation page and the result page share one layout id, so the button
				// text tells them apart. Confirm sends the update, and Finish closes.
				case R.layout.fragment_checksettings_page_2:
					if (submitButton.getText().equals("Confirm")) {
						//Send the update to the service
						String baseUrl = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
						if (baseUrl.contains("dev02.")) {
							baseUrl = AccountSettingsActivity.thisActivity.getResources().getString(R.string.service_phoenix_baseURL);
						} else if (baseUrl.contains("api-qa.")) {
							baseUrl = AccountSettingsActivity.thisActivity.getResources().getString(R.string.service_phoenix_qaURL);
						} else if (baseUrl.contains("api.")) {
							baseUrl = AccountSettingsActivity.thisActivity.getResources().getString(R.string.service_phoenix_prodURL);
						} else if (baseUrl.contains("int01.")) {
							baseUrl = AccountSettingsActivity.thisActivity.getResources().getString(R.string.service_phoenix_intURL);
						}
						String updateSettingsUrl = baseUrl + getResources().getString(R.string.url_account_settings_update);
						loadingMask.setVisibility(View.VISIBLE);
						((BZApplication) thisActivity.getApplicationContext()).shouldExecuteOnResume = true;
						Log.e("SETTINGS", "Updating settings for " + updateSettingsUrl + " " + profileAccount.getAccountid());
						// When the customer profile is in safe mode, no request is sent. A styled
						// snackbar explains why, and the loading mask is hidden again.
						boolean safeToUpdate = !((BZApplication) getApplicationContext()).getCustomerProfile().isSafeMode();
						if (!safeToUpdate) {// show 'not safe' error
							String errorMessage = getResources().getString(R.string.safemode_blurp);
							Snackbar snackbar = Snackbar
									.make(submitButton, errorMessage, Snackbar.LENGTH_LONG);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange));
							// The cast assumes the snackbar sits in a FrameLayout. Top gravity
							// with these margins moves it to the top of the screen instead of the
							// bottom.
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
							params.gravity = Gravity.TOP;
							params.setMargins(10, 10, 10, 0);
							snackbar.getView().setLayoutParams(params);
							snackbar.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
							TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
							tv.setTypeface(Typeface.createFromAsset(thisActivity.getAssets(), "fonts/Roboto-Regular.ttf"));
							loadingMask.setVisibility(View.GONE);
							snackbar.show();
						} else { //do the update
							// Sends the edited static request. The task's onPostExecute later
							// switches the button to Finish.
							new SubmitAccountSettings(thisActivity).execute(updateSettingsUrl);
						}
					} else if (submitButton.getText().equals("Finish")) {
						state.setAccountPicture(null);
						Intent intent = getIntent();
						// The result's action is copied from the caller's recipientAction extra
						// when present. newAction always names the add-pay-recipient action.
						if ("za.co.talderex.fromAddPayRecipient".equalsIgnoreCase(intent.getAction())) {
							Intent result = new Intent();
							if (intent.hasExtra("recipientAction")) {
								result.setAction(intent.getStringExtra("recipientAction"));
							}
							result.putExtra("newAction", "za.co.talderex.fromAddPayRecipient");
							// When this activity is hosted in a parent activity, the result is set
							// on the parent rather than on this one.
							if (thisActivity.getParent() == null) {
								thisActivity.setResult(RESULT_OK, result);
							} else {
								thisActivity.getParent().setResult(RESULT_OK, result);
							}
						}
						finish();
					}
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (currentFragment == R.layout.fragment_checksettings_page_1 ||
				currentFragment == 999 ||
				currentFragment == R.layout.fragment_checksettings_personal_page_1 ||
				currentFragment == R.layout.fragment_settings_savingsnotice_page_1 ||
				submitButton.getText().equals("Finish")) {
			// The keyboard is hidden before the dialog opens. The dialog cannot be cancelled from
			// outside, so the user must pick one of its two buttons.
			if (dirty && !submitButton.getText().equals("Finish")) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
				AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ZeroAlertDialogStyleNew);
				builder.setCancelable(false)
						.setMessage("Your changes will be lost. Click on Exit then Update to Save, or Don't Save to exit without saving.")
						.setTitle("Unsaved changes")
						.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_question_amber))
						.setNegativeButton("Don't save", (dialog, id) -> {
							state.setAccountPicture(null);
							dialog.dismiss();
							thisActivity.finish();
						})
						.setPositiveButton("Exit", (dialog, which) -> dialog.dismiss());
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				finish();
			}
		} else if (currentFragment == R.layout.fragment_checksettings_page_2) {
			if (request.getNewSettings().getAccountType().equals(AccountType.CHECK)) {
				if (profileAccount.getCustomerTypeType().getText().equals(CustomerType.INDIVIDUAL.getText())) {
					currentFragment = R.layout.fragment_checksettings_personal_page_1;
					backToFragment(mPersonalCheckSettings1);
					updateIndicators(0);
					accountName.setVisibility(View.GONE);
					accountBalance.setVisibility(View.GONE);
				} else if (profileAccount.getBusinessType().getText().equals(BusinessType.SOLE_OWNER.getText())) {
					currentFragment = R.layout.fragment_checksettings_page_1;
					backToFragment(mBusinessCheckSettings1);
					accountName.setVisibility(View.GONE);
					accountBalance.setVisibility(View.GONE);
					updateIndicators(0);
				} else {
					currentFragment = R.layout.fragment_checksettings_page_1;
					backToFragment(mBusinessCheckSettings1);
					updateIndicators(0);
					accountName.setVisibility(View.GONE);
					accountBalance.setVisibility(View.GONE);
				}
			} else {//account type is notice or savings
				currentFragment = R.layout.fragment_settings_savingsnotice_page_1;
				backToFragment(mNoticeSavingsSettings1);
				updateIndicators(0);
			}
			// Resets the toolbar and button to the first-page look in case a result page changed
			// them.
			submitButton.setText("Next");
			//noinspection ConstantConditions
			thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbarLogo.setVisibility(View.GONE);
			toolbarTitle.setText("Settings");
			findViewById(R.id.crumb_bar).setVisibility(View.VISIBLE);
		} else if (currentFragment == R.layout.fragment_checksettings_page_2_old) {
			currentFragment = R.layout.fragment_checksettings_page_1;
			backToFragment(mBusinessCheckSettings1);
			updateIndicators(0);
			submitButton.setText("Next");
			//noinspection ConstantConditions
			thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbarLogo.setVisibility(View.GONE);
			toolbarTitle.setText("Settings");
			findViewById(R.id.crumb_bar).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.home:
			case android.R.id.home:
				onBackPressed();
				return false;
			default:
				return false;
		}
	}

	@Override
	public void addButtonClicked(Intent result) {
		if (profileAccount.getCustomerTypeType().getText().equals(CustomerType.INDIVIDUAL.getText())) {
			mPersonalCheckSettings1.addButtonClicked(result);
		} else {
			mBusinessCheckSettings1.addButtonClicked(result);
		}
	}

	/**
	 * Posts the account and user id to the owners URL and, on success, rebuilds the static owners
	 * list and records the business type.
	 */
	private class GetOwners extends BackgroundTask {

		private String TAG = "GET_OWNERS";
		private GenericAccountRequest request = new GenericAccountRequest();
		private String url;
		private int mode;

		GetOwners(Context context) {
			// Uses the context passed in for the device info, unlike GetAccountSettings, which
			// uses thisActivity.
			super(context);
			request.setDeviceInfo(
					ZeroPreferences.getPhoenixDeviceInfo(
							AccountsActivity.loggedInUser.getTelNumber(),
							String.valueOf(AccountsActivity.loggedInUser.getIdd()),
							context));
			request.setUserId(AccountsActivity.loggedInUser.getUserID());
			request.setAccountId(profileAccount.getAccountid());
		}

		@Override
		protected Object startInBackground(Object... params) {
			url = params[0].toString();
			Log.d(TAG, "Connect to: " + url);
			StringBuilder json = new StringBuilder();
			String data = GsonHelper.customGson.toJson(request);
			try {
				final URL server = new URL(url);
				final HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) server.openConnection();
				httpsUrlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				httpsUrlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
				httpsUrlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
				httpsUrlConnection.setRequestProperty("X-Environment", "android");
				httpsUrlConnection.setHostnameVerifier((s, sslSession) -> {
					HostnameVerifier hv =	HttpsURLConnection.getDefaultHostnameVerifier();
					Log.w("HNV", "HostNameVerifier! " + hv.verify(s, sslSession));
					return hv.verify(s, sslSession);
				});
				httpsUrlConnection.setRequestProperty("Content-Encoding", "gzip");
				// The length is counted from the same UTF-8 bytes that are written, so header and
				// body agree.
				int contentLength = data.getBytes(StandardCharsets.UTF_8).length;
				httpsUrlConnection.setRequestMethod("POST");
				httpsUrlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
				httpsUrlConnection.setRequestProperty("Authorization",
						"Bearer " + AccountsActivity.accessToken);
				httpsUrlConnection.setConnectTimeout(15000);
				httpsUrlConnection.setReadTimeout(15000);
				httpsUrlConnection.setUseCaches(false);
				httpsUrlConnection.setDoInput(true);
				httpsUrlConnection.setDoOutput(true);
				httpsUrlConnection.connect();
				DataOutputStream wr = new DataOutputStream(httpsUrlConnection.getOutputStream());
				wr.write(data.getBytes(StandardCharsets.UTF_8));
				wr.flush();
				int responseCode = httpsUrlConnection.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					Reader input;
					if ("gzip".equals(httpsUrlConnection.getContentEncoding())) {
						input = new InputStreamReader(new GZIPInputStream(httpsUrlConnection.getInputStream()));
						System.out.println("Reading gzip data.....");
					} else {
						System.out.println("Reading not zipped data...");
						input = new InputStreamReader(httpsUrlConnection.getInputStream());
					}
					int status;
					while ((status = input.read()) != -1) {
						json.append((char) status);
					}
					input.close();
				} else if (responseCode == HttpsURLConnection.HTTP_BAD_GATEWAY) {
					final OwnerQueryResponse ownerQueryResponse = new OwnerQueryResponse();
					ownerQueryResponse.setErrorCode(ErrorCode.BAD_GATEWAY);
					ownerQueryResponse.setErrorCodeMessage(
							String.format("[%s] %s",
									httpsUrlConnection.getResponseCode(),
									httpsUrlConnection.getResponseMessage()));
					json = new StringBuilder(GsonHelper.customGson.toJson(ownerQueryResponse));
				} else {
					final OwnerQueryResponse ownerQueryResponse = new OwnerQueryResponse();
					ownerQueryResponse.setErrorCode(ErrorCode.NETWORK_ERROR);
					ownerQueryResponse.setErrorCodeMessage(
							String.format("[%s] %s",
									httpsUrlConnection.getResponseCode(),
									httpsUrlConnection.getResponseMessage()));
					json = new StringBuilder(GsonHelper.customGson.toJson(ownerQueryResponse));
				}
				httpsUrlConnection.disconnect();
			} catch (SocketTimeoutException ste) {
				final OwnerQueryResponse ownerQueryResponse = new OwnerQueryResponse();
				ownerQueryResponse.setErrorCode(ErrorCode.TIMED_OUT);
				ownerQueryResponse.setErrorCodeMessage(String.format("[%s] %s", 707, ste.getLocalizedMessage()));
				json = new StringBuilder(GsonHelper.customGson.toJson(ownerQueryResponse));
			} catch (IOException ioe) {
				final OwnerQueryResponse ownerQueryResponse = new OwnerQueryResponse();
				ownerQueryResponse.setErrorCode(ErrorCode.IO_ERROR);
				ownerQueryResponse.setErrorCodeMessage(String.format("[%s] %s", 724, ioe.getLocalizedMessage()));
				json = new StringBuilder(GsonHelper.customGson.toJson(ownerQueryResponse));
			}
			return json;
		}

		@Override
		protected void onPostExecute(Object response) {

			String ownerResponse = response.toString();
			OwnerQueryResponse ownerQueryResponse = GsonHelper.customGson.fromJson(ownerResponse, OwnerQueryResponse.class);
			Log.i("OWNER", ownerResponse);
			if (ownerQueryResponse.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
				businessType = ownerQueryResponse.getBusinessType();
				List<OwnerRoleAndStatus> ownerRoleAndStatuses = ownerQueryResponse.getOwners();
				// Replaces the list built in onCreate or by an earlier call, so the fragments see
				// only this response's owners.
				owners = new ArrayList<>();
				// Only mandated officials are kept
				for (OwnerRoleAndStatus o : ownerRoleAndStatuses) {
					TypeOfOwnerRoleAndStatus owner = new TypeOfOwnerRoleAndStatus();
					// An owner whose flag is null or false is skipped. Each kept owner is copied
					// field by field and stamped with the response's business type.
					if (Boolean.TRUE.equals(o.getMandatedOffical())) {
						owner.setBusinessType(businessType);
						owner.setMandatedOffical(o.getMandatedOffical());
						owner.setRoles(o.getRoles());
						owner.setPreferredName(o.getPreferredName());
						owner.setName(o.getName());
						owner.setSurname(o.getSurname());
						owner.setPhoneCountryCode(o.getPhoneCountryCode());
						owner.setPhoneNumber(o.getPhoneNumber());
						owner.setCustomerId(o.getCustomerId());
						owner.setId(o.getId());
						owner.setImage(o.getImage());
						owner.setOrigin(o.getOrigin());
						owner.setStatus(o.getStatus());
						owner.setUserCustomerId(o.getUserCustomerId());
						owner.setUserId(o.getUserId());
						owner.setFudiciary(o.isFudiciary());
						owner.setNationality(o.getNationality());
						owner.setFudiciaryType(o.getFudiciaryType());
						owner.setValidIDNumber(o.isValidIDNumber());
						owner.setIdOrPassportNumber(o.getIdOrPassportNumber());
						owner.setForeigner(o.isForeigner());
						owner.setDateOfBirth(o.getDateOfBirth());
						owners.add(owner);
					}
				}
			} else {
				// On failure the owners list is left unchanged. A dismissable dialog shows the
				// code and message, for example "[7] Timed out" if the code were 7.
				AlertDialog.Builder builder = new AlertDialog.Builder(AccountSettingsActivity.context, R.style.ZeroAlertDialogStyleNew);
				builder.setCancelable(true)
						.setMessage(String.format("[%s] %s", ownerQueryResponse.getErrorCode(), ownerQueryResponse.getErrorCodeMessage()))
						.setTitle("Error!")
						.setIcon(R.drawable.ic_exclamation_amber)
						.setNeutralButton("OK", (dialog, which) -> dialog.dismiss());
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * Sends the edited settings to the update URL and turns the answer into the result page. On
	 * failure it sets state 999 so the button simply closes.
	 */
	class SubmitAccountSettings extends BackgroundTask {

		String TAG = "ACC_SETTINGS";
		private AccountSettingsUpdateSettingsResponse response;
		private AccountSettingsUpdateSettingsRequest req = new AccountSettingsUpdateSettingsRequest();
		String url;

		SubmitAccountSettings(Context context) {
			super(context);
		}

		@Override
		protected Object startInBackground(Object... params) {

			url = params[0].toString();
			// The device info is written onto the shared request itself, so it is still there
			// after the task ends.
			request.setDeviceInfo(
					ZeroPreferences.getPhoenixDeviceInfo(
							AccountsActivity.loggedInUser.getTelNumber(),
							String.valueOf(AccountsActivity.loggedInUser.getIdd()),
							thisActivity));
			// Make sure nulls are set as empty strings and empty physical address parts fall back to the registered ones
			if (request.getNewSettings().getCustomerType().equals(CustomerType.BUSINESS)) {
				// The three complex fields are turned from null to empty first. This way, the
				// physical-complex fallback below copies the registered complex as "" rather than
				// null when that is also missing.
				if (request.getNewSettings().getRegisteredComplex() == null) {
					request.getNewSettings().setRegisteredComplex("");
				}
				if (request.getNewSettings().getPhysicalComplex() == null) {
					request.getNewSettings().setPhysicalComplex("");
				}
				if (request.getNewSettings().getDeliveryComplex() == null) {
					request.getNewSettings().setDeliveryComplex("");
				}
				// An empty physical part is replaced by its registered counterpart. For example, a
				// physical suburb of "" with a registered suburb of "Central" is sent as
				// "Central". The street, suburb, province and area code are not normalised first,
				// so null can be copied across for these.
				if (request.getNewSettings().getPhysicalComplex() == null ||
						TextUtils.isEmpty(request.getNewSettings().getPhysicalComplex())) {
					request.getNewSettings().setPhysicalComplex(request.getNewSettings().getRegisteredComplex());
				}
				if (request.getNewSettings().getPhysicalStreet() == null ||
						TextUtils.isEmpty(request.getNewSettings().getPhysicalStreet())) {
					request.getNewSettings().setPhysicalStreet(request.getNewSettings().getRegisteredStreet());
				}
				if (request.getNewSettings().getPhysicalSuburb() == null ||
						TextUtils.isEmpty(request.getNewSettings().getPhysicalSuburb())) {
					request.getNewSettings().setPhysicalSuburb(request.getNewSettings().getRegisteredSuburb());
				}
				if (request.getNewSettings().getPhysicalProvince() == null ||
						TextUtils.isEmpty(request.getNewSettings().getPhysicalProvince())) {
					request.getNewSettings().setPhysicalProvince(request.getNewSettings().getRegisteredProvince());
				}
				if (request.getNewSettings().getPhysicalAreaCode() == null ||
						TextUtils.isEmpty(request.getNewSettings().getPhysicalAreaCode())) {
					request.getNewSettings().setPhysicalAreaCode(request.getNewSettings().getRegisteredAreaCode());
				}
			}
			// Whatever logo was loaded is replaced by one built from the application's current
			// account picture with an empty image id, not a face. This happens for every account
			// type.
			request.getNewSettings().setLogo(new Image("", ((BZApplication) thisActivity.getApplicationContext()).getAccountPicture(), false));
			req = new AccountSettingsUpdateSettingsRequest();
			req.setNewSettings(request.getNewSettings());
			// The staff list is taken straight from the shared settings, so blanking the images
			// below also changes them in the request the fragments hold.
			List<AccountStaffAndStatus> accountStaffAndStatusList = request.getNewSettings().getAccountStaffAndStatusList();
			// For CHECK accounts every staff member's image bytes are set to an empty array, so no
			// staff image data goes into the body. This needs a non-null list and non-null images.
			if (profileAccount.getAccountTypeType().equals(AccountType.CHECK)) {
				for (int n = 0; n < accountStaffAndStatusList.size(); n++) {
					accountStaffAndStatusList.get(n).getImage().setImageBytes(new byte[]{});
				}
			}
			Log.d("UPDATING", GsonHelper.customGson.toJson(accountStaffAndStatusList));
			// Ids and device info come from the shared request, so the account and user ids set by
			// GetAccountSettings are the ones sent.
			req.setAccountId(request.getAccountId());
			req.setUserId(request.getUserId());
			req.setDeviceInfo(request.getDeviceInfo());

			String requestData = GsonHelper.customGson.toJson(req);
			StringBuilder result = new StringBuilder();
			Log.d(TAG, requestData);

			try {
				Log.v(TAG, "Connecting to: " + url);
				final URL server = new URL(url);
				final HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) server.openConnection();
				httpsUrlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				httpsUrlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
				httpsUrlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
				httpsUrlConnection.setRequestProperty("X-Environment", "android");
				httpsUrlConnection.setHostnameVerifier((s, sslSession) -> {
					HostnameVerifier hv =	HttpsURLConnection.getDefaultHostnameVerifier();
					Log.w("HNV", "HostNameVerifier! " + hv.verify(s, sslSession));
					return hv.verify(s, sslSession);
				});
				httpsUrlConnection.setRequestProperty("Content-Encoding", "gzip");
				// As in the query task, the length is counted from the same trimmed string that is
				// written, using the default charset.
				int contentLength = requestData.trim().getBytes().length;
				httpsUrlConnection.setRequestMethod("POST");
				httpsUrlConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
				httpsUrlConnection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
				httpsUrlConnection.setConnectTimeout(15000);
				httpsUrlConnection.setReadTimeout(15000);
				httpsUrlConnection.setUseCaches(false);
				httpsUrlConnection.setDoInput(true);
				httpsUrlConnection.setDoOutput(true);
				httpsUrlConnection.connect();
				DataOutputStream wr = new DataOutputStream(httpsUrlConnection.getOutputStream());
				wr.write(requestData.trim().getBytes());
				wr.flush();
				int responseCode = httpsUrlConnection.getResponseCode();
				Reader input;
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					if ("gzip".equals(httpsUrlConnection.getContentEncoding())) {
						input = new InputStreamReader(new GZIPInputStream(httpsUrlConnection.getInputStream()));
						Log.i(TAG, "Reading gzip data.....");
					} else {
						Log.i(TAG, "Reading not zipped data...");
						input = new InputStreamReader(httpsUrlConnection.getInputStream());
					}
					int status;
					while ((status = input.read()) != -1) {
						result.append((char) status);
					}
					input.close();
				} else {
					// A non-200 status becomes a NETWORK_ERROR update response carrying the reason
					// phrase, so onPostExecute handles it like a server refusal.
					response = new AccountSettingsUpdateSettingsResponse();
					response.setErrorCode(ErrorCode.NETWORK_ERROR);
					response.setErrorCodeMessage(httpsUrlConnection.getResponseMessage());
					result = new StringBuilder(GsonHelper.customGson.toJson(response));
				}
				httpsUrlConnection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				response = new AccountSettingsUpdateSettingsResponse();
				response.setErrorCode(ErrorCode.IO_ERROR);
				response.setErrorCodeMessage(String.format("[%s] %s", 672, e.getMessage()));
				result = new StringBuilder(GsonHelper.customGson.toJson(response));
			}

			return result.toString();
		}

		@Override
		protected void onPostExecute(Object result) {

			String settingsJSON = result.toString();
			Log.d("ACC_SETTINGS", settingsJSON);
			response = GsonHelper.customGson.fromJson(settingsJSON, AccountSettingsUpdateSettingsResponse.class);
			if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
				LinearLayout statusAndResult = thisActivity.findViewById(R.id.status_and_result);
				statusAndResult.setVisibility(View.VISIBLE);
				TextView status = AccountSettingsActivity.this.findViewById(R.id._status);
				submitButton.setText("Finish");
				//noinspection ConstantConditions
				thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
				thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				// NO_CHANGES shares the thank-you look but replaces the status text. The error
				// branch shows the code and message.
				if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal() || response.getErrorCode() == ErrorCode.NO_CHANGES.ordinal()) {
					toolbarTitle.setText("Thank you");
					toolbarLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
					status.setText("Settings updated successfully.");
					if (response.getErrorCode() == ErrorCode.NO_CHANGES.ordinal()) {
						status.setText("No changes requested.");
					}
					// Logging the returned logo's id requires the response to carry updated
					// settings with a logo.
					Log.w(TAG, "ImageId " + response.getUpdatedSettings().getLogo().getImageId());
				} else {
					toolbarTitle.setText("Error");
					toolbarLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
					status.setText(String.format("Update failed with [%s] %s", response.getErrorCode(), response.getErrorCodeMessage()));
				}
				toolbarLogo.setVisibility(View.VISIBLE);
				loadingMask.setVisibility(View.GONE);
			} else {
				submitButton.setText("Finish");
				toolbarTitle.setText("Load error!");
				//noinspection ConstantConditions
				thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				toolbarLogo.setVisibility(View.VISIBLE);
				toolbarLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
				updateIndicators(2);
				currentFragment = 999;
				final TextView status = AccountSettingsActivity.this.findViewById(R.id._status);
				status.setText(String.format("Back-end response: %s [%s]", response.getErrorCodeMessage(), response.getErrorCode()));
				status.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.holo_red_dark));
				status.postInvalidate();
				AccountSettingsActivity.this.findViewById(R.id.status_and_result).setVisibility(View.VISIBLE);
			}
			// Hides the mask one second later on both paths. The success path has already hidden
			// it directly.
			submitButton.postDelayed(() -> loadingMask.setVisibility(View.GONE), 1000);
		}
	}
}
