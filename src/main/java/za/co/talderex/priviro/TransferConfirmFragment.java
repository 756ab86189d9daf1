/*
 * Shows the confirmation screen for a transfer and ties its confirm button to location permission.
 * onAttach stores the host TransferConfirmActivity. onCreateView picks theme colours from the
 * "theme" preference and inflates the layout named in the arguments. onViewCreated fills the
 * recipient tile, the reference and a hand-built table of amount, transfer fee and total from
 * those same arguments. Location permission is checked when the view is created and again when the
 * location row is tapped; the outcome enables or disables the activity's static confirm button and
 * may store the last known location in the activity's static currentLocation.
 */
package za.co.talderex.priviro;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import za.co.talderex.priviro.types.AttachmentFile;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.FeeType;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

/**
 * The host must be a TransferConfirmActivity whose static confirmButton already exists when the
 * view is created, because the permission paths enable or disable it.
 */
public class TransferConfirmFragment extends Fragment {

	/**
	 * Holds the instance most recently built by create; each call overwrites it.
	 */
	private static TransferConfirmFragment thisFragment;
	/**
	 * Arguments key for the layout resource id that onCreateView inflates; getInt yields 0 when
	 * the key is absent, so callers must set it.
	 */
	private static final String PARAM_CONTENT_VIEW = "content_view";
	final String TAG = "TRANSACTIONS_CONFIRM";
	/**
	 * The same Bundle as getArguments(), kept by onViewCreated for reading the transfer details.
	 */
	private Bundle data;

	/**
	 * Set in onAttach, which runs before onCreateView and onViewCreated; used as the Context for
	 * colours, dialogs, drawables and location callbacks.
	 */
	private TransferConfirmActivity parentActivity;
	private SharedPreferences sharedPreferences;

	/**
	 * Resolved in onCreateView from the theme preference and read later in onViewCreated, so they
	 * are valid only once onCreateView has run.
	 */
	private int colorImgTint, formIconColor, editTextColor, formTitleText, labelColor;
	private int labelEmpasize, colorImageOrange;
	private RecyclerView.LayoutManager attachLayoutManager;
	private RecyclerView attachmentsView;
	private PaymentsAttachmentAdapter attachmentsAdapter;
	private List<AttachmentFile> attachments;
	private ProfileAccount toAccount;
	private Bundle args;

	/**
	 * Created and registered in onViewCreated before askPermissions runs; the location row's click
	 * handler uses the launcher only after that point.
	 */
	private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
	private ActivityResultLauncher<String[]> multiplePermissionLauncher;
	/**
	 * Source of the last known location for every permission path; created in onViewCreated before
	 * askPermissions and hasPermissions read it.
	 */
	private FusedLocationProviderClient mFusedLocationClient;

	public TransferConfirmFragment() {

	}

