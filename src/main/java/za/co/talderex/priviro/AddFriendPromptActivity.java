/*
 * Runs a three-step add-friend flow in one activity: an entry fragment, a confirm fragment and a
 * thank-you fragment, each swapped into the same container by loadFragment. The toolbar's single
 * button drives the steps, and the static currentFragment layout id tells onClick and
 * onBackPressed which step is showing. Friend details move between steps through a
 * SharedFriendModel view model. On confirm, one of two background tasks posts a JSON request with
 * the bearer token, then shows the thank-you step with a success or error look. Finish returns the
 * friend to the caller, with a result code taken from addSucceeded.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedFriendModel;
import za.co.talderex.priviro.types.TypeOfCountry;
import za.co.torbeto.phoenix.common.global.friend.dto.AddFriendRequest;
import za.co.torbeto.phoenix.common.global.friend.dto.Friend;
import za.co.torbeto.phoenix.common.global.friend.dto.InviteFriendRequest;
import za.co.torbeto.phoenix.common.global.friend.dto.InviteFriendResponse;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class AddFriendPromptActivity extends AppCompatActivity implements View.OnClickListener {
	private SharedPreferences sharedPreferences;
	/**
	 * Public and static, so it is reachable without an instance. It covers the screen while a
	 * request runs and is hidden again in each task's onPostExecute.
	 */
	public static RelativeLayout mask;

	/**
	 * The one toolbar action. onClick sends the request only while its text equals "Confirm", and
	 * both tasks set it to "Finish".
	 */
	public static Button confirmButton;
	private static TextView toolbarTitle;
	public static TextView entityName;
	public static TextView accountName;
	public static TextView friendDetail;
	private TileImageView accountImage;
	private static ImageView formLogo;

	private int colorImgTint;
	private int colorFormImgTint;

	private ProfileAccount fromAccount;

	/**
	 * Set in onCreate and used by the static helpers and the tasks, so loadFragment and
	 * backToFragment need onCreate to have run first.
	 */
	private static AddFriendPromptActivity thisActivity;
	/**
	 * Layout id of the step being shown: layout_addfriend_fragment, layout_addfriend_confirm or
	 * fragment_thankyou. Because it is static, it outlives this instance.
	 */
	private static int currentFragment;
	/**
	 * Set from the response's error code by whichever task finished last, and read when Finish
	 * builds the result.
	 */
	private static boolean addSucceeded;
	/**
	 * Bundle key that carries the step's layout id to each fragment created here.
	 */
	private static String PARAM_CONTENT_VIEW = "content_view";


	/**
	 * Holds the Friend being built. onCreate seeds it with an empty Friend, and onClick reads it
	 * back and publishes it again.
	 */
	private SharedFriendModel model;

	private AddFriendFragment friendFragment;
	private InviteFriendConfirmFragment confirmFragment;
	private static InviteFriendThankyouFragment thankyouFragment;
	/**
	 * Kept in step with the model by the observer in onCreate and refreshed in onClick. The tasks
	 * read it on their worker thread.
	 */
	private Friend friend;
	
	/**
	 * Order matters here. The theme must be set before setContentView so the layout inflates with
	 * it, and fromAccount must be found before its names fill the header views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Any stored value other than LIGHT takes the dark branch, including a missing key, which
		// defaults to DARK. The branch also picks the tint colours used below.
		String theme = sharedPreferences.getString("theme", "DARK");

		if (theme.equals("LIGHT")) {
			setTheme(R.style.AppTheme_Light);

			colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsLight);
			colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrange);
		} else {
			setTheme(R.style.AppTheme_Dark);

			colorImgTint = ContextCompat.getColor(thisActivity, R.color.colorToolbarIconsDark);
			colorFormImgTint = ContextCompat.getColor(thisActivity, R.color.colorPrimaryOrangeSemi);
		}

		setContentView(R.layout.layout_addfriendprompt);
		// Creating the model through this activity's ViewModelProvider lets fragments get the same
		// instance if they ask with the activity as owner. The empty Friend gives onClick a
		// non-null value to fill.
		model = new ViewModelProvider(this).get(SharedFriendModel.class);
		model.select(new Friend());
		model.getRequest().observe(this, item -> {
			friend = item;
		});
		
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("data");
		// The incoming bundle is reused as the entry fragment's arguments, so these keys travel on
		// to it.
		bundle.putString("fromActivity", "FriendsActivity");
		Log.d("FRIEND", "FromAccount: " + bundle.getLong("profileAccount",0));
		// Finds the logged-in customer's account whose id matches profileAccount, where a missing
		// key reads as 0. Only the first match is used, wrapped with an empty image byte array and
		// the logged-in user id.
		List<za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount> pAccounts = ((BZApplication) getApplicationContext()).getCustomerProfile().getProfileAccounts();
		for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : pAccounts) {
			if (account.getAccountid().equals(bundle.getLong("profileAccount",0))) {
				fromAccount = new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
				break;
			}
		}

		// Initialize the Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.transactions_toolbar);
		// The back arrow is tinted with the colour chosen for the theme above.
		Drawable upArrow = ContextCompat.getDrawable(thisActivity, R.drawable.ic_backopen_white);
		DrawableCompat.wrap(upArrow);
		DrawableCompat.setTint(upArrow, colorImgTint);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		confirmButton = (Button) toolbar.findViewById(R.id.btnConfirm);
		formLogo = (ImageView) toolbar.findViewById(R.id.logo);
		entityName = (TextView) findViewById(R.id.entity_name);
		accountName = (TextView) findViewById(R.id.account_name);
		friendDetail = (TextView) findViewById(R.id._detail);
		accountImage = (TileImageView) findViewById(R.id.entity_logo);
		mask = (RelativeLayout) findViewById(R.id.popup_mask);

		toolbarTitle.setText("Add friend");
		entityName.setText(fromAccount.getCustomerName());
		accountName.setText(fromAccount.getName());

		confirmButton.setOnClickListener(this);
		// Sizes the button to 85 by 30 dp using pixels = dp × density + 0.5, truncated, which
		// rounds to the nearest pixel. At density 2.0, 85 × 2 + 0.5 = 170.5 gives 170 px, and 30 ×
		// 2 + 0.5 = 60.5 gives 60 px.
		final float scale = getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams((int) (85 * scale + 0.5f), (int) (30 * scale + 0.5f));
		confirmButton.setLayoutParams(buttonLayoutParams);
		confirmButton.setText("Add");
		confirmButton.setEnabled(false);
		confirmButton.setTextColor(ContextCompat.getColor(thisActivity, android.R.color.darker_gray));
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The entry step gets the same bundle plus its layout id, and currentFragment is set to
		// match before the fragment is shown.
		bundle.putInt(PARAM_CONTENT_VIEW, R.layout.layout_addfriend_fragment);
		friendFragment = AddFriendFragment.create(bundle);
		currentFragment = R.layout.layout_addfriend_fragment;
		loadFragment(friendFragment);

		// The account image loads only when an image is present and its id is non-empty.
		if (fromAccount.getImage() != null && !fromAccount.getImage().getImageId().isEmpty()) {
			accountImage.setImageURL(thisActivity, fromAccount.getImage().getImageId(), fromAccount.getImage().isFace(), true, null);
		}
	}

	/**
	 * Replaces whatever the container holds and names the back stack entry after the fragment's
	 * class name, which backToFragment later pops to. A null fragment is ignored. The entry,
	 * confirm and thank-you fragments have distinct classes, so each step gets its own named
	 * entry.
	 */
	public static void loadFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fm = thisActivity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.container, fragment);
			fragmentTransaction.addToBackStack(fragment.getClass().getName());
			fragmentTransaction.commit();
		}
	}

	/**
	 * Three branches, checked in this order. From the entry step it collects the form into friend
	 * and moves to confirm. When the button reads Confirm it posts the request. On the thank-you
	 * step it returns the result and finishes. The entry step is tested first, so it wins even if
	 * the label already reads Confirm.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnConfirm) {
			Log.w("CONFIRM", "Add clicked");
			if (currentFragment == R.layout.layout_addfriend_fragment) {
				Log.e("CONFIRM", "Right track");
				currentFragment = R.layout.layout_addfriend_confirm;

				// These views belong to the entry fragment's layout and are found through the
				// activity, so the entry fragment must still be attached when Add is pressed.
				EditText invite_name = (EditText) findViewById(R.id.invite_friend_name);
				Spinner cell_country = (Spinner) findViewById(R.id.cell_country);
				EditText number = (EditText) findViewById(R.id.invite_friend_cellno);

				// Reads the model's current Friend, fills in name, country code and number from
				// the form, and publishes it again through select.
				friend = model.getRequest().getValue();
				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_CONTENT_VIEW, R.layout.layout_addfriend_confirm);
				friend.setNickName(invite_name.getText().toString());
				// The spinner's selected item must be a TypeOfCountry, and its dialling code is
				// stored as text; for example, an Idd of 27 becomes "27".
				friend.setPhoneCountryCode(String.valueOf(((TypeOfCountry) cell_country.getSelectedItem()).getIdd()));
				friend.setPhoneNumber(number.getText().toString());
				model.select(friend);
				// The confirm step receives the sending account under the key forWho.
				bundle.putSerializable("forWho", fromAccount);
				confirmFragment = InviteFriendConfirmFragment.create(bundle);
				loadFragment(confirmFragment);
			} else if (confirmButton.getText().equals("Confirm")) {
				// The mask stays over the screen until the task's onPostExecute hides it.
				mask.setVisibility(View.VISIBLE);
				// Swaps the stored base URL, or the default resource, for a service URL resource
				// chosen by the first marker it contains, in the order checked. For example, a URL
				// containing "api-qa." takes service_phoenix_qaURL before the "api." test is
				// reached. A URL with none of the markers is used unchanged.
				String baseURL =  sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
				if (baseURL.toLowerCase().contains("dev02.")) {
					baseURL = getResources().getString(R.string.service_phoenix_baseURL);
				} else if (baseURL.toLowerCase().contains("api-qa.")) {
					baseURL = getResources().getString(R.string.service_phoenix_qaURL);
				} else if (baseURL.toLowerCase().contains("api.")) {
					baseURL = getResources().getString(R.string.service_phoenix_prodURL);
				} else if (baseURL.toLowerCase().contains("int01.")) {
					baseURL = getResources().getString(R.string.service_phoenix_intURL);
				}
				// A friend whose status is not "invited" (compared ignoring case) goes to the add
				// endpoint, which sends the friend's user id. An invited friend goes to the invite
				// endpoint, which sends name and phone.
				if (!friend.getStatus().equalsIgnoreCase("invited")) {
					String url = baseURL + getResources().getString(R.string.url_phoenix_friend_add);
					new AddFriend(thisActivity).execute(url);
				} else {
					String url = baseURL + getResources().getString(R.string.url_phoenix_friend_invite);
					new InviteFriend(thisActivity).execute(url);
				}
			} else if (currentFragment == R.layout.fragment_thankyou) {
				Intent resultIntent = new Intent();
				resultIntent.setAction("za.co.priviro.addfriend");
				resultIntent.putExtra("friend", friend);
				int resultCode = addSucceeded ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
				if (thisActivity.getParent() == null) {
					thisActivity.setResult(resultCode, resultIntent);
				} else {
					thisActivity.getParent().setResult(resultCode, resultIntent);
				}

				finish();
			}
		}
	}

	/**
	 * Pops every entry above the one named after the fragment's class. Flag 0 keeps that named
	 * entry, so the fragment is left showing.
	 */
	public static void backToFragment(Fragment fragment) {
		thisActivity.getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getName(), 0);
	}

	/**
	 * On the entry and thank-you steps the activity closes. On the confirm step it goes back to
	 * the entry step, first clearing and hiding the detail text. Any other state ignores the back
	 * key.
	 */
	@Override
	public void onBackPressed() {
		if (currentFragment == R.layout.layout_addfriend_fragment || currentFragment == R.layout.fragment_thankyou) {
			super.onBackPressed();
			finish();
		} else if (currentFragment == R.layout.layout_addfriend_confirm) {
			currentFragment = R.layout.layout_addfriend_fragment;
			TextView description = (TextView) findViewById(R.id._detail);
			description.setText("");
			description.setVisibility(View.GONE);
			backToFragment(friendFragment);
		}
	}

	/**
	 * Sends the toolbar up arrow through the same step logic as the back key, and reports every
	 * item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id==android.R.id.home){
			onBackPressed();
		}
		return true;
	}

	/**
	 * Each touch or key press refreshes the idle timestamps kept by AccountsActivity and
	 * LocationService.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		AccountsActivity.lastUserActivity = System.currentTimeMillis();
		LocationService.lastUserActivity = System.currentTimeMillis();
	}


	/**
	 * Posts an InviteFriendRequest built from friend and fromAccount, then turns the JSON reply
	 * into the thank-you step.
	 */
	private class InviteFriend extends BackgroundTask {
		private InviteFriendRequest request;
		private String dataToSubmit;
		private Context context;

		InviteFriend(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Always returns a StringBuilder of JSON: the server's reply on HTTP 200, otherwise a
		 * serialized InviteFriendResponse with NETWORK_ERROR or IO_ERROR. This means onPostExecute
		 * always has JSON to parse.
		 */
		@Override
		protected Object startInBackground(Object... params) {
			request = new InviteFriendRequest();
			request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
			String urlString = params[0].toString();
			request.setName(friend.getNickName());
			request.setPhoneCountryCode(friend.getPhoneCountryCode());
			request.setPhoneNumber(friend.getPhoneNumber());
			request.setUserId(AccountsActivity.loggedInUser.getUserID());
			request.setAccountId(fromAccount.getAccountid());
			StringBuilder sb = new StringBuilder();
			InviteFriendResponse response;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			Gson gson = GsonHelper.customGson;
			dataToSubmit = gson.toJson(request);
			try {
				// The JSON is trimmed and encoded as UTF-8, so Content-Length matches the bytes
				// actually written.
				if (dataToSubmit.length() > 0) {
					baos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
				}
				URL url = new URL(urlString);
				System.out.println("Connecting to: " + params[0].toString());
				System.out.println("Submitting   : " + dataToSubmit);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				byte[] payload = baos.toByteArray();
				int payloadLength = payload.length;
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Language", "en-US");
				connection.setRequestProperty("Content-Length", String.valueOf(payloadLength));
				connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
				// Connecting and reading each time out after 15 seconds. A timeout surfaces as an
				// IOException and lands in the catch below.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				connection.connect();
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				dos.write(payload);
				dos.flush();
				int responseCode = connection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					response = new InviteFriendResponse();
					response.setErrorCode(ErrorCode.NETWORK_ERROR);
					response.setErrorCodeMessage(String.format("[%s] %s", responseCode, connection.getResponseMessage()));
					sb.append(gson.toJson(response));
				} else {
					InputStreamReader reader = null;
					String encoding = connection.getContentEncoding();
					// Only a content encoding of exactly "gzip" is unpacked; anything else,
					// deflate included, is read as sent.
					if ("gzip".equals(encoding)) {
						reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
						System.out.println("Reading gzip data.....");
					} else {
						System.out.println("Reading not zipped data...");
						reader = new InputStreamReader(connection.getInputStream());
					}
					// Read response
					int c ;
					// Reads one char at a time, using the platform default charset, until the end
					// of the stream.
					while( (c = reader.read()) != -1) {
						sb.append( (char) c);
					}
					reader.close();
				}
				connection.disconnect();
			} catch (IOException ex) {
				ex.printStackTrace();
				response = new InviteFriendResponse();
				response.setErrorCode(ErrorCode.IO_ERROR);
				response.setErrorCodeMessage(String.format("[%s] %s", 471, ex.getLocalizedMessage()));
				sb.append(gson.toJson(response));
			}
			return sb;
		}

		/**
		 * Both outcomes end on the thank-you step and differ only in title and icon. Finish then
		 * returns RESULT_OK with the friend on success and RESULT_CANCELED on error.
		 */
		protected void onPostExecute(Object result) {
			// Success means the parsed numeric error code equals the position of SUCCESS in
			// ErrorCode, since it is compared with the ordinal.
			Log.e("INVITE", result.toString());
			InviteFriendResponse response;
			Gson gson = GsonHelper.customGson;
			response = gson.fromJson(result.toString(), InviteFriendResponse.class);
			addSucceeded = response.getErrorCode() == ErrorCode.SUCCESS.ordinal();
			if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
				currentFragment = R.layout.fragment_thankyou;
				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
				bundle.putSerializable("response", response);
				bundle.putString("status", "invite_friend");
				thankyouFragment = InviteFriendThankyouFragment.create(bundle);
				// Home and up are hidden so the toolbar offers only Finish from here. The back key
				// still closes the activity, because currentFragment is now the thank-you step.
				thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
				thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				toolbarTitle.setText("Thank you");
				confirmButton.setText("Finish");
				formLogo.setVisibility(View.VISIBLE);
				formLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
				formLogo.setPadding(20, 20, 20, 20);
				loadFragment(thankyouFragment);
			} else {
				currentFragment = R.layout.fragment_thankyou;
				Bundle bundle = new Bundle();
				bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
				bundle.putSerializable("response", response);
				bundle.putString("status", "invite_friend");
				thankyouFragment = InviteFriendThankyouFragment.create(bundle);
				thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
				thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				toolbarTitle.setText("Error!");
				confirmButton.setText("Finish");
				formLogo.setVisibility(View.VISIBLE);
				formLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
				formLogo.setPadding(20, 20, 20, 20);
				loadFragment(thankyouFragment);
			}
			// The mask is hidden on both the success and the error path.
			mask.setVisibility(View.GONE);
		}
	}

	/**
	 * Same request cycle as InviteFriend, but it posts an AddFriendRequest naming the friend's
	 * user id, parses a StandardResponse, and also passes friend to the thank-you step.
	 */
	private class AddFriend extends BackgroundTask {
		private AddFriendRequest request;
		private String dataToSubmit;
		private String nickName;
		private Context context;

		AddFriend(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Same contract as the invite task: it always returns JSON text, with NETWORK_ERROR for
		 * replies other than 200 and IO_ERROR for exceptions.
		 */
		@Override
		protected Object startInBackground(Object... params) {
			request = new AddFriendRequest();
			request.setDeviceInfo(ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), context));
			request.setFriendUserId(friend.getUserId());
			request.setAccountId(fromAccount.getAccountid());
			request.setUserId(AccountsActivity.loggedInUser.getUserID());
			nickName = friend.getNickName();
			String urlString = params[0].toString();
			StringBuilder sb = new StringBuilder();
			StandardResponse response;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Gson gson = GsonHelper.customGson;
			dataToSubmit = gson.toJson(request);
			try {
				if (dataToSubmit.length() > 0) {
					baos.write(dataToSubmit.trim().getBytes(StandardCharsets.UTF_8));
				}
				URL url = new URL(urlString);
				System.out.println("Connecting to: " + params[0].toString());
				System.out.println("Submitting   : " + dataToSubmit);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				byte[] payload = baos.toByteArray();
				int payloadLength = payload.length;
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Language", "en-US");
				connection.setRequestProperty("Content-Length", String.valueOf(payloadLength));
				connection.setRequestProperty("Authorization", "Bearer " + AccountsActivity.accessToken);
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				connection.connect();
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				dos.write(payload);
				dos.flush();
				int responseCode = connection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					response = new StandardResponse();
					response.setErrorCode(ErrorCode.NETWORK_ERROR);
					response.setErrorCodeMessage(String.format("[%s] %s", responseCode, connection.getResponseMessage()));
					sb.append(gson.toJson(response));
				} else {
					InputStreamReader reader = null;
					String encoding = connection.getContentEncoding();
					if ("gzip".equals(encoding)) {
						reader = new InputStreamReader(new GZIPInputStream(connection.getInputStream()));
						System.out.println("Reading gzip data.....");
					} else {
						System.out.println("Reading not zipped data...");
						reader = new InputStreamReader(connection.getInputStream());
					}
					// Read response
					int c ;
					while( (c = reader.read()) != -1) {
						sb.append( (char) c);
					}
					reader.close();
				}
				connection.disconnect();
			} catch (IOException ex) {
				ex.printStackTrace();
				response = new StandardResponse();
				response.setErrorCode(ErrorCode.IO_ERROR);
				response.setErrorCodeMessage(String.format("[%s] %s", 333, ex.getLocalizedMessage()));
				sb.append(gson.toJson(response));
			}
			return sb;
		}

		/**
		 * Differs from the invite task only in parsing a StandardResponse and adding friend and
		 * the status add_friend to the thank-you arguments. The title and icon again show success
		 * or error, and addSucceeded decides the Finish result code.
		 */
		protected void onPostExecute(Object result) {
				Log.e("INVITE", result.toString());
				StandardResponse response;
				Gson gson = GsonHelper.customGson;
				response = gson.fromJson(result.toString(), StandardResponse.class);
				addSucceeded = response.getErrorCode() == ErrorCode.SUCCESS.ordinal();
				if (response.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
					currentFragment = R.layout.fragment_thankyou;
					Bundle bundle = new Bundle();
					bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
					bundle.putSerializable("friend", friend);
					bundle.putSerializable("response", response);
					bundle.putString("status", "add_friend");
					thankyouFragment = InviteFriendThankyouFragment.create(bundle);
					thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
					thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					toolbarTitle.setText("Thank you");
					confirmButton.setText("Finish");
					formLogo.setVisibility(View.VISIBLE);
					formLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.green_check_mark));
					formLogo.setPadding(20, 20, 20, 20);
					loadFragment(thankyouFragment);
				} else {
					currentFragment = R.layout.fragment_thankyou;
					Bundle bundle = new Bundle();
					bundle.putInt(PARAM_CONTENT_VIEW, currentFragment);
					bundle.putSerializable("friend", friend);
					bundle.putSerializable("response", response);
					bundle.putString("status", "add_friend");
					thankyouFragment = InviteFriendThankyouFragment.create(bundle);
					thisActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
					thisActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
					toolbarTitle.setText("Error!");
					confirmButton.setText("Finish");
					formLogo.setVisibility(View.VISIBLE);
					formLogo.setImageDrawable(ContextCompat.getDrawable(thisActivity, R.drawable.ic_red_x));
					formLogo.setPadding(20, 20, 20, 20);
					loadFragment(thankyouFragment);
				}
				mask.setVisibility(View.GONE);
		}
	}
}
