/*
 * Runs a PIN login screen: a list of locally stored users, five one-digit PIN boxes, a background
 * chooser and hints about fingerprint and lock-screen setup. onResume loads users from
 * UserDataSource into a static adapter. Tapping a user while all five boxes hold text calls
 * doLogin, which covers the screen with a mask and runs LoginAsync. LoginAsync POSTs a JSON
 * LoginRequest and always hands back LoginResponse JSON, which onPostExecute turns into either an
 * AccountsActivity launch or a PIN error. Link colours turned to warning by clicks are restored by
 * the handler after a 3-second background sleep; the static context and thisActivity are shared
 * with the inner classes.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.net.ssl.SSLHandshakeException;

import za.co.talderex.priviro.types.TypeOfUser;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginRequest;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginResponse;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * onNavigationItemSelected is the only navigation callback here, and it consumes nothing.
 */
public class LoginNewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	private ImageView fingerprint;
	private RelativeLayout mask;
	/**
	 * Created in onCreate. When the fifth PIN box changes, the text watcher hands the full
	 * five-digit PIN to it through savePassword.
	 */
	private FingerPrintAuthHelper fingerPrintAuthHelper;

	/**
	 * The four direction codes pick the axis and sign in animate(); each leg's end handler swaps
	 * them in pairs (1↔2, 3↔4).
	 */
	private static final int RightToLeft = 1;
	private static final int LeftToRight = 2;
	private static final int TopToBottom = 3;
	private static final int BottomToTop = 4;
	/**
	 * Passed to setDuration for every leg that animate(float, float) builds.
	 */
	private static final int DURATION = 0;

	/**
	 * Reset, scaled and translated on each animation frame, then applied to mImageView.
	 * updateDisplayRect also maps through it, so the rect reflects the last frame drawn.
	 */
	private final Matrix mMatrix = new Matrix();
	private int mDirection = TopToBottom;
	private RectF mDisplayRect = new RectF();
	private View previousItem;
	/**
	 * -1 means no list row has been tapped yet; the forgot-PIN click checks this to choose its
	 * warning text.
	 */
	private int currentSelection = -1;
	private final String TAG = "LOGIN_ACTIVITY";

	/**
	 * Static so other code can reach the list and adapter. Both are rebuilt on every onResume, and
	 * ForgetAll calls notifyDataSetChanged on this adapter after a delete.
	 */
	public static ListView userList;
	private TextView pinError;
	/**
	 * Static fields read by the handler, which sets the text back to white after the 3-second
	 * delay. onCreate assigns them before any click can post a message.
	 */
	private static TextView forgotPIN;

	private static TextView forgetUser;
	private AppCompatImageView mImageView;
	private float mScaleFactor;
	/**
	 * The selected stored user. It is set by a list tap, or automatically when exactly one user
	 * exists. LoginAsync reads its id and phone data, ForgetAll deletes it, and the fifth-box
	 * watcher does nothing while it is null.
	 */
	private TypeOfUser user;
	public static LoginUserAdapter userAdapter;
	/**
	 * The five PIN boxes, left to right. doLogin and the fifth-box watcher concatenate their text
	 * in this order.
	 */
	private TextView pin1;
	private TextView pin2;
	private TextView pin3;
	private TextView pin4;
	private TextView pin5;
	private ImageView viewPin;

	/**
	 * Reusing the same id makes each notify in onCreate replace the previous notification instead
	 * of stacking a new one.
	 */
	private static final int NOTIFICATION_ID = 0;
	private static String CHANNEL_ID = "Bank Zero";
	private TextView maskMessage;
	private ProgressBar progressBar;
	private TextView appVersion;
	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	private static final String KEY_NAME = "th1s!sO7rF1ng3404!n5K36";
	private Cipher cipher;
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	private FingerprintManager.CryptoObject cryptoObject;
	/**
	 * Install-scoped id from UniqueInstallID, set in onResume. Every UserDataSource here is opened
	 * with it.
	 */
	private String serial;
	SharedPreferences sharedPreferences;
	/**
	 * Toolbar icon tint picked in onCreate from the theme branch; it is applied to the home
	 * indicator and both menu icons.
	 */
	private int colorImgTint;
	private AppCompatImageView formImage;

	/**
	 * Login call run through BackgroundTask: params[0] is the endpoint URL and params[1] the PIN.
	 * onPostExecute compares the server code with REQUEST_NOTAUTH (3), REQUEST_BADGWAY (502) and
	 * REQUEST_NOINTN (600), and with the ordinal of ErrorCode.SUCCESS.
	 */
	class LoginAsync extends BackgroundTask {
		final int REQUEST_SUCCESS = 0;
		final int REQUEST_NOTAUTH = 3;
		final int REQUEST_BADGWAY = 502;
		final int REQUEST_NOINTN = 600;
		final int REQUEST_NOINUSE = 11;
		final int REQUEST_MAXOTPS = 12;
		final int REQUEST_NETWERR = 13;
		final int REQUEST_CHECKPH = 15;
		final int REQUEST_SUSPECT = 16;
		final int REQUEST_INVALID = 21;
		Context context;
		private LoginRequest request;
		/**
		 * Keeps the raw PIN so the success path can forward it to AccountsActivity as the
		 * "loginPIN" extra.
		 */
		private String pw;

		LoginAsync(Context context) {
			super(context);
			this.context = context;
		}


		/**
		 * Always returns a StringBuilder holding LoginResponse JSON. On HTTP 200 it is the server
		 * body. Otherwise it is a LoginResponse built here, with an ErrorCode and a "[code]
		 * message" text, so onPostExecute can always parse the result the same way.
		 */
		@Override
		protected Object startInBackground(Object[] params) {
			StringBuilder result = new StringBuilder();
			ByteArrayOutputStream representation = new ByteArrayOutputStream();
			try {
				URL url = new URL(params[0].toString());
				Gson gson = GsonHelper.customGson;

				// Device information
				DeviceInfo deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(user.getTelNumber(), String.valueOf(user.getIdd()), thisActivity);
				FirebaseCrashlytics.getInstance().setUserId(user.getTelNumber());
				FirebaseCrashlytics.getInstance().setCustomKey("Username", user.getUserName());
				// The timestamp pattern is the date_format string resource plus " HH:mm:ss",
				// formatted in Locale.US so the digits do not depend on the device locale.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.date_format) + " HH:mm:ss", Locale.US);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				FirebaseCrashlytics.getInstance().setCustomKey("Last login", simpleDateFormat.format(calendar.getTime()));

				// Login Request
				request = new LoginRequest();
				request.setUserId(String.valueOf(user.getUserID()));
				request.setPassword(params[1].toString());
				pw = params[1].toString();
				request.setDeviceInfo(deviceInfo);
				// The JSON is trimmed and encoded as UTF-8 into representation. Empty JSON leaves
				// a zero-byte body, and the Content-Length header below would then be 0.
				String json = gson.toJson(request, LoginRequest.class);

				try {
					if (!json.isEmpty()) {
						representation.write(json.trim().getBytes(StandardCharsets.UTF_8));
					}
				} catch (Exception ae) {
					ae.printStackTrace();
				}

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				// Measured from the same byte array that is written later, so the Content-Length
				// header matches the body exactly.
				int contentLength = representation.toByteArray().length;
				// Asks for gzip; the reader chosen below checks Content-Encoding to decide whether
				// to unzip.
				conn.setRequestProperty("Accept-Encoding", "gzip");
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Language", "en-US");
				conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
				// A 30-second limit for both connect and read. A timeout surfaces as an
				// IOException subclass and becomes an IO_ERROR response.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.connect();
				// The body is written, flushed and closed before getResponseCode, which then waits
				// for the server's reply.
				DataOutputStream doOut = new DataOutputStream(conn.getOutputStream());
				doOut.write(representation.toByteArray());
				doOut.flush();
				doOut.close();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Reader reader = null;
					if ("gzip".equals(conn.getContentEncoding()))
					{
						// Wraps the stream in GZIPInputStream only when the server says "gzip";
						// any other encoding is read as-is. No charset is given, so the platform
						// default is used.
						reader = new InputStreamReader(new GZIPInputStream(conn.getInputStream()));
						Log.i(TAG, "Reading gzip data.....");
					}
					else
					{
						Log.i(TAG, "Reading not zipped data...");
						reader = new InputStreamReader(conn.getInputStream());
					}

					StringBuilder contents = new StringBuilder();
					int d;
					// Reads one char at a time until -1 (end of stream), building the whole body
					// in memory.
					while ((d=reader.read())!= -1) {
						contents.append((char)d);
					}

					reader.close();
					result = contents;

					System.out.println("--------------------------------------------HHHHHHHH--------------------------------------------");
				} else {
					// Any status other than 200 becomes a NETWORK_ERROR response. For example, 503
					// gives the message "[503] Service Unavailable".
					String errorMessage = "" + conn.getResponseMessage();
					String errorCode = "" + conn.getResponseCode();
					Log.e(TAG, "" + errorMessage + " (" + errorCode + ")");
					{
						LoginResponse response = new LoginResponse();
						response.setErrorCode(ErrorCode.NETWORK_ERROR);
						response.setErrorCodeMessage(String.format("[%s] %s", conn.getResponseCode(), conn.getResponseMessage()));
						result = new StringBuilder(gson.toJson(response));
					}
				}
			} catch (UnknownHostException e) {
				{
					LoginResponse response = new LoginResponse();
					response.setErrorCode(ErrorCode.UNKOWN_HOST);
					// Each exception type gets its own ErrorCode and a fixed bracketed number
					// before the exception text, giving "[1044] <message>" for this branch.
					response.setErrorCodeMessage(String.format("[%s] %s", 1044, e.getMessage()));
					result = new StringBuilder(GsonHelper.customGson.toJson(response));
				}
				e.printStackTrace();
			} catch (SSLHandshakeException e) {
				{
					LoginResponse response = new LoginResponse();
					response.setErrorCode(ErrorCode.SSL_IO_EXCEPTION);
					response.setErrorCodeMessage(String.format("[%s] %s", 1050, e.getMessage()));
					result = new StringBuilder(GsonHelper.customGson.toJson(response));
				}
				e.printStackTrace();
			} catch (MalformedURLException | ProtocolException e) {
				{
					LoginResponse response = new LoginResponse();
					response.setErrorCode(ErrorCode.MALFORMED_URL);
					response.setErrorCodeMessage(String.format("[%s] %s", 1056, e.getMessage()));
					result = new StringBuilder(GsonHelper.customGson.toJson(response));
				}
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				{
					LoginResponse response = new LoginResponse();
					response.setErrorCode(ErrorCode.UNSUPPORTED_FORMAT);
					response.setErrorCodeMessage(String.format("[%s] %s", 1062, e.getMessage()));
					result = new StringBuilder(GsonHelper.customGson.toJson(response));
				}
				e.printStackTrace();
			} catch (IOException e) {
				{
					LoginResponse response = new LoginResponse();
					response.setErrorCode(ErrorCode.IO_ERROR);
					response.setErrorCodeMessage(String.format("[%s] %s", 1068, e.getMessage()));
					result = new StringBuilder(GsonHelper.customGson.toJson(response));
				}
				e.printStackTrace();
			} catch (Exception e) {
				{
					LoginResponse response = new LoginResponse();
					response.setErrorCode(ErrorCode.THROWN_ERROR);
					response.setErrorCodeMessage(String.format("[%s] %s", 1074, e.getMessage()));
					result = new StringBuilder(GsonHelper.customGson.toJson(response));
				}
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Parses the JSON back into a LoginResponse and branches on its error code. Every failure
		 * branch hides the loading mask and shows the error through togglePinError. If parsing
		 * throws, the exception is only printed and the mask is left as it was.
		 */
		@Override
		protected void onPostExecute(Object object) {
			try {
				LoginResponse resp = GsonHelper.customGson.fromJson(object.toString(), LoginResponse.class);
				// Code 3: focus goes back to the first PIN box and the generic invalid-PIN text is
				// shown.
				if (resp.getErrorCode() == REQUEST_NOTAUTH) {
					findViewById(R.id.login_pin_0_0_0).requestFocus();
					togglePinError(true, "Invalid PIN", "Please supply a valid PIN");
					RelativeLayout mask = (RelativeLayout) findViewById(R.id.loadingPanelLogin);
					mask.setVisibility(View.GONE);
				} else if (resp.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
					new Thread(() -> {
						try {
							// Seconds are turned into milliseconds in long arithmetic; for
							// example, 300 gives 300000. The 1000L stops the multiplication from
							// overflowing int.
							long millis = resp.getToken().getSecondsBeforeExpiry() * 1000L;

							/* Jump to next screen here */
							LocationService locationService = new LocationService();
							locationService.setLoggedInUser(user);
							Intent intent = new Intent(thisActivity, AccountsActivity.class);
							intent.putExtra("accessToken", resp.getToken().getAccessToken())
									.putExtra("secondsBeforeExpiry", millis)
									.putExtra("loginPIN", pw)
									.putExtra("userId", user.getUserID()).putExtra("userImageId", user.getImageId())
									.putExtra("primaryUser", user.isPrimary());
							// The user's last-active time is saved before the accounts screen
							// starts. The loading mask is never hidden on this path because the
							// activity finishes.
							UserDataSource userDS = new UserDataSource(thisActivity, serial);
							user.setLastActiveDate(System.currentTimeMillis());
							userDS.update(user);

							// Set in onCreate when the activity was opened by a share intent; the
							// shared stream Uri is passed on to the next screen.
							if (uploadShareDoc) {
								intent.putExtra("uploadSharedDoc", true);
								intent.putExtra("docURL", imageUri);
							}
							startActivity(intent);
							LoginNewActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}).start();
				} else if (resp.getErrorCode() == REQUEST_BADGWAY) {
					findViewById(R.id.login_pin_0_0_0).requestFocus();
					RelativeLayout mask = (RelativeLayout) findViewById(R.id.loadingPanelLogin);
					mask.setVisibility(View.GONE);
					togglePinError(true, "Gateway Error. Please try again.", "Gateway Error. Please try again later.");
				} else if (resp.getErrorCode() == REQUEST_NOINTN) {
					RelativeLayout mask = (RelativeLayout) findViewById(R.id.loadingPanelLogin);
					mask.setVisibility(View.GONE);
					togglePinError(true, "Internet Error. Check your connection.", "Internet Error. Check your connection.");
				} else {
					RelativeLayout mask = (RelativeLayout) findViewById(R.id.loadingPanelLogin);
					mask.setVisibility(View.GONE);
					togglePinError(true, resp.getErrorCodeMessage(), resp.getErrorCodeMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the start and end offsets for the current direction. Vertical legs use integer
	 * division: a 1000-px-high view runs from -250 to 250. RightToLeft moves from the current left
	 * edge until the scaled image's right edge lines up with the view's right edge: left 0, right
	 * 1500, width 1000 gives 0 to -500.
	 */
	private void animate() {
		updateDisplayRect();
		if (mDirection == RightToLeft) {
			animate(mDisplayRect.left, mDisplayRect.left - (mDisplayRect.right - mImageView.getWidth()));
		} else if (mDirection == LeftToRight) {
			animate(mDisplayRect.left, 0.0f);
		} else if (mDirection == TopToBottom) {
			animate(-mImageView.getHeight() / 4, mImageView.getHeight() / 4);
		} else if (mDirection == BottomToTop) {
			animate(mImageView.getHeight() / 4, -mImageView.getHeight() / 4);
		}
	}

	/**
	 * Each frame rebuilds the matrix from scratch, scaling by mScaleFactor and then translating
	 * along one axis. When a leg ends, the listener reverses the direction and calls animate()
	 * again, so the motion goes back and forth with no end.
	 */
	private void animate(float from, float to) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
		valueAnimator.addUpdateListener(animation -> {
			float value = (Float) animation.getAnimatedValue();
			mMatrix.reset();
			mMatrix.postScale(mScaleFactor, mScaleFactor);
			if (mDirection == RightToLeft || mDirection == LeftToRight) {
				mMatrix.postTranslate(value, 0.0f);
			} else {
				mMatrix.postTranslate(0.0f, value);
			}
			mImageView.setImageMatrix(mMatrix);
		});
		valueAnimator.setDuration(DURATION);
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Reverse the direction and start again
				if (mDirection == RightToLeft) {
					mDirection = LeftToRight;
				} else if (mDirection == LeftToRight) {
					mDirection = RightToLeft;
				} else if (mDirection == TopToBottom) {
					mDirection = BottomToTop;
				} else if (mDirection == BottomToTop) {
					mDirection = TopToBottom;
				}
				updateDisplayRect();
				LoginNewActivity.this.animate();
			}
		});
		valueAnimator.start();
	}

	/**
	 * Maps the drawable's intrinsic size through the current matrix to get where the image is
	 * drawn. It needs mImageView to have a drawable.
	 */
	private void updateDisplayRect() {
		mDisplayRect.set(0, 0,
				mImageView.getDrawable().getIntrinsicWidth(),
				mImageView.getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(mDisplayRect);
	}

	private boolean uploadShareDoc;
	private Uri imageUri;

	/**
	 * thisActivity and context are set first because inner classes and the handler read them. The
	 * theme is set before setContentView, since a theme only affects views inflated after it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;
		context = this;

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The preference is written as LIGHT just before it is read, so the light branch below is
		// the one taken.
		sharedPreferences.edit().putString("theme", "LIGHT").apply();
		int textColor;
		if (sharedPreferences.getString("theme", "LIGHT").equals("LIGHT")) {
			this.setTheme(R.style.AppTheme_Light);
			this.colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
			textColor = ContextCompat.getColor(this, R.color.colorToolbarTextLight);
			int backgroundColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
		} else {
			this.setTheme(R.style.AppTheme_Dark);
			this.colorImgTint = ContextCompat.getColor(this, R.color.colorToolbarIconsDark);
			textColor = ContextCompat.getColor(this, R.color.colorToolbarTextDark);
			int backgroundColor = ContextCompat.getColor(this, R.color.colorToolbarIconsLight);
		}
		setContentView(R.layout.layout_login);

		TextView toolBarTitle = findViewById(R.id.toolbar_title);

		formImage = findViewById(R.id.bg_imageView);
		// Background choice is stored as "background_1", "background_2" or "background_3"; a
		// missing or unknown value falls to background_1.
		if (sharedPreferences.getString("background", "background_1").equals("background_2")) {
			Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.background_2));
			formImage.setImageBitmap(bitmap);
		} else if (sharedPreferences.getString("background", "background_1").equals("background_3")) {
			Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.background_3));
			formImage.setImageBitmap(bitmap);
		} else {
			Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.background_1));
			formImage.setImageBitmap(bitmap);
		}
		for ( Map.Entry<String,?> x: sharedPreferences.getAll().entrySet() ) {
			Log.e("map values", x.getKey());
		}
		LinearLayout submenu_dot = findViewById(R.id.submenu_dot);
		fingerPrintAuthHelper = new FingerPrintAuthHelper(thisActivity);
		// The chooser dialog builds three radio buttons at run time. The change listener is
		// attached before they are added, so checking the saved option can fire it, which
		// re-applies and re-saves the current background.
		submenu_dot.setOnClickListener(view -> {
			Dialog theme_dialog = new Dialog(this);
			theme_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			theme_dialog.setContentView(R.layout.dialog_radio_buttons);
			List<String> distenceList = new ArrayList<>();
			distenceList.add("Background opt 1");
			distenceList.add("Background opt 2");
			distenceList.add("Background opt 3");
			RadioGroup radio_group = theme_dialog.findViewById(R.id.radio_group);
			radio_group.setOnCheckedChangeListener((radioGroup, i) -> {
				// Finds the index of the checked button. If no child has id i (for example a
				// cleared group, i = -1), x ends at childCount and the else branch picks
				// background_1.
				int childCount = radioGroup.getChildCount();
				int x = 0;
				for (x = 0; x < childCount; x++) {
					RadioButton btn = (RadioButton) radio_group.getChildAt(x);
					if (btn.getId() == i) {
						Log.e("selected RadioButton->", btn.getText().toString());
						break;
					}
				}
				Log.w(TAG, "X: " + x);
				if (x == 1) {
					Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.background_2));
					formImage.setImageBitmap(bitmap);
					sharedPreferences.edit().putString("background", "background_2").apply();
				} else if (x == 2) {
					Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.background_3));
					formImage.setImageBitmap(bitmap);
					sharedPreferences.edit().putString("background", "background_3").apply();
				} else {
					Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.raw.background_1));
					formImage.setImageBitmap(bitmap);
					sharedPreferences.edit().putString("background", "background_1").apply();
				}
				formImage.invalidate();
			});
			// Turns the stored background name into a button index: background_2 gives 1,
			// background_3 gives 2, and anything else gives 0.
			int defaultIndex = sharedPreferences.getString("background", "background_1").equals("background_2") ? 1 :
					(sharedPreferences.getString("background", "background_1").equals("background_3") ? 2 : 0);
			for (int i1 = 0; i1 < distenceList.size(); i1++) {
				RadioButton button = new RadioButton(this);
				button.setText(distenceList.get(i1));
				if (i1 == defaultIndex) {
					button.setChecked(true);
				} else {
					button.setChecked(false);
				}
				radio_group.addView(button);
				if (i1== defaultIndex) {
					radio_group.check(button.getId());
				}
			}
			theme_dialog.show();
		});

		// Listens for local "ZERO_LOCATION" broadcasts; onDestroy unregisters the same receiver.
		locationBroadcastReceiver = new LocationBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("ZERO_LOCATION");
		LocalBroadcastManager.getInstance(thisActivity).registerReceiver(locationBroadcastReceiver, intentFilter);
		Toolbar myToolbar = findViewById(R.id.login_toolbar);
		setSupportActionBar(myToolbar);

		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_backopen_white);
		DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, this.colorImgTint);
		getSupportActionBar().setHomeAsUpIndicator(drawable);

		toolBarTitle.setTextColor(textColor);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		fingerprint = (ImageView) findViewById(R.id.fingerprint);
		// The same view as formImage; the pan animation and the background chooser both act on it.
		mImageView = findViewById(R.id.bg_imageView);

		pin1 = findViewById(R.id.login_pin_0_0_0);
		pin2 = findViewById(R.id.login_pin_0_0_1);
		pin3 = findViewById(R.id.login_pin_0_0_2);
		pin4 = findViewById(R.id.login_pin_0_0_3);
		pin5 = findViewById(R.id.login_pin_0_0_4);

		mask = (RelativeLayout) findViewById(R.id.loadingPanelLogin);
		maskMessage = (TextView) findViewById(R.id.progress_message);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		Log.e(TAG, "Pin1 width: " + pin1.getLayoutParams().width);

		pinError = findViewById(R.id.loginPINErrorMsg);
		forgotPIN = findViewById(R.id.forgotPIN);
		forgetUser = findViewById(R.id.forgetMe);

		// All five boxes share one TextWatcher and one focus listener, and both tell the boxes
		// apart by view id.
		pin1.addTextChangedListener(checkPinChanges);
		pin2.addTextChangedListener(checkPinChanges);
		pin3.addTextChangedListener(checkPinChanges);
		pin4.addTextChangedListener(checkPinChanges);
		pin5.addTextChangedListener(checkPinChanges);
		pin1.setOnFocusChangeListener(pinFocusListener);
		pin2.setOnFocusChangeListener(pinFocusListener);
		pin3.setOnFocusChangeListener(pinFocusListener);
		pin4.setOnFocusChangeListener(pinFocusListener);
		pin5.setOnFocusChangeListener(pinFocusListener);
		appVersion = (TextView) findViewById(R.id.appVersion);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

		Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		// The fingerprint hints are built in code: each hint is a TextView inside its own
		// container, and each container is appended to ll.
		LinearLayout ll = new LinearLayout(thisActivity);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(llParams);
		ll.setId(View.generateViewId());

		LinearLayout messageContainer = new LinearLayout(thisActivity);
		LinearLayout.LayoutParams messageContainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageContainer.setOrientation(LinearLayout.VERTICAL);
		messageContainerParams.setMarginStart(5);messageContainerParams.setMarginEnd(5);
		messageContainer.setLayoutParams(messageContainerParams);
		messageContainer.setId(View.generateViewId());

		TextView message = new TextView(thisActivity);
		LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		message.setLayoutParams(msgParams);
		message.setTextColor(textColor);
		message.setTextSize(14);
		message.setTypeface(robotoRegular);
		message.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

		//Show hint/message if Fingerprint functionality is not available
		fingerprint.setVisibility(View.VISIBLE);
		// getSystemService can return null here, so the icon is hidden both when there is no
		// manager and when no sensor is reported.
		if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
			fingerprint.setVisibility(View.GONE);
		}
		// Without the USE_FINGERPRINT permission, the hint is added and a fresh container and
		// TextView are made ready for the next hint, because a view can only have one parent.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
				PackageManager.PERMISSION_GRANTED) {
			fingerprint.setVisibility(View.GONE);
			message.setText("For fingerprint auth to work you need to add permission");
			messageContainer.addView(message);
			ll.addView(messageContainer);

			messageContainer = new LinearLayout(thisActivity);
			messageContainerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			messageContainer.setOrientation(LinearLayout.HORIZONTAL);
			messageContainerParams.setMarginStart(25);messageContainerParams.setMarginEnd(25);
			messageContainer.setLayoutParams(messageContainerParams);
			messageContainer.setId(View.generateViewId());

			message = new TextView(thisActivity);
			msgParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			message.setLayoutParams(msgParams);
			message.setTextColor(textColor);
			message.setTextSize(14);
			message.setTypeface(robotoRegular);
			message.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
		}
		// Runs only when the keyguard is not secure, so whenever this branch runs the lock-screen
		// branch below runs too and fills the fresh container made here. Otherwise a notification
		// with a red light (100 ms on, 100 ms off) is posted on CHANNEL_ID.
		if ((fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) && !keyguardManager.isKeyguardSecure()) {
			message.setText("No fingerprints configured. Please enroll at least one fingerprint");
			messageContainer.addView(message);
			ll.addView(messageContainer);

			messageContainer = new LinearLayout(thisActivity);
			messageContainerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			messageContainer.setOrientation(LinearLayout.HORIZONTAL);
			messageContainerParams.setMarginStart(25);messageContainerParams.setMarginEnd(25);
			messageContainer.setLayoutParams(messageContainerParams);
			messageContainer.setId(View.generateViewId());

			message = new TextView(thisActivity);
			msgParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			message.setLayoutParams(msgParams);
			message.setTextColor(textColor);
			message.setTextSize(14);
			message.setTypeface(robotoRegular);
			message.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
		} else {
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(thisActivity, CHANNEL_ID);
			mBuilder.setLights(ContextCompat.getColor(thisActivity, android.R.color.holo_red_dark), 100, 100);
			mBuilder.setSmallIcon(R.drawable.actionbar_icon);
			mBuilder.setContentTitle("Notification Title");
			notificationManagerCompat.notify(NOTIFICATION_ID, mBuilder.build());
		}

		// The container is emptied before the lock-screen hint is added, so it holds only this
		// message.
		if (!keyguardManager.isKeyguardSecure()) {
			fingerprint.setVisibility(View.GONE);
			message.setText("Please enable lockscreen security");
			messageContainer.removeAllViews();
			messageContainer.addView(message);
			ll.addView(messageContainer);
		}

		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);
			String version = info.versionName;
			appVersion.setText(version);
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}

		// A case-insensitive match on ACTION_SEND stores the EXTRA_STREAM Uri and sets
		// uploadShareDoc, even when the Uri is null. A missing extras bundle throws in the log
		// call and is caught, leaving the flag false.
		if (getIntent() != null) {
			try {
				if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().toLowerCase().equalsIgnoreCase("android.intent.action.send")) {
					Log.e("LOGIN_INTENT", getIntent().getAction());
					Log.e("LOGIN_INTENT", getIntent().getExtras().toString());
					Log.w(TAG, getIntent().getAction());
					Log.w(TAG, getIntent().getType());
					imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
					if (imageUri != null) {
						Log.w(TAG, imageUri.toString());
					}
					uploadShareDoc = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// From here on, the static context is the application context; the handler's toasts and
		// hideSoftKeyboard use it.
		context = getApplicationContext();


		TextView forgetPin = findViewById(R.id.forgotPIN);

		// Each link gets an underline span covering its whole current text.
		String forgetPinContent = forgetPin.getText().toString();
		SpannableString forgetPinString = new SpannableString(forgetPinContent);
		forgetPinString.setSpan(new UnderlineSpan(), 0, forgetPinString.length(), 0);
		forgetPin.setText(forgetPinString);

		TextView forgetUser = findViewById(R.id.forgetMe);
		TextView serviceURL = findViewById(R.id.changeURL);
		String forgetUserContent = forgetUser.getText().toString();
		SpannableString forgetUserString = new SpannableString(forgetUserContent);
		forgetUserString.setSpan(new UnderlineSpan(), 0, forgetUserString.length(), 0);
		forgetUser.setText(forgetUserString);
		String serviceURLContent = serviceURL.getText().toString();
		SpannableString serviceURLString = new SpannableString(serviceURLContent);
		serviceURLString.setSpan(new UnderlineSpan(), 0, serviceURLString.length(), 0);
		serviceURL.setText(serviceURLString);

		forgetUser.setOnClickListener(clickForgetAlles);
		serviceURL.setOnClickListener(v -> {
			Intent serviceUrlIntent = new Intent(LoginNewActivity.this, ServiceURLActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			serviceUrlIntent.setAction("fromLoginNew");
			startActivity(serviceUrlIntent);
		});


		// With no user tapped yet, the warning colour and text are used. Either way the link turns
		// warning-coloured, and a background thread sleeps 3 s and then sends "resetControl" so
		// the handler sets it back to white.
		forgetPin.setOnClickListener(v -> {
			String action = "Do ChangePIN screen HERE!";
			int color = R.color.colorBlack;
			if (currentSelection == -1) {
				action = "Select a user first before changing PIN!";
				color = R.color.appWarnings;
			}
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), action, Snackbar.LENGTH_LONG);
			View snackbarView = snackbar.getView();
			snackbarView.setBackgroundColor(ContextCompat.getColor(thisActivity, color));
			TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();

			forgetPin.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));

			new Thread(() -> {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("message", "resetControl");
				msg.setData(b);
				handler.sendMessage(msg);
			}).start();
		});
	}
	/**
	 * Null-safe. It uses the static context, so it needs onCreate to have run.
	 */
	public void hideSoftKeyboard(TextView v) {
		if (v == null)
			return;
		else {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Returns 0 for no connection, 1 for cellular, 2 for Wi-Fi and 3 for VPN. VPN is checked
	 * first, so a VPN running over Wi-Fi reports 3. getActiveNetwork is why API 23 is required.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static int getConnectionType(Context context) {
		int result = 0; // Returns connection type. 0: none; 1: mobile data; 2: wifi; 3: vpn

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

			if (capabilities != null) {
				if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
					result = 3;
				} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					result = 2;
				} else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
					result = 1;
				}
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(thisActivity).unregisterReceiver(locationBroadcastReceiver);
	}

	/**
	 * Hides the keyboard and shows a warning snackbar, then schedules the colour reset. It deletes
	 * the tiles and users database files if they exist, clears all default preferences with a
	 * blocking commit, and finishes the activity.
	 */
	View.OnClickListener clickForgetAlles = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView b = (TextView) v;

			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), "Cleaning system records and local db", Snackbar.LENGTH_LONG);
			View snackbarView = snackbar.getView();
			snackbarView.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
			TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();

			b.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));

			// The reset message is posted from a background thread after 3 s and handled on the
			// handler's looper, which may be after finish() has run.
			new Thread(() -> {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				Bundle b1 = new Bundle();
				b1.putString("message", "resetForgetAlles");
				msg.setData(b1);
				handler.sendMessage(msg);
			}).start();
			String filepath = "data/data/" + getApplicationContext().getPackageName() + "/databases/tilesdb.db";
			File tilesFile = new File(filepath);
			if (tilesFile.exists()) {
				Log.i(TAG, "Tiles Database file exists");
				tilesFile.delete();
			}
			filepath = "data/data/" + getApplicationContext().getPackageName() + "/databases/usrmtbdb.db";
			File dbFile = new File(filepath);
			if (dbFile.exists()) {
				Log.i(TAG, "Users Database file exists");
				dbFile.delete();
			}

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			settings.edit().clear().commit();
			LoginNewActivity.this.finish();
		}
	};

	/**
	 * Clears the PIN error whenever any PIN box gains or loses focus.
	 */
	View.OnFocusChangeListener pinFocusListener = (v, hasFocus) -> {
		switch (v.getId()) {
			case R.id.login_pin_0_0_0:
			case R.id.login_pin_0_0_1:
			case R.id.login_pin_0_0_2:
			case R.id.login_pin_0_0_3:
			case R.id.login_pin_0_0_4:
				togglePinError(false, "", "");
				break;
		}
	};

	/**
	 * Works out which box changed from the focused view, not from the edited text. Boxes one to
	 * four mask their digit and move focus to the right inside a posted runnable, so the change
	 * runs after the current text edit completes. The fifth box hands the full PIN to the
	 * fingerprint helper.
	 */
	TextWatcher checkPinChanges = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			View v = getCurrentFocus();
			EditText txtName;
			switch (v.getId()) {
				case R.id.login_pin_0_0_0:
				case R.id.login_pin_0_0_1:
				case R.id.login_pin_0_0_2:
				case R.id.login_pin_0_0_3:
					// Mask the digit and move to the next box
					txtName = (EditText) findViewById(v.getId());
					txtName.post(() -> {
						if (s.toString().length() > 0) {
							int valueFromBox = Integer.valueOf(s.toString());
							// Any digit parses to 0 or more, so once a box holds a digit it is
							// always masked and focus moves on.
							if (valueFromBox > -1) {
								txtName.setTransformationMethod(PasswordTransformationMethod.getInstance());
								txtName.requestLayout();
								txtName.postInvalidate();
								View next = txtName.focusSearch(View.FOCUS_RIGHT);
								next.requestFocus();
							}
						}
					});
					if (s.toString().length() > 0) {
						int valueFromBox = Integer.valueOf(s.toString());
					}
					break;
				case R.id.login_pin_0_0_4:
					Log.w(TAG, "Editable do possible Automatic Login here...");
					// Only acts once a user is chosen and the concatenated PIN is exactly five
					// characters long.
					if (user != null) {
						String rawPinValue = pin1.getText().toString() + pin2.getText().toString() + pin3.getText().toString() + pin4.getText().toString() + pin5.getText().toString();
						if (rawPinValue.length() == 5) {
							CancellationSignal cancellationSignal = new CancellationSignal();
							fingerPrintAuthHelper.savePassword(rawPinValue, cancellationSignal, getAuthListener(false));
						}
					}
					break;
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void afterTextChanged(Editable s) { }
	};

	/**
	 * The five boxes are joined in order. "1","2","","4","5" gives length 4, which shows the
	 * invalid-PIN error and returns focus to the first box. A complete PIN shows a mask whose
	 * touch listener consumes every touch, then starts LoginAsync.
	 */
	private void doLogin() {
		StringBuilder password = new StringBuilder();
		password.append(pin1.getText().toString()).append(pin2.getText().toString()).append(pin3.getText().toString()).append(pin4.getText().toString()).append(pin5.getText().toString());
		if (password.toString().length() == 5) {
			mask.setVisibility(View.VISIBLE);
			mask.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			findViewById(R.id.fingerprint).setVisibility(View.GONE);
			maskMessage.setVisibility(View.VISIBLE);
			maskMessage.setText("Please wait...");
			progressBar.setVisibility(View.VISIBLE);
			togglePinError(false, "", "");
			String url = "";
			SharedPreferences servicePreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The login host is picked by a substring of MAIN_URL (default service_baseURL),
			// checked in the order dev02., api-qa., api., int01.; the first match wins. With no
			// match the base stays empty and only the token path is used.
			if (servicePreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("dev02.")) {
				url = getResources().getString(R.string.service_phoenix_baseURL);
			} else if (servicePreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api-qa.")) {
				url = getResources().getString(R.string.service_phoenix_qaURL);
			} else if (servicePreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("api.")) {
				url = getResources().getString(R.string.service_phoenix_prodURL);
			} else if (servicePreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL)).toLowerCase().contains("int01.")) {
				url = getResources().getString(R.string.service_phoenix_intURL);
			}
			url = url + context.getResources().getString(R.string.url_getPLoginToken);
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(pin5.getWindowToken(), 0);
			LoginAsync async = new LoginAsync(thisActivity);
			async.execute(url, password.toString());
		} else {
			togglePinError(true, "Invalid PIN", "Please supply a valid PIN");
			pin1.requestFocus();
		}
	}

	/**
	 * Pair opens PairDevice, and both home ids close the screen. It always returns false, so the
	 * item is reported as not consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("MenuItem", "" + item.getItemId());
		switch (item.getItemId()) {
			case R.id.mnu_login_pair:
				Log.d("MENU", "Pair another user");
				startActivity(new Intent(thisActivity, PairDevice.class));
				break;
			case android.R.id.home:
				Log.d("MENU", "android.R.id.home");
				finish();
				break;
			case R.id.home:
				Log.d("MENU", "R.id.HOME");
				finish();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		TextView pageOfLogin = findViewById(R.id.pageOfLogin);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login_menu, menu);
		// The validate and pair icons get the same tint as the toolbar home indicator.
		Drawable vs = ContextCompat.getDrawable(context, R.drawable.ic_validate_shield);
		Drawable pd = ContextCompat.getDrawable(context, R.drawable.ic_pair_device);
		DrawableCompat.wrap(vs);
		DrawableCompat.wrap(pd);
		DrawableCompat.setTint(vs, this.colorImgTint);
		DrawableCompat.setTint(pd, this.colorImgTint);

		menu.findItem(R.id.mnu_login_validate).setIcon(vs);
		menu.findItem(R.id.mnu_login_pair).setIcon(pd);

		DrawableCompat.wrap(pd);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles the timer messages posted from background threads. A non-null message resets the
	 * matching link colour and is shown in a toast. The no-argument Handler binds to the looper of
	 * the thread that constructs the activity.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("message");
			if (result != null) {
				if (result.equalsIgnoreCase("resetControl")) {
					forgotPIN.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
				} else if (result.equalsIgnoreCase("resetForgetAlles")) {
					forgetUser.setTextColor(ContextCompat.getColor(thisActivity, R.color.colorWhite));
				}
				Toast.makeText(context, "Server Response: " + result, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "Not Got Response From Server.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Asks the server to forget a user: a GET to the stored MAIN_URL (or the default base) plus
	 * the forget-me path plus params[0]. The result is the response body followed by ":" and
	 * params[0].
	 */
	class ForgetAll extends BackgroundTask {
		private Context context;

		ForgetAll(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected Object startInBackground(Object[] params) {
			SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String userUUID = settings.getString("MAIN_URL", "").length() > 0 ? settings.getString("MAIN_URL", "") : getResources().getString(R.string.service_baseURL);
			userUUID = userUUID + getResources().getString(R.string.url_forgetme);
			userUUID = userUUID + params[0].toString();
			Log.w("FORGET", "Forget User " + userUUID);


			StringBuilder result = new StringBuilder();
			try {
				URL url = new URL(userUUID);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
				conn.setRequestProperty("Accept", "text/html");
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Content-Language", "en-US");
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.connect();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(
							new InputStreamReader(
									conn.getInputStream(), "utf-8"));
					String inputLine;

					while ((inputLine = in.readLine()) != null) {
						result.append(inputLine + "\n");
					}
					in.close();
					System.out.println("" + result.toString());
				} else {
					System.out.println("" + conn.getResponseMessage() + " (" + conn.getResponseCode() + ")");
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The id is appended even when the request failed. On failure the result is just
			// ":id", which splits into an empty first part, so nothing is deleted.
			result.append(":").append(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(Object object) {
			Log.w(TAG, object.toString());
			String some = object.toString();
			// Exactly two parts are needed. For example, "user deleted\n:abc" splits into ["user
			// deleted\n", "abc"], and the first part contains "deleted", so the selected user is
			// removed. Any extra ':' in the body or the id changes the count and skips the delete.
			String[] results = some.split(":");
			if (results.length == 2) {
				if (results[0].contains("deleted")) {
					UserDataSource uds = new UserDataSource(thisActivity, serial);
					uds.delete(user);
					userAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * doGet only chooses the success toast text. Failures and help prompts from the helper are
	 * shown as long toasts.
	 */
	private FingerPrintAuthHelper.Callback getAuthListener(boolean doGet) {
		FingerPrintAuthHelper.Callback listener = new FingerPrintAuthHelper.Callback() {
			@Override
			public void onSuccess(final String result) {
				if (doGet) {
					Toast.makeText(thisActivity, "Success!!!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(thisActivity, "Pass encrypted", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(final String message) {
				Toast.makeText(thisActivity, "Failed - " + message, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onHelp(final int helpCode, final String helpString) {
				Toast.makeText(thisActivity, "Help needed - " + helpString, Toast.LENGTH_LONG).show();
			}
		};
		return listener;
	}

	private LocationBroadcastReceiver locationBroadcastReceiver;
	public static Context context;
	/**
	 * Static references set in onCreate; inner classes, the handler and hideSoftKeyboard reach the
	 * activity and a context through them.
	 */
	public static LoginNewActivity thisActivity;
	private LatLng thisLocation;

	class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras must be present before a LatLng is built, so the 0 defaults are never
			// used. The value is only logged.
			if (intent.hasExtra("Latitude") && intent.hasExtra("Longitude")) {
				thisLocation = new LatLng(intent.getDoubleExtra("Longitude", 0),
						intent.getDoubleExtra("Latitude", 0));
				try {
					Log.w(TAG, "Lat: " + thisLocation.latitude);
					Log.w(TAG, "Lon: " + thisLocation.longitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Returns the SSID only when Wi-Fi is on and the supplicant is AUTHENTICATING or COMPLETED;
	 * otherwise it returns null.
	 */
	public String getWifiName() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null && (wifiInfo.getSupplicantState() == SupplicantState.AUTHENTICATING
					|| wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)) {
				String ssid = wifiInfo.getSSID();
				// Pad short names with spaces on both sides
				if (ssid.length() > 0 && ssid.length() < 12) {
					// Names shorter than 12 characters get (12 - length) / 2 as a start index into
					// a 12-space string. A 6-character SSID gives 3, so 9 spaces go on each side
					// (24 characters in all). An 11-character SSID gives 0, so 12 spaces go on
					// each side.
					int padding = (12 - ssid.length()) / 2;
					String padded = "            ".substring(padding) + ssid;
					ssid = padded + "            ".substring(padding);
				}
				return ssid;
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView tv = findViewById(R.id.wifi_name);
		// getWifiName is called up to three times, and the label ends up GONE in both branches
		// because of the line that follows.
		if (getWifiName() != null && getWifiName().length() > 0) {
			tv.setText(getWifiName());
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
		tv.setVisibility(View.GONE);
		// On API 26 and above, PermissionsContainer is started in a new task on every resume for
		// as long as package installs cannot be requested.
		if (Build.VERSION.SDK_INT >= 26) {
			if (!getPackageManager().canRequestPackageInstalls()) {
				Intent explicitIntent = new Intent(this, PermissionsContainer.class);
				explicitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(explicitIntent);
			}
		}

		// Maps each index to its endpoint. The custom entry is replaced by CUSTOM_URL when one is
		// saved. The names array must be no longer than the URLs array.
		SparseArray<String> envArr = new SparseArray<>();
		String[] names = getResources().getStringArray(R.array.url_names);
		String[] urls = getResources().getStringArray(R.array.url_endpoints);

		String storedUrl = sharedPreferences.getString("MAIN_URL", "");
		for (int x = 0; x < names.length; x++) {
			if (urls[x].equals("Custom - For Dev Only")) {
				if (sharedPreferences.getString( "CUSTOM_URL", "").length() > 0) {
					envArr.put(x, sharedPreferences.getString("CUSTOM_URL", ""));
				} else {
					envArr.put(x, urls[x]);
				}
			} else {
				envArr.put(x, urls[x]);
			}
		}
		for (int x = 0; x < envArr.size(); x++) {
			if (envArr.get(x).equals(storedUrl)) {
				TextView envText = findViewById(R.id.environment);
				// Shows the first word of the matching environment name in lower case; for
				// example, "QA Server" shows "qa". If nothing matches, the label keeps its
				// previous text.
				envText.setText(names[x].split("\\s")[0].toLowerCase());
				break;
			}
		}

		// The install id, data source and adapter are rebuilt on every resume, so the list
		// reflects deletes or pairings done elsewhere.
		serial = new UniqueInstallID().id(this);
		UserDataSource userDS = new UserDataSource(this, serial);
		userAdapter = new LoginUserAdapter(this, userDS.getAll());
		userList = (ListView) findViewById(R.id.userList);
		userList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// A tap selects the user and records its row. Login starts at once only if all five boxes
		// already hold text; otherwise the PIN must still be entered.
		userList.setOnItemClickListener((parent, view, position, id) -> {
			String result = userAdapter.getItem(position).getUserName();
			user = userAdapter.getItem(position);
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			currentSelection = position;
			if (pin1.getText().length() > 0 && pin2.getText().length() > 0 && pin3.getText().length() > 0
					&& pin4.getText().length() > 0 && pin5.getText().length() > 0) {
				doLogin();
			}
		});
		userList.setAdapter(userAdapter);

		Log.w(TAG, "Inside onResume");
		TextView userCount = (TextView) findViewById(R.id.loginUserHeader);
		// Exactly one user is selected automatically, the header is hidden and focus goes to the
		// first box. With several users, user keeps whatever was selected before.
		if (userAdapter.getCount() == 1) {
			user = userAdapter.getItem(0);
			userList.setSelection(0);
			userCount.setVisibility(View.GONE);
			pin1.requestFocus();
		} else if (userAdapter.getCount() > 1) {
			userCount.setVisibility(View.VISIBLE);
		}


		// A long press starts a drag with a half-size shadow and passes the row view as the drag's
		// local state.
		userList.setOnItemLongClickListener((adapter, v, pos, id) -> {
					Intent dragIntent = new Intent();
					ClipData dragData = ClipData.newIntent("", new Intent());
					dragData.addItem(new ClipData.Item(dragIntent));
					v.startDragAndDrop(dragData, new HalfsizeDragShadowBuilder(v), v, 0);
					return true;
				});
	}

	/**
	 * true paints the boxes with red backgrounds, shows the header and forces the soft keyboard
	 * hidden. false restores the normal backgrounds, hides the error and clears the row
	 * background. It always returns true.
	 */
	private boolean togglePinError(boolean value, String header, String message) {
		if (value) {
			TextView pin1 = findViewById(R.id.login_pin_0_0_0);
			TextView pin2 = findViewById(R.id.login_pin_0_0_1);
			TextView pin3 = findViewById(R.id.login_pin_0_0_2);
			TextView pin4 = findViewById(R.id.login_pin_0_0_3);
			TextView pin5 = findViewById(R.id.login_pin_0_0_4);
			pin1.setBackgroundResource(R.drawable.edittxt_rounded_red_start);
			pin2.setBackgroundResource(R.drawable.edittxt_rounded_red_middle);
			pin3.setBackgroundResource(R.drawable.edittxt_rounded_red_middle);
			pin4.setBackgroundResource(R.drawable.edittxt_rounded_red_middle);
			pin5.setBackgroundResource(R.drawable.edittxt_rounded_red_end);

			TextView pinErr = findViewById(R.id.loginPINErrorMsg);
			pinErr.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorWhiteHalf));
			pinErr.setTextColor(ContextCompat.getColor(thisActivity, R.color.appWarnings));
			pinErr.setText(header);

			View ll = findViewById(R.id.login_pin);
			ll.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.colorWhiteHalf));

			pinErr.setVisibility(View.VISIBLE);

			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
			}
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG);
			View snackbarView = snackbar.getView();
			TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
		} else {
			TextView pin1 = findViewById(R.id.login_pin_0_0_0);
			TextView pin2 = findViewById(R.id.login_pin_0_0_1);
			TextView pin3 = findViewById(R.id.login_pin_0_0_2);
			TextView pin4 = findViewById(R.id.login_pin_0_0_3);
			TextView pin5 = findViewById(R.id.login_pin_0_0_4);
			pin1.setBackgroundResource(R.drawable.edittxt_rounded_start);
			pin2.setBackgroundResource(R.drawable.edittxt_rounded_middle);
			pin3.setBackgroundResource(R.drawable.edittxt_rounded_middle);
			pin4.setBackgroundResource(R.drawable.edittxt_rounded_middle);
			pin5.setBackgroundResource(R.drawable.edittxt_rounded_end);

			TextView pinErr = findViewById(R.id.loginPINErrorMsg);
			pinErr.setText(message);
			pinErr.setVisibility(View.GONE);

			View ll = findViewById(R.id.login_pin);
			ll.setBackgroundColor(ContextCompat.getColor(thisActivity, R.color.transparent));
		}
		return true;
	}

	/**
	 * Handles Delete only for boxes two to five: when the focused box is already empty, it
	 * re-applies numeric password input and moves focus left. The first box does nothing. The key
	 * event is always passed to super afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				EditText txtName;
				Log.w(TAG, "Need to delete current and jump back to previous");
				View v = getCurrentFocus();
				switch (v.getId()) {
					case R.id.login_pin_0_0_1:
					case R.id.login_pin_0_0_2:
					case R.id.login_pin_0_0_3:
					case R.id.login_pin_0_0_4:
						txtName = (EditText) findViewById(v.getId());
						Log.i(TAG, "Item " + getResources().getResourceEntryName(v.getId()));
						if (txtName.getText().length() == 0) {
							txtName.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
							txtName.setTransformationMethod(PasswordTransformationMethod.getInstance());
							View prev = txtName.focusSearch(View.FOCUS_LEFT);
							prev.requestFocus();
						}
						break;
					case R.id.login_pin_0_0_0:
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		return false;
	}

}