	/**
	 * Attaches the given arguments, which should carry content_view, toAccountNo,
	 * fromAccountTitle, reference, amount and fees for the view callbacks to read.
	 */
	public static TransferConfirmFragment create(Bundle b) {
		thisFragment = new TransferConfirmFragment();
		thisFragment.setArguments(b);
		return thisFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle arguments = getArguments();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Only the exact value LIGHT selects the light palette; a missing key defaults to DARK,
		// and any other value also takes the dark branch.
		if (sharedPreferences.getString("theme", "DARK").equals("LIGHT")) {
			parentActivity.setTheme(R.style.AppTheme_Light);
			colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
			formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_light);
			editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
			formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
			labelColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
			labelEmpasize = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
			// The orange is the same in both themes; it tints the warning icons.
			colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);

		} else {
			parentActivity.setTheme(R.style.AppTheme_Dark);
			colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
			formIconColor = ContextCompat.getColor(parentActivity, R.color.plainbackground_icons_dark);
			editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
			formTitleText = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
			labelColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
			labelEmpasize = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
			colorImageOrange = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);

		}


		// Inflates the layout whose id was passed under content_view; attaching is left to the
		// fragment manager, hence false.
		View view = inflater.inflate(arguments.getInt(PARAM_CONTENT_VIEW), container, false);

		return view;
	}

	/**
	 * Fills the screen from the arguments and sets up permission handling; depends on the colours
	 * and parentActivity set earlier.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Locale defaultLocale = Locale.getDefault();

		// South African default locale
		if (AccountsActivity.loggedInUser.getIdd() == 27) {
			defaultLocale = new Locale("en", "ZA");
		}

		// Exactly two decimals with FLOOR rounding, so 10.999 shows as 10.99 and never rounds up
		// to 11.00. The locale supplies the symbol and separators, and the device default applies
		// unless the user's dialling code is 27.
		NumberFormat nf = NumberFormat.getCurrencyInstance(defaultLocale);
		// Captured so each formatted amount can swap this separator for a dot.
		final char decimalSeparator = DecimalFormatSymbols.getInstance(defaultLocale).getMonetaryDecimalSeparator();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		nf.setRoundingMode(RoundingMode.FLOOR);

		data = getArguments();

		TextView txtSendToAccountTitle = view.findViewById(R.id.sendfrom_textview);
		TextView txtSendToAccountName = view.findViewById(R.id.transfer_recipient);
		TextView txtToAccountTitle = view.findViewById(R.id.to_tile_title);
		TileImageView tvTileImage = view.findViewById(R.id.personImage);
		TextView txtHomePhone = view.findViewById(R.id.sendmoney_number);
		TextView txtReference = view.findViewById(R.id.reference_textview);
		LinearLayout llFees = view.findViewById(R.id.fees);
		LinearLayout locationInfo = view.findViewById(R.id.location_info);
		// Horizontal list backed by the activity's static attachment list; its containing layout
		// is hidden at the end of this method.
		attachmentsView = (RecyclerView) view.findViewById(R.id.attachmentView);
		attachLayoutManager = new LinearLayoutManager(parentActivity, LinearLayoutManager.HORIZONTAL, false);
		attachmentsView.setLayoutManager(attachLayoutManager);
		attachmentsAdapter = new PaymentsAttachmentAdapter(parentActivity, TransferConfirmActivity.getAttachments());
		attachmentsView.setAdapter(attachmentsAdapter);

		ImageView imgLocationNotify = view.findViewById(R.id.location_notify_icon);

		// Wrapped so the orange tint applies to a tint-aware copy of the warning icon.
		Drawable drawable = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable, colorImageOrange);

		imgLocationNotify.setImageDrawable(drawable);

		// Shows a disclosure dialog when every location permission is granted, and otherwise asks
		// for them again. hasPermissions also acts: for each permission it finds granted before
		// the first missing one, it enables the confirm button and starts a last-location fetch.
		locationInfo.setOnClickListener(v -> {
			if (hasPermissions(PERMISSIONS)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
				View dialog_layout = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
				WebView webView = dialog_layout.findViewById(R.id.content);
				webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
				// Renders the disclosure string resource as HTML with no base URL.
				webView.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);

				Drawable dd = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
				dd = DrawableCompat.wrap(dd);
				DrawableCompat.setTint(dd, ContextCompat.getColor(parentActivity, android.R.color.black));

				// Not cancelable, so only the OK button closes the dialog.
				builder.setCancelable(false)
						.setTitle("Location data")
						.setIcon(dd)
						.setView(dialog_layout)
						.setNeutralButton("OK", (dialog, which) -> {
							dialog.dismiss();
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				multiplePermissionLauncher.launch(PERMISSIONS);
			}
		});

		multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(parentActivity);

		// Handles the answer to a location permission request in three ways: a refusal where the
		// system still offers a rationale, a refusal without one, and a full grant. It is
		// registered before askPermissions below, which may launch it at once.
		multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, result -> {
			Log.d("PERMISSIONS", "Launcher result: " + result.toString());

			// Becomes true once any requested permission returns true from
			// shouldShowRequestPermissionRationale, and stays true for the rest of the loop.
			boolean permanentlyDenied = false;

			for (Map.Entry<String, Boolean> entry : result.entrySet()) {
				String permission = entry.getKey();
				Log.w("PERMISSIONS", permission + ": " + entry.getValue());
				Log.i("PERMISSIONS", permission + ": " + ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission));
				if (!permanentlyDenied) {
					permanentlyDenied = ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permission);
				}

			}

			// A refusal with a rationale available disables the confirm button and opens a
			// non-cancelable dialog. CONTINUE launches the request again; DECLINE only closes the
			// dialog and leaves the button disabled.
			if (result.containsValue(false) && permanentlyDenied) {
				Log.d("PERMISSIONS", "At least one of the permissions was not granted, launching again...");
				TransferConfirmActivity.confirmButton.setEnabled(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
				View dialog_layout = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
				WebView webView = dialog_layout.findViewById(R.id.content);
				webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
				webView.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text), "text/html", "utf-8", null);

				Drawable dd = ContextCompat.getDrawable(parentActivity, R.drawable.ic_bank_flower);
				dd = DrawableCompat.wrap(dd);
				DrawableCompat.setTint(dd, ContextCompat.getColor(parentActivity, android.R.color.black));

				builder.setCancelable(false)
						.setTitle("Location permissions")
						.setIcon(dd)
						.setView(dialog_layout)
						.setNegativeButton("DECLINE",
								(dialog, which) -> {
									dialog.dismiss();
								})
						.setPositiveButton("CONTINUE", (dialog, which) -> {
							multiplePermissionLauncher.launch(PERMISSIONS);
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else if (result.containsValue(false)) {
				TransferConfirmActivity.confirmButton.setEnabled(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.ZeroAlertDialogStyleNew);
				View dialog_layout = LayoutInflater.from(parentActivity).inflate(R.layout.layout_prominent_disclosure, null);
				WebView webView = dialog_layout.findViewById(R.id.content);
				webView.setBackgroundColor(ContextCompat.getColor(parentActivity, R.color.transparent));
				webView.loadDataWithBaseURL(null, getResources().getString(R.string.startup_prominent_text_again), "text/html", "utf-8", null);

				Drawable dd = ContextCompat.getDrawable(parentActivity, R.drawable.ic_warning);
				dd = DrawableCompat.wrap(dd);
				DrawableCompat.setTint(dd, colorImageOrange);

				builder.setCancelable(false)
						.setTitle("Location permissions")
						.setIcon(dd)
						.setView(dialog_layout)
						.setNeutralButton("OK", (dialog, which) -> {
							dialog.dismiss();
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				mFusedLocationClient.getLastLocation().addOnSuccessListener(parentActivity, location -> {
					// Got last known location. In some rare situations this can be null.
					if (location != null) {
						Log.e("TRANSACTIONS_CONFIRM", "LOCATION RECEIVED!!");
						// Published both to the activity's static field and to default
						// preferences, as decimal strings under latitude and longitude; a null
						// location leaves both unchanged.
						TransferConfirmActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
						sharedPreferences.edit().putString("latitude", String.valueOf(location.getLatitude()))
								.putString("longitude", String.valueOf(location.getLongitude())).apply();
					}
				});
				TransferConfirmActivity.confirmButton.setEnabled(true);
				// Removes any preference entry stored under the name of each permission in the
				// result.
				for (Map.Entry<String, Boolean> entry : result.entrySet()) {
					sharedPreferences.edit().remove(entry.getKey()).apply();
				}
			}
		});

		// Runs the first check now that the launcher and location client exist; either the system
		// dialog appears or the button is enabled straight away.
		askPermissions(multiplePermissionLauncher);

		// The application context is cast to BZApplication so the customer's profile accounts can
		// be read.
		BZApplication app = (BZApplication) parentActivity.getApplicationContext();

		// Defaults to 0 when the key is missing.
		Long toAccountId = data.getLong("toAccountNo", 0);

		// Linear search for the first profile account whose id matches. toAccount is read below
		// without a null check, so the id must belong to one of the profile's accounts.
		for (ProfileAccount paccount : app.getCustomerProfile().getProfileAccounts()) {
			if (paccount.getAccountid().equals(toAccountId)) {
				// Wraps the matched account in the app's own ProfileAccount type, passing an empty
				// byte array and the logged-in user's id; the result must be assignable to the
				// field's entity type.
				toAccount = new za.co.talderex.priviro.types.ProfileAccount(paccount, new byte[0], AccountsActivity.loggedInUser.getUserID());
				break;
			}
		}

		// The sender title and reference are shown exactly as passed in the arguments.
		txtSendToAccountTitle.setText(data.getString("fromAccountTitle"));

		txtToAccountTitle.setText(toAccount.getName());
		txtSendToAccountName.setText(toAccount.getCustomerName());
		tvTileImage.setImageURL(parentActivity, toAccount.getImage().getImageId(), toAccount.getImage().isFace(), true, null);

		txtReference.setText(data.getString("reference"));


		// Builds the fee table by hand. A vertical container holds the amount row, the fee row, a
		// separator, the total row, a second separator and a spacer, and is added to the fees
		// layout at the end.
		LinearLayout linLayoutAll = new LinearLayout(parentActivity);
		LinearLayout.LayoutParams linLayoutAllParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linLayoutAll.setOrientation(LinearLayout.VERTICAL);
		linLayoutAll.setLayoutParams(linLayoutAllParam);
		linLayoutAll.setId(View.generateViewId());

		LinearLayout linFees = new LinearLayout(getContext());
		LinearLayout.LayoutParams linFeesParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linFees.setOrientation(LinearLayout.HORIZONTAL);
		// Values passed to setMargins are raw pixels, not dp.
		linFeesParam.setMargins(25, 10, 25, 0);
		linFees.setLayoutParams(linFeesParam);
		linFees.setId(View.generateViewId());

		//Amount Label
		TextView txtFeeLabel = new TextView(getContext());
		LinearLayout.LayoutParams txtFeesLabelParam = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero width with weights 7 and 3 splits each row so the label gets 70% of the free space
		// and the value 30%.
		txtFeesLabelParam.weight = 7;
		txtFeeLabel.setLayoutParams(txtFeesLabelParam);
		txtFeeLabel.setTextColor(labelColor);
		txtFeeLabel.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
		txtFeeLabel.setTextSize(14);
		txtFeeLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		SpannableStringBuilder str = new SpannableStringBuilder("\u2022 Amount");
		txtFeeLabel.setText(str);

		linFees.addView(txtFeeLabel);

		//Amount
		TextView txtFeeAmount = new TextView(getContext());

		LinearLayout.LayoutParams txtFeesAmountParam = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);

		txtFeesAmountParam.weight = 3;
		txtFeeAmount.setLayoutParams(txtFeesAmountParam);
		txtFeeAmount.setTextColor(editTextColor);
		txtFeeAmount.setTextSize(14);
		txtFeeAmount.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
		txtFeeAmount.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
		// The locale's decimal separator becomes a dot, so a comma decimal separator is shown
		// as a dot. Grouping separators are kept.
		txtFeeAmount.setText(nf.format(data.getDouble("amount")).replace(decimalSeparator, '.'));

		linFees.addView(txtFeeAmount);
		linLayoutAll.addView(linFees);

		//Fees

		LinearLayout linFee1 = new LinearLayout(getContext());
		LinearLayout.LayoutParams linFee1Param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linFee1.setOrientation(LinearLayout.HORIZONTAL);
		linFee1Param.setMargins(25, 0, 25, 0);
		linFee1.setLayoutParams(linFee1Param);
		linFee1.setId(View.generateViewId());

		//Fees Labels
		TextView txtFeeLabel1 = new TextView(getContext());
		LinearLayout.LayoutParams txtFeesLabelParam1 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		txtFeesLabelParam1.weight = 7;
		txtFeeLabel1.setLayoutParams(txtFeesLabelParam1);
		txtFeeLabel1.setTextColor(labelColor);
		txtFeeLabel1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
		txtFeeLabel1.setTextSize(14);
		txtFeeLabel1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		SpannableStringBuilder str1 = new SpannableStringBuilder("\u2022 Fees");
		txtFeeLabel1.setText(str1);

		linFee1.addView(txtFeeLabel1);

		//Fee Amount
		TextView txtFeeAmount1 = new TextView(getContext());

		LinearLayout.LayoutParams txtFeesAmountParam1 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);

		txtFeesAmountParam1.weight = 3;
		txtFeeAmount1.setLayoutParams(txtFeesAmountParam1);
		txtFeeAmount1.setTextColor(editTextColor);
		txtFeeAmount1.setTextSize(14);
		txtFeeAmount1.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
		txtFeeAmount1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

		// Unchecked cast: the arguments must hold a list of TransactionFee under fees for the loop
		// below.
		List<TransactionFee> fees = (ArrayList<TransactionFee>) data.getSerializable("fees");


		//use the first transfer fee in the list, zero if none
		BigDecimal txtFee = new BigDecimal(0);
		for (TransactionFee fee : fees) {
			// Only a fee of type TRANSFER counts; fees of any other type are neither shown nor
			// added to the total.
			if (fee.getFeeType().equals(FeeType.TRANSFER)) {
				txtFee = fee.getAmount();
				break;
			}
		}

		// The BigDecimal fee is converted to double before formatting, so the shown value is the
		// FLOOR-rounded double.
		txtFeeAmount1.setText(nf.format(txtFee.doubleValue()).replace(decimalSeparator, '.'));

		linFee1.addView(txtFeeAmount1);
		linLayoutAll.addView(linFee1);

		//Separator
		LinearLayout linFee2 = new LinearLayout(getContext());

		Resources resources = getResources();
		// Converts 1dp to whole pixels for a thin separator, e.g. 3 pixels at density 3.0; the
		// cast drops any fraction.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		LinearLayout.LayoutParams linFee2Param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, px);//px

		linFee2.setOrientation(LinearLayout.VERTICAL);
		linFee2Param.setMarginStart(20);
		linFee2Param.setMarginEnd(20);
		linFee2.setLayoutParams(linFee2Param);
		linFee2.setBackgroundColor(labelColor);
		linFee2.setId(View.generateViewId());
		linLayoutAll.addView(linFee2);

		//Transaction Total

		LinearLayout linFee3 = new LinearLayout(getContext());
		LinearLayout.LayoutParams linFee3Param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linFee3.setOrientation(LinearLayout.HORIZONTAL);
		linFee3Param.setMargins(25, 0, 25, 0);
		linFee3.setLayoutParams(linFee3Param);
		linFee3.setId(View.generateViewId());

		//Label
		TextView txtTotalLabel = new TextView(getContext());


		LinearLayout.LayoutParams txtTotalLabelParam = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);

		txtTotalLabelParam.weight = 7;
		txtTotalLabel.setLayoutParams(txtTotalLabelParam);
		txtTotalLabel.setTextColor(labelEmpasize);
		txtTotalLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf"));
		txtTotalLabel.setTextSize(14);
		txtTotalLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		txtTotalLabel.setText("Total");

		linFee3.addView(txtTotalLabel);

		//Total Amount
		TextView txtTotalAmount = new TextView(getContext());

		LinearLayout.LayoutParams txtTotalAmountParam = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);

		txtTotalAmountParam.weight = 3;
		txtTotalAmount.setLayoutParams(txtTotalAmountParam);
		txtTotalAmount.setTextColor(editTextColor);
		txtTotalAmount.setTextSize(14);
		txtTotalAmount.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf"));
		txtTotalAmount.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
		// The total is fee plus amount in BigDecimal, e.g. a fee of 5.50 and an amount of 100.0
		// give 105.50. It is formatted and dot-converted like the other rows.
		txtTotalAmount.setText(nf.format(txtFee.add(BigDecimal.valueOf(data.getDouble("amount")))).replace(decimalSeparator, '.'));

		linFee3.addView(txtTotalAmount);
		linLayoutAll.addView(linFee3);

		//Separator
		LinearLayout linFee4 = new LinearLayout(getContext());

		int px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
		LinearLayout.LayoutParams linFee4Param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, px1);//px

		linFee4.setOrientation(LinearLayout.VERTICAL);
		linFee4Param.setMarginStart(20);
		linFee4Param.setMarginEnd(20);
		linFee4.setLayoutParams(linFee4Param);
		linFee4.setBackgroundColor(labelColor);
		linFee4.setId(View.generateViewId());
		linLayoutAll.addView(linFee4);

		LinearLayout linLayoutSpacer = new LinearLayout(getContext());

		// A 20dp spacer, e.g. 60 pixels at density 3.0, below the last separator.
		int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams linLayoutSpacerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, px2);
		linLayoutSpacer.setOrientation(LinearLayout.VERTICAL);
		linLayoutSpacerParam.setMarginStart(25);
		linLayoutSpacerParam.setMarginEnd(25);
		linLayoutSpacer.setLayoutParams(linLayoutSpacerParam);

		linLayoutAll.addView(linLayoutSpacer);

		llFees.addView(linLayoutAll);
		// The attachments layout is hidden whatever the adapter holds.
		view.findViewById(R.id.attachments_layout).setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host must be a TransferConfirmActivity, or this cast throws ClassCastException when
		// the fragment attaches.
		parentActivity = (TransferConfirmActivity) context;
	}

	/**
	 * Fine and coarse location; both must be granted for hasPermissions to return true.
	 */
	private String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Returns false for null or for any missing permission, and true otherwise, including for an
	 * empty array. It stops at the first missing permission, but each granted one checked before
	 * it enables the button and starts a fetch. With both granted, two fetches start; with fine
	 * granted and coarse missing, the button ends enabled while false is returned.
	 */
	private boolean hasPermissions(String[] permissions) {
		if (permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(parentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
					Log.d("PERMISSIONS", "Permission is not granted: " + permission);
					return false;
				}
				Log.d("PERMISSIONS", "Permission already granted: " + permission);
				TransferConfirmActivity.confirmButton.setEnabled(true);
				mFusedLocationClient.getLastLocation().addOnSuccessListener(parentActivity, location -> {
					// Got last known location. In some rare situations this can be null.
					if (location != null) {
						// Only the activity's static field is updated here, whereas the launcher
						// callback also writes preferences.
						TransferConfirmActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * Launches the request when hasPermissions reports a missing permission. Otherwise it enables
	 * the button and starts one more last-location fetch on top of those hasPermissions already
	 * started.
	 */
	private void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
		if (!hasPermissions(PERMISSIONS)) {
			multiplePermissionLauncher.launch(PERMISSIONS);
		} else {
			Log.d("PERMISSIONS", "All permissions are already granted");
			TransferConfirmActivity.confirmButton.setEnabled(true);
			mFusedLocationClient.getLastLocation().addOnSuccessListener(parentActivity, location -> {
				// Got last known location. In some rare situations this can be null.
				if (location != null) {
					TransferConfirmActivity.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
				}
			});
		}
	}
}
