/*
 * Shows a full-width dialog for creating or editing a scheduled transfer between two of the
 * customer's accounts, then posts it to a backend over HTTPS. The fragment's tag sets the mode:
 * "edit" fills the fields from a ScheduledTransfer argument and builds an update request, and any
 * other tag builds an add request. Spinner listeners, date-picker callbacks and one TextWatcher
 * per input copy each change into the request for that mode. calculatePeriod recounts the payments
 * and the total whenever dates, interval or amount change. The confirm button checks the fields
 * and the occurrence count, then runs AddOrScheduleTransfers, whose result dismisses the dialog
 * through the static fragment field.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import za.co.talderex.priviro.enums.ScheduleWeeklyOptions;
import za.co.talderex.priviro.enums.ZeroIcons;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleAddResponse;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleTransferAddRequest;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleTransferUpdateRequest;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduledTransfer;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleMonthlyOptions;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;

/**
 * Implements OnDateDataReceived so the date picker can hand back the chosen date through
 * onDateSelected. Both request objects live as long as the dialog and collect field values while
 * the user edits, but only the one that matches mode is sent.
 */
public class ScheduleTransferFragment extends AppCompatDialogFragment implements DatePickerFragmentSchedule.OnDateDataReceived {

    final String TAG = "SCHEDULE_TRANSFER";

    /**
     * fromDate and toDate show formatted text but carry the chosen Date in their view tag, which
     * calculatePeriod, the text watchers and the picker listeners read back.
     */
    private EditText fromDate, toDate, scheduleAmount, referenceInput;
    private Spinner scheduleType;
    private Spinner scheduleWhenDropdown;

    private RelativeLayout scheduleWhen;
    private LinearLayout fromToLayout, scheduleLayout;
    private RelativeLayout fromToCrumb, tile1Bar, tile2Bar, scheduleTypeLayout;
    private ImageView toFromArrow;

    private TextView schedulePayCalculation;
    /**
     * Argument key that holds the layout resource id inflated in onCreateView.
     */
    private final String PARAM_CONTENT_VIEW = "content_view";
    private SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Tint for the back and dropdown arrows, chosen from the theme preference in onCreateView.
     */
    private int iconColor;
    /**
     * Fragment tag read in onCreateView; the value "edit" points every handler at the update
     * request, and any other value at the add request.
     */
    private String mode;

    /**
     * Copied from the matched profile accounts in onViewCreated and passed to
     * AddOrScheduleTransfers as its three arguments.
     */
    private long fromAccountId, toAccountId, customerId;
    /**
     * Schedule being edited, read from the "schedule" argument; it stays null outside edit mode.
     */
    private ScheduledTransfer scheduledTransfer;
    /**
     * The last interval picked in intervalSelected; calculatePeriod uses these ordinals as the
     * payment day.
     */
    private ScheduleMonthlyOptions monthlyOption;
    private ScheduleWeeklyOptions weeklyOption;

    private Bundle data;
    /**
     * Starting position for the interval spinner each time its adapter is replaced; nothing here
     * assigns it, so it stays 0.
     */
    private int recipientDay = 0;
    private boolean userPeriodSelect = false;
    private ScheduleTransferAddRequest scheduleTransferAddRequest;
    private ScheduleTransferUpdateRequest scheduleTransferUpdateRequest;
    /**
     * Type currently chosen in the type spinner, set by scheduleTypeSelected and preset in edit
     * mode; calculatePeriod, intervalSelected, configureScheduleDisplay and onPostExecute all
     * branch on it.
     */
    private ScheduleType typeOfSchedule;

    /**
     * Holds the instance most recently built by create(). The result handler acts on this
     * instance.
     */
    public static ScheduleTransferFragment fragment;

    //This is the function called by the other classes or activities which will initiate the fullscreen dailoge
    public static ScheduleTransferFragment create(Bundle data) {
        // Each call replaces the static instance; onPostExecute dismisses whichever instance the
        // field holds when the task ends.
        ScheduleTransferFragment.fragment = new ScheduleTransferFragment();
        ScheduleTransferFragment.fragment.setArguments(data);
        // The bundle is stored both as the fragment arguments, which the framework keeps across
        // recreation, and in the data field.
        fragment.data = data;
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The arguments must hold content_view, a layout id. Edit mode also reads "schedule", and
        // onViewCreated reads the "fromAccount" and "toAccount" ids.
        Bundle data = getArguments();
        context = getContext();
        // The tag passed when the dialog was shown decides the mode for the whole life of the
        // dialog.
        mode = getTag();

        int contentViewValue = data.getInt(PARAM_CONTENT_VIEW);
        scheduleTransferAddRequest = new ScheduleTransferAddRequest();
        scheduleTransferUpdateRequest = new ScheduleTransferUpdateRequest();
        DeviceInfo deviceInfo;
        // Device details for the logged-in user go into both requests before any field is filled,
        // so the request that is finally sent carries them whichever mode is active.
        deviceInfo = ZeroPreferences.getPhoenixDeviceInfo(AccountsActivity.loggedInUser.getTelNumber(), String.valueOf(AccountsActivity.loggedInUser.getIdd()), getContext());

        scheduleTransferUpdateRequest.setDeviceInfo(deviceInfo);
        scheduleTransferAddRequest.setDeviceInfo(deviceInfo);


        View view = inflater.inflate(contentViewValue, container, false);
        // Touching outside does not cancel the dialog, the keyboard stays hidden when it opens,
        // and the window is placed at the top centre.
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
        Log.w("OWNER", context.getClass().getName() + " Mode: " + mode);
        
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Any stored theme other than "LIGHT", including the "DARK" default, uses the dark-toolbar
        // icon colour.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            iconColor = ContextCompat.getColor(requireContext(), R.color.colorToolbarIconsLight);
        } else {
            iconColor = ContextCompat.getColor(requireContext(), R.color.colorToolbarIconsDark);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only edit mode reads the schedule. API 33 and later use the typed getSerializable
        // overload, and older versions cast the result.
        ScheduledTransfer schedule = null;
        if (mode.equals("edit")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                schedule = getArguments().getSerializable("schedule", ScheduledTransfer.class);
            } else {
                schedule = (ScheduledTransfer) getArguments().getSerializable("schedule");
            }
        }
        scheduledTransfer = schedule;
        Toolbar toolbar = view.findViewById(R.id.generic_toolbar);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        Button rightButton = toolbar.findViewById(R.id.btnConfirm);

        ImageView backButton = toolbar.findViewById(R.id.home_button);

        Drawable backArrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_backopen_white);
        Drawable downArrow = ContextCompat.getDrawable(getContext(), R.drawable.ic_dropdown_arrow_white);

        fromToCrumb = view.findViewById(R.id.to_from_crumb_bar);

        View tile1 = fromToCrumb.findViewById(R.id.tile1);
        View tile2 = fromToCrumb.findViewById(R.id.tile2);
        tile1Bar = tile1.findViewById(R.id.from_actionbar);
        tile2Bar = tile2.findViewById(R.id.from_actionbar);
        // Both crumb bars are set to 100 high; layout heights are raw pixels, not dp.
        tile1Bar.getLayoutParams().height = 100;
        tile2Bar.getLayoutParams().height = 100;



        /// DOESN'T REFERENCE TILE.  TileBar is third tier.
        /// TILE 1 FROM >  TileBar  > BALANCE
        TextView rightTileBalance = tile1Bar.findViewById(R.id.from_tile_balance);
        // Going by the code, the "right" views belong to tile1 and show the source account, and
        // the "left" views belong to tile2 and show the destination.
        TextView leftTileBalance = tile2Bar.findViewById(R.id.from_tile_balance);

        ImageView rightTileIcon = tile1Bar.findViewById(R.id.from_tile_icon);
        ImageView leftTileIcon = tile2Bar.findViewById(R.id.from_tile_icon);

        TileImageView fromImage = tile1.findViewById(R.id.tile_from_image);
        TileImageView toImage = tile2.findViewById(R.id.tile_from_image);

        TextView rightTileTitle = tile1.findViewById(R.id.from_title);
        TextView leftTileTitle = tile2.findViewById(R.id.from_title);

        scheduleType = view.findViewById(R.id.schedule_type);
        scheduleWhen = view.findViewById(R.id.schedule_when_dropdown);
        scheduleWhenDropdown = view.findViewById(R.id.schedule_when);
        fromToLayout = view.findViewById(R.id.schedule_fromto);
        scheduleTypeLayout = view.findViewById(R.id.schedule_type_layout);
        scheduleLayout = view.findViewById(R.id.schedule_selectors);

        fromDate = view.findViewById(R.id.fromdate);
        toDate = view.findViewById(R.id.todate);
        schedulePayCalculation = view.findViewById(R.id.schedule_pay_calc);
        toFromArrow = view.findViewById(R.id.tofrom_arrow);

        referenceInput = view.findViewById(R.id.reference);
        scheduleAmount = view.findViewById(R.id.amount);

        ((ImageView) view.findViewById(R.id.schedule_type_dd_arrow)).setImageDrawable(downArrow);
        ((ImageView) view.findViewById(R.id.schedule_when_dd_arrow)).setImageDrawable(downArrow);

        // Focus gain and click both open the date picker, so the picker shows up whether or not
        // the field already has focus.
        scheduleWhenDropdown.setOnItemSelectedListener(intervalSelected);

        fromDate.setOnFocusChangeListener(datesFocusChanged);
        toDate.setOnFocusChangeListener(datesFocusChanged);

        fromDate.setOnClickListener(datesClicked);
        toDate.setOnClickListener(datesClicked);


        // Each watcher knows its own field and sends changes to the active request. The date
        // fields get their tag before setText, so their watchers read the new Date.
        fromDate.addTextChangedListener(new TextChanged(fromDate));
        toDate.addTextChangedListener(new TextChanged(toDate));
        referenceInput.addTextChangedListener(new TextChanged(referenceInput));
        scheduleAmount.addTextChangedListener(new TextChanged(scheduleAmount));

        List<ScheduleType> scheduleTypes = new ArrayList<>();
        // Every ScheduleType value is offered in declaration order, and edit mode finds the
        // spinner position by the same index into ScheduleType.values().
        scheduleTypes.addAll(Arrays.asList(ScheduleType.values()));

        ScheduledTransferTypeAdapter transferTypeAdapter = new ScheduledTransferTypeAdapter(getContext(),
                R.layout.layout_custom_textview,
                android.R.id.text1,
                scheduleTypes);

        transferTypeAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
        scheduleType.setAdapter(transferTypeAdapter);
        scheduleType.setPopupBackgroundResource(R.drawable.spinner_popup_background);

        // Once an adapter is set, the spinner reports its current item through
        // scheduleTypeSelected, which sets typeOfSchedule and lays out the form.
        scheduleType.setOnItemSelectedListener(scheduleTypeSelected);

        backButton.setOnClickListener(view1 -> {
            dismiss();
        });

        ProfileAccount fromAccount = null;
        ProfileAccount toAccount = null;

        // Looks up the source and destination accounts in the cached customer profile by the
        // "fromAccount" and "toAccount" ids. Both must be found, since their fields are read right
        // after the loop.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : ((BZApplication) getActivity().getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
            if (account.getAccountid().equals(getArguments().getLong("fromAccount"))) {
                fromAccount = new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
            }

            if (account.getAccountid().equals(getArguments().getLong("toAccount"))) {
                toAccount = new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
            }
        }

        fromAccountId = fromAccount.getAccountid();
        toAccountId = toAccount.getAccountid();
        // The customer id is taken from the source account.
        customerId = fromAccount.getCustomerid();


        rightTileTitle.setText(fromAccount.getName());
        leftTileTitle.setText(toAccount.getName());

        fromImage.setImageURL(getContext(), fromAccount.getImage().getImageId(), false, true, null);
        toImage.setImageURL(getContext(), toAccount.getImage().getImageId(), false, true, null);

        // Tile balances use the en-ZA currency format with no decimals and are rounded down, so a
        // balance of 1234.99 shows as 1234 with the currency sign.
        NumberFormat fm = NumberFormat.getCurrencyInstance(new Locale("en", "ZA"));
        fm.setMaximumFractionDigits(0);
        fm.setMinimumFractionDigits(0);
        fm.setRoundingMode(RoundingMode.FLOOR);


        rightTileBalance.setText(fm.format(fromAccount.getDisplayBalance()));
        leftTileBalance.setText(fm.format(toAccount.getDisplayBalance()));

        rightTileBalance.setTextSize(13);
        leftTileBalance.setTextSize(13);
        rightTileTitle.setTextSize(13);
        leftTileTitle.setTextSize(13);

        Drawable fromBMD;
        Drawable toBMD;


        // requireNonNull fails at once if an account's icon name has no matching ZeroIcons
        // constant.
        fromBMD = ContextCompat.getDrawable(getContext(), ZeroIcons.returnIconVal(Objects.requireNonNull(ZeroIcons.getEnum(fromAccount.getIcon()))));
        toBMD = ContextCompat.getDrawable(getContext(), ZeroIcons.returnIconVal(Objects.requireNonNull(ZeroIcons.getEnum(toAccount.getIcon()))));

        rightTileIcon.setImageDrawable(fromBMD);
        leftTileIcon.setImageDrawable((toBMD));

        DrawableCompat.wrap(backArrow);
        DrawableCompat.wrap(downArrow);

        DrawableCompat.setTint(backArrow, iconColor);
        DrawableCompat.setTint(downArrow, iconColor);

        backButton.setImageDrawable(backArrow);

        title.setText("Schedule transfer");
        backButton.setVisibility(View.VISIBLE);

        if (mode.equals("edit")) {
            rightButton.setText("Update");
        } else {
            rightButton.setText("Add");
        }
        // Each branch stops at the first failing field and shows that field's error. A NEVER
        // schedule skips every field check, because it sends no dates or amount.
        rightButton.setOnClickListener((data) -> {

            boolean allValid = true;

            //We put the validations here
            if (scheduleType.getSelectedItem().equals(ScheduleType.ONCE_OFF)) {
                // A date field counts as invalid when it is empty or still carries an error, which
                // the watchers and onDateSelected set for dates not after now.
                if (fromDate.getText().toString().isEmpty() || fromDate.getError() != null) {
                    allValid = false;
                    fromDate.setError("Please select a valid date");
                } else if (scheduleAmount.getText().toString().isEmpty()) {
                    allValid = false;
                    scheduleAmount.setError("Invalid amount");
                } else {
                    if (mode.equals("edit")) {
                        // A once-off schedule runs on a single day, so its end date is set equal
                        // to its start date before sending.
                        scheduleTransferUpdateRequest.setEndDate(scheduleTransferUpdateRequest.getStartDate());
                    } else {
                        scheduleTransferAddRequest.setEndDate(scheduleTransferAddRequest.getStartDate());
                    }
                }

            } else if (scheduleType.getSelectedItem().equals(ScheduleType.NEVER)) {
                allValid = true;
            } else {


                if (fromDate.getText().toString().isEmpty() || fromDate.getError() != null) {
                    fromDate.setError("Please select a valid date");
                    allValid = false;
                } else if (toDate.getText().toString().isEmpty() || toDate.getError() != null) {
                    allValid = false;
                    toDate.setError("Please select a valid date");
                } else if (scheduleWhenDropdown.getSelectedItemPosition() == 0) {
                    // Position 0 of the interval spinner counts as no choice. The error is marked
                    // on the spinner's selected item view in red, with right padding added.
                    allValid = false;


                    TextView selectedView = (TextView) scheduleWhenDropdown.getSelectedView();
                    selectedView.setPadding(0, 0, 65, 0);
                    selectedView.setError("Please select");
                    selectedView.setTextColor(Color.RED);

                } else if (scheduleAmount.getText().toString().isEmpty()) {
                    allValid = false;
                    scheduleAmount.setError("Invalid amount");
                }
            }

            // Even when all fields are valid, a non-NEVER schedule whose occurrence count is 0 is
            // refused with a snackbar. calculatePeriod sets the count, and scheduleTypeSelected
            // sets it to 1 for once-off.
            if (allValid && !scheduleType.getSelectedItem().equals(ScheduleType.NEVER)) {
                if (mode.equals("edit")) {
                    if (scheduleTransferUpdateRequest.getNumberOfOccurrences() == 0) {
                        allValid = false;
                        InputMethodManager imm = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(scheduleAmount.getWindowToken(), 0);
                        // The snackbar is anchored on this dialog's own view.
                        Snackbar scheduleSnackbar = Snackbar.make(getView().findViewById(R.id.main_content),
                                "Schedule will not produce results. Please correct.",
                                Snackbar.LENGTH_LONG);
                        scheduleSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryOrange));
                        scheduleSnackbar.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                        ((TextView) scheduleSnackbar.getView().findViewById(R.id.snackbar_text)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
                        scheduleSnackbar.show();
                    }
                } else {
                    if (scheduleTransferAddRequest.getNumberOfOccurrences() == 0) {
                        allValid = false;
                        InputMethodManager imm = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(scheduleAmount.getWindowToken(), 0);
                        Snackbar scheduleSnackbar = Snackbar.make(getView().findViewById(R.id.main_content),
                                "Schedule will not produce results. Please correct.",
                                Snackbar.LENGTH_LONG);
                        scheduleSnackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryOrange));
                        scheduleSnackbar.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                        ((TextView) scheduleSnackbar.getView().findViewById(R.id.snackbar_text)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf"));
                        scheduleSnackbar.show();
                    }
                }
            }


            if (allValid) {


                // The three ids reach startInBackground as varargs and are parsed back there with
                // Long.parseLong.
                new AddOrScheduleTransfers(context).execute(fromAccountId, toAccountId, customerId);
                Log.e(TAG, "Execute task here!!!!!");


            }
        });


        if (mode.equals("edit")) {

            // Edit mode selects the saved type in the spinner by its index in
            // ScheduleType.values() and presets typeOfSchedule. The spinner's own callback later
            // sets typeOfSchedule again from the selected item.
            ScheduleType type = scheduledTransfer.getScheduleType();

            // Select spinner position
            for (int i = 0; i < ScheduleType.values().length; i++) {
                if (ScheduleType.values()[i].equals(scheduledTransfer.getScheduleType())) {
                    scheduleType.setSelection(i);
                    switch (type) {
                        case NEVER:
                            typeOfSchedule = ScheduleType.NEVER;
                            break;
                        case WEEKLY:
                            typeOfSchedule = ScheduleType.WEEKLY;
                            break;
                        case MONTHLY:
                            typeOfSchedule = ScheduleType.WEEKLY;
                            break;
                        case ONCE_OFF:
                            typeOfSchedule = ScheduleType.ONCE_OFF;
                            break;
                    }
                }
            }

            // The saved type goes straight into the update request, without waiting for the
            // spinner callback, because the fromdate watcher fired just below reads it.
            scheduleTransferUpdateRequest.setScheduleType(type);

            SimpleDateFormat dateOutputFormat = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
            // The next run date, not the original start, becomes the start of the edited schedule.
            // The tag is set before the text so the fromdate watcher, fired by setText, sees this
            // date.
            fromDate.setTag(scheduledTransfer.getNextRunDate());
            fromDate.setText(dateOutputFormat.format(scheduledTransfer.getNextRunDate()));
            scheduleTransferUpdateRequest.setStartDate(scheduledTransfer.getNextRunDate());

            if (!scheduleType.getSelectedItem().equals(ScheduleType.ONCE_OFF)) {
                // Runs after a 250 ms delay. The interval spinner's adapter is set in
                // scheduleTypeSelected, which the spinner calls back from a later layout pass and
                // not inside setSelection. Selecting the saved day also fires intervalSelected,
                // which writes the day again and recalculates.
                scheduleWhenDropdown.postDelayed(() -> {
                    scheduleWhenDropdown.setSelection(scheduledTransfer.getDay());
                    scheduleTransferUpdateRequest.setDay(scheduledTransfer.getDay());
                    toDate.setTag(scheduledTransfer.getEndDate());
                    toDate.setText(dateOutputFormat.format(scheduledTransfer.getEndDate()));
                    scheduleTransferUpdateRequest.setEndDate(scheduledTransfer.getEndDate());
                }, 250);
            } else {
                // Once-off schedules have no interval, so the spinner goes back to its first
                // entry.
                scheduleWhenDropdown.setSelection(0);
            }
            // Setting the reference text fires its watcher, which copies the text into the update
            // request.
            referenceInput.setText(scheduledTransfer.getReference());
            NumberFormat amountFormat = NumberFormat.getInstance(new Locale("en", "ZA"));
            amountFormat.setGroupingUsed(false);
            fm.setMaximumFractionDigits(2);
            fm.setMinimumFractionDigits(2);
            fm.setRoundingMode(RoundingMode.FLOOR);

            // Written without grouping and with a decimal point: where the locale formats 1500.5
            // as "1500,5", this gives "1500.5", which Double.parseDouble in TextChanged accepts.
            // Setting the text also copies the amount into the update request.
            scheduleAmount.setText(amountFormat.format(scheduledTransfer.getAmount()).replace(",", ".").replaceAll("\\s", ""));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume widens the dialog to the usable window width; the height is left as the
        // layout sets it.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getActivity().getWindowManager().getCurrentWindowMetrics();

            // Window width without the system bar insets
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            // System-bar insets are counted even when the bars are hidden. A 1080-pixel-wide
            // window with no side bars stays 1080; side bars of 40 and 40 leave 1000.
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            int insetsWidth = insets.right + insets.left;

            Rect bounds = windowMetrics.getBounds();
            width = bounds.width() - insetsWidth;
        } else {
            // Before API 30 the width is the default display's width in pixels, with no inset
            // subtracted.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
        }
        params.width = width;
        window.setAttributes(params);
    }

    @Override
    public void onDateSelected(Intent data) {
        // The year, month and day extras set the calendar to midnight of that day. The month goes
        // straight to Calendar.set, whose months count from 0, and milliseconds keep the current
        // time's value.
        Calendar c = Calendar.getInstance();
        c.set(data.getIntExtra("dateY", 2021), data.getIntExtra("dateM", 1), data.getIntExtra("dateD", 1), 0, 0, 0);


        SimpleDateFormat dateOutputFormat = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), new Locale("en", "ZA"));
        // The action holds the same string that was used as the picker's tag when it was shown,
        // which tells start-date and end-date picks apart.
        if (data.getAction().equals("za.co.talderex.addpayee.fromdatepicker")) {

            // Tag and text are set even when the date is refused below, so a past date stays
            // visible with an error on it.
            fromDate.setTag(c.getTime());
            fromDate.setText(dateOutputFormat.format(c.getTime()));

            if (mode.equals("edit")) {
                // Only dates strictly after this moment are accepted. Because the chosen day
                // starts at midnight, picking today's date is refused.
                if (c.getTime().after(new Date())) {
                    scheduleTransferUpdateRequest.setStartDate(c.getTime());
                    // For a once-off schedule the end date follows the start date, so start and
                    // end name the same day.
                    if (scheduleTransferUpdateRequest.getScheduleType().equals(ScheduleType.ONCE_OFF)) {
                        scheduleTransferUpdateRequest.setEndDate(c.getTime());
                    }
                    calculatePeriod();
                } else {
                    fromDate.setError("Invalid date");
                }
            } else {
                if (c.getTime().after(new Date())) {
                    scheduleTransferAddRequest.setStartDate(c.getTime());
                    if (scheduleTransferAddRequest.getScheduleType().equals(ScheduleType.ONCE_OFF)) {
                        scheduleTransferAddRequest.setEndDate(c.getTime());
                    }
                    calculatePeriod();
                } else {
                    fromDate.setError("Invalid date");
                }
            }


        } else if (data.getAction().equals("za.co.talderex.addpayee.todatepicker")) {

            toDate.setTag(c.getTime());
            toDate.setText(dateOutputFormat.format(c.getTime()));

            if (mode.equals("edit")) {
                if (c.getTime().after(new Date())) {
                    scheduleTransferUpdateRequest.setEndDate(c.getTime());
                    calculatePeriod();
                } else {
                    toDate.setError("Invalid date");
                }
            } else {
                if (c.getTime().after(new Date())) {
                    scheduleTransferAddRequest.setEndDate(c.getTime());
                    calculatePeriod();
                } else {
                    toDate.setError("Invalid date");
                }
            }

            // After the branch above, a future end date is recalculated and stored once more on
            // the active request.
            Log.w(TAG, "Calculating period...");

            if (c.getTime().after(new Date())) {

                calculatePeriod();
                if (mode.equals("edit")) {
                    scheduleTransferUpdateRequest.setEndDate(c.getTime());
                } else {
                    scheduleTransferAddRequest.setEndDate(c.getTime());
                }
            }
        }
    }


    /// PRAGMA LISTENERS

    AdapterView.OnItemSelectedListener scheduleTypeSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The adapter holds ScheduleType values, so the item is cast straight back.
            typeOfSchedule = (ScheduleType) adapterView.getItemAtPosition(i);
            Log.d("SCHEDULE", "Schedule type selected: " + typeOfSchedule.getText());
            // Visibility is updated before the interval adapter is replaced.
            configureScheduleDisplay();

            switch (typeOfSchedule) {
                case WEEKLY:


                    // Weekly entries are ScheduleWeeklyOptions names in declaration order, so a
                    // spinner position equals the option's ordinal, which intervalSelected and
                    // calculatePeriod depend on.
                    List<String> weeklyDays = new ArrayList<>();

                    for (ScheduleWeeklyOptions scheduleWeeklyOption : ScheduleWeeklyOptions.values()) {
                        weeklyDays.add(scheduleWeeklyOption.toString());
                    }
                    RecipientScheduleWhenAdapter recipientScheduleWhenAdapter = new RecipientScheduleWhenAdapter(getContext(),
                            R.layout.layout_custom_spinner, weeklyDays);
                    recipientScheduleWhenAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);

                    scheduleWhenDropdown.setAdapter(recipientScheduleWhenAdapter);
                    scheduleWhenDropdown.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                    scheduleWhenDropdown.setSelection(recipientDay);

                    break;
                case MONTHLY:

                    // Monthly entries are the option texts in declaration order; intervalSelected
                    // turns a position back into an option with getScheduleMonthlyOptionsFromInt.
                    List<String> values = new ArrayList<>();

                    for (ScheduleMonthlyOptions scheduleMonthlyOption : ScheduleMonthlyOptions.values()) {
                        values.add(scheduleMonthlyOption.getText());
                    }
                    RecipientScheduleWhenAdapter itemAdapter = new RecipientScheduleWhenAdapter(getContext(),
                            R.layout.layout_custom_textview, values);
                    itemAdapter.setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
                    scheduleWhenDropdown.setAdapter(itemAdapter);
                    scheduleWhenDropdown.setPopupBackgroundResource(R.drawable.spinner_popup_background);
                    scheduleWhenDropdown.setSelection(recipientDay);
                    break;
                case ONCE_OFF:
                    // Clears the end-date tag, so calculatePeriod, which needs both tags, does
                    // nothing. The occurrence count is fixed at one, which lets the confirm
                    // button's zero-count check pass.
                    toDate.setTag(null);
                    if (mode.equalsIgnoreCase("edit")) {
                        scheduleTransferUpdateRequest.setNumberOfOccurrences(1);
                    } else {
                        scheduleTransferAddRequest.setNumberOfOccurrences(1);
                    }
                    break;


                default:
                    // NEVER has no dates or amount, so the payment summary is emptied.
                    schedulePayCalculation.setText("");
                    break;
            }

            // Turns the selection into the type stored on the active request; any value not listed
            // stays NEVER.
            ScheduleType scheduleType = ScheduleType.NEVER;
            switch (typeOfSchedule) {

                case WEEKLY:
                    scheduleType = ScheduleType.WEEKLY;
                    break;

                case MONTHLY:
                    scheduleType = ScheduleType.MONTHLY;
                    break;

                case ONCE_OFF:
                    scheduleType = ScheduleType.ONCE_OFF;
                    break;

            }

            if (mode.equalsIgnoreCase("edit")) {
                scheduleTransferUpdateRequest.setScheduleType(scheduleType);
            } else {
                scheduleTransferAddRequest.setScheduleType(scheduleType);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    AdapterView.OnItemSelectedListener intervalSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


            // The position is read against the list that the current type put into the spinner:
            // monthly through getScheduleMonthlyOptionsFromInt, weekly by ordinal.
            if (typeOfSchedule.equals(ScheduleType.MONTHLY)) {

                monthlyOption = ScheduleMonthlyOptions.getScheduleMonthlyOptionsFromInt(i);
                Log.w(TAG, "Monthly option: " + monthlyOption.getText());
            } else if (typeOfSchedule.equals(ScheduleType.WEEKLY)) {

                weeklyOption = ScheduleWeeklyOptions.values()[i];
                Log.w(TAG, "Weekly option: " + weeklyOption.toString());
            }

            if (mode.equalsIgnoreCase("edit")) {
                // The raw position is stored as the request's day, so position 0, the unchosen
                // entry, is stored as 0.
                scheduleTransferUpdateRequest.setDay(i);
            } else {
                scheduleTransferAddRequest.setDay(i);
            }
            calculatePeriod();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    View.OnFocusChangeListener datesFocusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // A new picker is made on each event. When the field already has a Date tag, it is
            // passed as the "date" argument so the picker opens on that date.
            DialogFragment datePickerFragment = new DatePickerFragmentSchedule();
            // Only gaining focus opens the picker; losing focus does nothing.
            if (view.getId() == fromDate.getId() && b) {
                if (fromDate.getTag() != null) {
                    System.out.println();
                    System.out.println("Pre-loading date");
                    Bundle data = new Bundle();
                    data.putSerializable("date", (Date) fromDate.getTag());
                    datePickerFragment.setArguments(data);
                }

                // The tag given to show comes back as the intent action in onDateSelected.
                datePickerFragment.show(requireActivity().getSupportFragmentManager(), "za.co.talderex.addpayee.fromdatepicker");

            } else if (view.getId() == toDate.getId() && b) {
                if (toDate.getTag() != null) {
                    System.out.println();
                    System.out.println("Pre-loading date");
                    Bundle data = new Bundle();
                    data.putSerializable("date", (Date) toDate.getTag());
                    datePickerFragment.setArguments(data);
                }

                datePickerFragment.show(requireActivity().getSupportFragmentManager(), "za.co.talderex.addpayee.todatepicker");

            }
        }
    };

    View.OnClickListener datesClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same flow as datesFocusChanged but run on clicks, so a field that already has focus
            // still opens the picker.
            DialogFragment datePickerFragment = new DatePickerFragmentSchedule();
            if (view.getId() == fromDate.getId()) {

                if (fromDate.getTag() != null) {
                    System.out.println();
                    System.out.println("Pre-loading date");
                    Bundle data = new Bundle();
                    data.putSerializable("date", (Date) fromDate.getTag());
                    datePickerFragment.setArguments(data);
                }

                datePickerFragment.show(getActivity().getSupportFragmentManager(), "za.co.talderex.addpayee.fromdatepicker");

            } else if (view.getId() == toDate.getId()) {
                if (toDate.getTag() != null) {
                    System.out.println();
                    System.out.println("Pre-loading date");
                    Bundle data = new Bundle();
                    data.putSerializable("date", (Date) toDate.getTag());
                    datePickerFragment.setArguments(data);
                }

                datePickerFragment.show(getActivity().getSupportFragmentManager(), "za.co.talderex.addpayee.todatepicker");

            }
        }
    };

    /**
     * Shows or hides parts of the form for the type in typeOfSchedule. It calls getView, so it can
     * run only after the view exists.
     */
    public void configureScheduleDisplay() {
        switch (typeOfSchedule) {
            case MONTHLY:
            case WEEKLY:

                scheduleLayout.setVisibility(View.VISIBLE);
                scheduleTypeLayout.setVisibility(View.VISIBLE);
                scheduleWhen.setVisibility(View.VISIBLE);
                fromToLayout.setVisibility(View.VISIBLE);
                scheduleAmount.setVisibility(View.VISIBLE);
                referenceInput.setVisibility(View.VISIBLE);

                toFromArrow.setVisibility(View.VISIBLE);
                toDate.setVisibility(View.VISIBLE);
                fromDate.setHint("From date");

                schedulePayCalculation.setVisibility(View.VISIBLE);


                getView().findViewById(R.id.first_horizontal_line).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.second_horizontal_line).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.forth_horizontal_line).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.first_vertical_line).setVisibility(View.VISIBLE);
                break;
            case ONCE_OFF:
                scheduleWhen.setVisibility(View.GONE);
                // Once-off hides the interval row and resets it to its first entry, drops the end
                // date and arrow, and relabels the start field as the single payment date.
                scheduleWhenDropdown.setSelection(0);
                scheduleLayout.setVisibility(View.VISIBLE);
                scheduleTypeLayout.setVisibility(View.VISIBLE);
                fromToLayout.setVisibility(View.VISIBLE);
                scheduleAmount.setVisibility(View.VISIBLE);
                referenceInput.setVisibility(View.VISIBLE);
                toDate.setVisibility(View.GONE);
                fromDate.setHint("On date");

                toFromArrow.setVisibility(View.GONE);
                getView().findViewById(R.id.first_horizontal_line).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.second_horizontal_line).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.forth_horizontal_line).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.first_vertical_line).setVisibility(View.GONE);
                break;

            // NEVER, and any type not listed, hides everything except the type row, since no
            // dates, amount or reference apply.
            default:
                scheduleTypeLayout.setVisibility(View.VISIBLE);
                scheduleWhen.setVisibility(View.GONE);
                fromToLayout.setVisibility(View.GONE);
                scheduleAmount.setVisibility(View.GONE);
                referenceInput.setVisibility(View.GONE);

                schedulePayCalculation.setVisibility(View.GONE);

                getView().findViewById(R.id.first_horizontal_line).setVisibility(View.GONE);
                getView().findViewById(R.id.second_horizontal_line).setVisibility(View.GONE);
                getView().findViewById(R.id.forth_horizontal_line).setVisibility(View.GONE);
                getView().findViewById(R.id.first_vertical_line).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Works only for weekly or monthly schedules with both date tags set; otherwise the summary is
     * left untouched. It writes the occurrence count to the active request and the summary text
     * shown under the dates.
     */
    private void calculatePeriod() {

        if (fromDate.getTag() != null && toDate.getTag() != null && (typeOfSchedule.equals(ScheduleType.MONTHLY) || typeOfSchedule.equals(ScheduleType.WEEKLY))) {

            Date dateFrom = (Date) fromDate.getTag();
            Date dateTo = (Date) toDate.getTag();
            Calendar calEFrom;
            Calendar calETo;

            // If the end date is not in the future, the summary asks for a correction and nothing
            // is counted.
            if (dateTo.after(new Date())) {

                int n = 0;
                calEFrom = Calendar.getInstance();
                calETo = Calendar.getInstance();

                // The earlier date becomes calEFrom, so dates picked in either order give the same
                // count. Equal dates match neither branch and leave both calendars at the current
                // time.
                if (dateFrom.before(dateTo)) {
                    calEFrom.setTime(dateFrom);
                    calETo.setTime(dateTo);
                } else if (dateTo.before(dateFrom)) {
                    calETo.setTime(dateFrom);
                    calEFrom.setTime(dateTo);
                }

                // Monthly: place the first payment on the selected day of the start month,
                // move it a month on if it falls before the start date or on today, then
                // count one payment per month up to and including the end date.
                if (typeOfSchedule.equals(ScheduleType.MONTHLY)) {

                    // If no interval callback has stored an option yet, it is read from the
                    // spinner position.
                    if (monthlyOption == null) {
                        monthlyOption = ScheduleMonthlyOptions.getScheduleMonthlyOptionsFromInt(scheduleWhenDropdown.getSelectedItemPosition());
                    }
                    // The option's ordinal is used as the day of the month. Ordinal 31 is replaced
                    // by the start month's last day, for example 28 in a 28-day February. Calendar
                    // is lenient by default, so a day past the month's end rolls into the next
                    // month.
                    int dDay = monthlyOption.ordinal();

                    String nextPaymentDate = "";

                    System.out.println("MonthlyOption ordinal: " + monthlyOption.ordinal());
                    if (monthlyOption.ordinal() == 31) {
                        dDay = calEFrom.getActualMaximum(Calendar.DATE);
                        System.out.println("dDay: " + dDay);
                    }
                    // c3 keeps the current time of day, because set(year, month, day) leaves the
                    // hour fields alone.
                    final Calendar c3 = Calendar.getInstance();
                    int month = calEFrom.get(Calendar.MONTH);
                    int year = calEFrom.get(Calendar.YEAR);

                    c3.set(year, month, dDay);

                    System.out.println();
                    SimpleDateFormat dateOutputFormat = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
                    System.out.println("C3 time   : " + dateOutputFormat.format(c3.getTime()));
                    Calendar calToday = Calendar.getInstance();
                    int todayDay = calToday.get(Calendar.DAY_OF_MONTH);
                    int todayMonth = calToday.get(Calendar.MONTH);
                    int thisYear = calToday.get(Calendar.YEAR);
                    calToday.set(thisYear, todayMonth, todayDay);
                    System.out.println("Today time: " + dateOutputFormat.format(calToday.getTime()));

                    if (!c3.before(calEFrom)) {
                        if (c3.equals(calToday)) {
                            c3.add(Calendar.MONTH, +1);
                        }
                    } else {
                        c3.add(Calendar.MONTH, +1);
                    }
                    System.out.println("C3 time   : " + dateOutputFormat.format(c3.getTime()));


                    // calEnd is the last millisecond of the end day, so a payment that falls on
                    // the end date itself is still counted.
                    Calendar calEnd = (Calendar) calETo.clone();
                    calEnd.set(Calendar.HOUR_OF_DAY, 23);
                    calEnd.set(Calendar.MINUTE, 59);
                    calEnd.set(Calendar.SECOND, 59);
                    calEnd.set(Calendar.MILLISECOND, 999);
                    // The first payment counts as one only if it falls within the range; otherwise
                    // the summary shows an invalid period and n stays 0.
                    if (!c3.after(calEnd)) {
                        n = 1;
                        nextPaymentDate = dateOutputFormat.format(c3.getTime());
                    } else {
                        SpannableStringBuilder invalidDateFormatting = new SpannableStringBuilder("Invalid period specified");
                        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.RED);
                        StyleSpan bss2 = new StyleSpan(android.graphics.Typeface.BOLD);
                        // Characters 0 to 14 cover "Invalid period", which is shown in red bold.
                        invalidDateFormatting.setSpan(fcs2, 0, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        invalidDateFormatting.setSpan(bss2, 0, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        schedulePayCalculation.setText(invalidDateFormatting);
                    }

                    // Each further month is counted while it stays on or before calEnd. Example:
                    // start on the 10th, end on the 20th three months later, day 15 chosen. The
                    // 15th of the start month and of each of the next three months gives n = 4.
                    while (c3.before(calETo)) {
                        Log.w(TAG, "Inside while...");
                        c3.add(Calendar.MONTH, +1);

                        if (!c3.after(calEnd)) {
                            n++;
                        }
                    }
                    SpannableStringBuilder paySelectText;
                    // Singular or plural wording, followed by a second line with the first payment
                    // date.
                    if (n == 1) {
                        paySelectText = new SpannableStringBuilder("(" + String.valueOf(n) + " payment)");
                    } else {
                        paySelectText = new SpannableStringBuilder("(" + String.valueOf(n) + " payments)");
                    }

                    nextPaymentDate = "\nnext payment on " + nextPaymentDate;
                    schedulePayCalculation.setText(paySelectText + nextPaymentDate);

                    if (mode.equals("edit")) {
                        scheduleTransferUpdateRequest.setNumberOfOccurrences(n);
                    } else {
                        scheduleTransferAddRequest.setNumberOfOccurrences(n);
                    }
                } else if (typeOfSchedule != null) {

                    if (typeOfSchedule.equals(ScheduleType.WEEKLY) && weeklyOption != null && weeklyOption.ordinal() > 0) {  // Default is "Choose one" [when user selects "weekly"]


                        int dayOfWeekofDate = calEFrom.get(Calendar.DAY_OF_WEEK);
                        int dayOfWeekOption;

                        // Options become Calendar.DAY_OF_WEEK numbers: ordinals 1 to 6 become 2 to
                        // 7 (Monday to Saturday), and ordinal 7 becomes 1 (Sunday).
                        if (weeklyOption.ordinal() == 7) {
                            dayOfWeekOption = 1;
                        } else {
                            dayOfWeekOption = weeklyOption.ordinal() + 1;
                        }

                        System.out.println("DOW selected: " + dayOfWeekOption);
                        System.out.println("DOW in date : " + dayOfWeekofDate);

                        System.out.println("First day of week: " + String.valueOf(calEFrom.getFirstDayOfWeek()));

                        Calendar today = Calendar.getInstance();

                        // Moves the start forward a day at a time until it is later than now, so
                        // no payment lands in the past; a start already in the future is not
                        // moved.
                        while (calEFrom.before(today) || calEFrom.equals(today)) {
                            Log.w(TAG, "Inside while 805");
                            calEFrom.add(Calendar.DAY_OF_MONTH, +1);
                        }

                        int newDoW = calEFrom.get(Calendar.DAY_OF_WEEK);
                        // Then moves on to the first chosen weekday on or after that day, which
                        // becomes the first payment date.
                        while (newDoW != dayOfWeekOption)  // Advance until the selected day of the week
                        {
                            Log.w(TAG, "Inside while 810");
                            calEFrom.add(Calendar.DAY_OF_MONTH, +1);
                            newDoW = calEFrom.get(Calendar.DAY_OF_WEEK);
                        }

                        // The first payment counts only if it falls before the end calendar.
                        if ((calEFrom.before(calETo))) {
                            n++;
                        }
                        String nextPaymentDate = "";
                        SimpleDateFormat dateOutputFormat = new SimpleDateFormat(getResources().getString(R.string.date_schedulepay_format), Locale.getDefault());
                        nextPaymentDate = dateOutputFormat.format(calEFrom.getTime());
                        System.out.println("Next payment date: " + nextPaymentDate);
                        // Walks day by day to the end, counting each chosen weekday on or before
                        // it. Example: start on a future Monday, end three weeks later on a
                        // Monday, Wednesday chosen. The first Wednesday is two days in and two
                        // more fall before the end, so n = 3.
                        while (calEFrom.before(calETo)) {
                            Log.w(TAG, "Inside while 819");
                            calEFrom.add(Calendar.DAY_OF_MONTH, +1);
                            int newDay = calEFrom.get(Calendar.DAY_OF_WEEK);

                            if (((calEFrom.before(calETo)) || calEFrom.equals(calETo)) && (dayOfWeekOption == newDay)) {
                                n++;
                            }
                        }


                        SpannableStringBuilder paySelectText;
                        if (n == 1) {
                            paySelectText = new SpannableStringBuilder("(" + String.valueOf(n) + " payment)");
                        } else {
                            paySelectText = new SpannableStringBuilder("(" + String.valueOf(n) + " payments)");
                        }

                        if (mode.equals("edit")) {
                            scheduleTransferUpdateRequest.setNumberOfOccurrences(n);
                        } else {
                            scheduleTransferAddRequest.setNumberOfOccurrences(n);
                        }

                        nextPaymentDate = "\nnext payment on " + nextPaymentDate;
                        schedulePayCalculation.setText(paySelectText + nextPaymentDate);
                    } else if (weeklyOption != null && weeklyOption.ordinal() == 0 || monthlyOption != null && monthlyOption.ordinal() == 0) {
                        // With the interval left at position 0, only the spinner's selected item
                        // is marked in red, and nothing is counted.
                        TextView selectedView = (TextView) scheduleWhenDropdown.getSelectedView();
                        selectedView.setPadding(0, 0, 65, 0);
                        selectedView.setError("");
                        selectedView.setTextColor(Color.RED);
                    }
                }

                // With at least one payment and some amount text, the total is the amount times n.
                // Example: an amount of 250.50 and n = 4 give 1002.00, formatted as currency and
                // put before the count as "total ... ".
                if (n > 0 && scheduleAmount.getText().toString().length() > 0) {
                    String total = "";
                    try {
                        double nPayments = Double.parseDouble(scheduleAmount.getText().toString()) * n;
                        Locale locale = Locale.getDefault();

                        // Users whose getIdd() is 27 get the en-ZA currency format, and others get
                        // the device locale; commas in the result are then replaced with points.
                        NumberFormat fm = NumberFormat.getCurrencyInstance(AccountsActivity.loggedInUser.getIdd() == 27 ? new Locale("en", "ZA") : locale);
                        fm.setMaximumFractionDigits(2);
                        fm.setMinimumFractionDigits(2);

                        total = fm.format(nPayments).replace(",", ".");
                        if (mode.equals("edit")) {
                            scheduleTransferUpdateRequest.setNumberOfOccurrences(n);
                        } else {
                            scheduleTransferAddRequest.setNumberOfOccurrences(n);
                        }
                    } catch (Exception ex) {

                    }
                    // total stays empty when the amount did not parse, and then the summary keeps
                    // its text unchanged.
                    if ((total.length() > 0)) {

                        // The total goes in front of the existing summary text, keeping any spans
                        // already on it.
                        SpannableStringBuilder paySelectText = new SpannableStringBuilder(schedulePayCalculation.getText());
                        paySelectText.insert(0, "total " + total + " ");

                        schedulePayCalculation.setText(paySelectText);
                    }
                }
            } else {
                // Shown when the end date is not after now.
                SpannableStringBuilder invalidResult = new SpannableStringBuilder("Current date is outside the specified period. Please correct.");
                schedulePayCalculation.setText(invalidResult);
            }


        }
    }

    /**
     * One watcher per input field. onTextChanged switches on the field's id and copies the new
     * value into the request picked by the fragment's current tag.
     */
    class TextChanged implements TextWatcher {
        EditText textView;
        String mode;

        TextChanged(EditText theView) {
            textView = theView;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BigDecimal d;
            // The mode is read again from the fragment tag on every change.
            mode = getTag();
            switch (textView.getId()) {

                case R.id.reference:
                    if (mode.equals("edit")) {
                        scheduleTransferUpdateRequest.setReference(referenceInput.getText().toString());
                    } else {
                        scheduleTransferAddRequest.setReference(referenceInput.getText().toString());
                    }
                    break;
                case R.id.amount:
                    try {
                        // The amount is parsed as a double and turned into a BigDecimal with
                        // valueOf, so "100.5" becomes 100.5. Any parse failure, including empty
                        // text, stores 0.0 instead, and the total is recalculated either way.
                        d = BigDecimal.valueOf(Double.parseDouble(s.toString()));
                        if (mode.equals("edit")) {
                            scheduleTransferUpdateRequest.setAmount(d);
                        } else {
                            scheduleTransferAddRequest.setAmount(d);
                        }
                    } catch (Exception ex) {
                        if (mode.equals("edit")) {
                            scheduleTransferUpdateRequest.setAmount(BigDecimal.valueOf(0.00));
                        } else {
                            scheduleTransferAddRequest.setAmount(BigDecimal.valueOf(0.00));
                        }
                    }
                    calculatePeriod();
                    break;
                case R.id.fromdate:
                    Date currentDate = new Date();
                    // The error is cleared first and set again only if the tagged date is not
                    // after now. With no tag, nothing is stored.
                    fromDate.setError(null);
                    if (fromDate.getTag() != null) {
                        if (((Date) fromDate.getTag()).after(currentDate)) {
                            if (mode.equals("edit")) {
                                scheduleTransferUpdateRequest.setStartDate((Date) fromDate.getTag());
                                if (scheduleTransferUpdateRequest.getScheduleType().equals(ScheduleType.ONCE_OFF)) {
                                    scheduleTransferUpdateRequest.setEndDate((Date) fromDate.getTag());
                                }
                            } else {
                                if (scheduleTransferAddRequest.getScheduleType().equals(ScheduleType.ONCE_OFF)) {
                                    scheduleTransferAddRequest.setEndDate((Date) toDate.getTag());
                                }
                                scheduleTransferAddRequest.setStartDate((Date) fromDate.getTag());

                            }
                            calculatePeriod();

                        } else {
                            fromDate.setError("Invalid date!");
                        }
                    }
                    break;
                case R.id.todate:
                    // Same rule for the end date: it is stored and the period recalculated only
                    // when its tag is after now.
                    toDate.setError(null);
                    currentDate = new Date();

                    if (toDate.getTag() != null) {
                        if (((Date) toDate.getTag()).after(currentDate)) {
                            if (mode.equals("edit")) {
                                scheduleTransferUpdateRequest.setEndDate((Date) toDate.getTag());
                            } else {
                                scheduleTransferAddRequest.setEndDate((Date) toDate.getTag());
                            }
                            calculatePeriod();
                        } else {
                            toDate.setError("Invalid date!");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posts the active request as JSON to the add or update endpoint. startInBackground always
     * returns ScheduleAddResponse JSON, either the server's reply or one built for a failure, and
     * onPostExecute parses the string it is given.
     */
    class AddOrScheduleTransfers extends BackgroundTask {

        long fromAccountId;
        long toAccountId;
        long customerId;
        ScheduleAddResponse scheduleAddResponse;

        public AddOrScheduleTransfers(Context context) {
            super(context);
        }

        @Override
        protected Object startInBackground(Object... data) {

            scheduleAddResponse = new ScheduleAddResponse();
            fromAccountId = Long.parseLong(data[0].toString());
            toAccountId = Long.parseLong(data[1].toString());
            customerId = Long.parseLong(data[2].toString());
            // The stored MAIN_URL only picks one of the service base URLs in resources, matched by
            // substring against four environment markers. The first match wins, and a URL that
            // matches none is used as it is.
            String mainURL = sharedPreferences.getString("MAIN_URL", getResources().getString(R.string.service_baseURL));
            if (mainURL.toLowerCase().contains("dev02.")) {
                mainURL = getResources().getString(R.string.service_phoenix_baseURL);
            } else if (mainURL.toLowerCase().contains("api-qa.")) {
                mainURL = getResources().getString(R.string.service_phoenix_qaURL);
            } else if (mainURL.toLowerCase().contains("api.")) {
                mainURL = getResources().getString(R.string.service_phoenix_prodURL);
            } else if (mainURL.toLowerCase().contains("int01.")) {
                mainURL = getResources().getString(R.string.service_phoenix_intURL);
            }
            String scheduleString = "";

            if (mode.equals("edit")) {
                mainURL = mainURL + getResources().getString(R.string.url_phoenix_scheduletransfer_update);
                scheduleTransferUpdateRequest.setUserId(AccountsActivity.loggedInUser.getUserID());
                scheduleTransferUpdateRequest.setAccountId(toAccountId);
                // The update targets the schedule being edited through its id.
                scheduleTransferUpdateRequest.setScheduleId(scheduledTransfer.getScheduleId());

                // With no reference typed, a default "<name> to <name>" is built from the names of
                // profile accounts whose ids match the request's account id and toAccountId. If
                // neither matches, the reference stays empty.
                if (scheduleTransferUpdateRequest.getReference() == null || scheduleTransferUpdateRequest.getReference().isEmpty()) {
                    BZApplication bzApplication = (BZApplication) getActivity().getApplicationContext();
                    StringBuilder sb = new StringBuilder();
                    for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : bzApplication.getCustomerProfile().getProfileAccounts()) {
                        if (profileAccount.getAccountid().equals(scheduleTransferUpdateRequest.getAccountId())) {
                            sb.append(String.format("%s to", profileAccount.getName()));
                            break;
                        }
                    }

                    for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : bzApplication.getCustomerProfile().getProfileAccounts()) {
                        if (profileAccount.getAccountid().equals(toAccountId)) {
                            sb.append(String.format(" %s", profileAccount.getName()));
                            break;
                        }
                    }

                    if (sb.length() > 0) {
                        scheduleTransferUpdateRequest.setReference(sb.toString());
                    }
                }

                // Picking NEVER in edit mode sends zero occurrences, a start and end 24 hours
                // before now, and day 1; onPostExecute reports this case as a removal.
                if (scheduleTransferUpdateRequest.getScheduleType().equals(ScheduleType.NEVER)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.HOUR, -24);
                    scheduleTransferUpdateRequest.setNumberOfOccurrences(0);
                    scheduleTransferUpdateRequest.setStartDate(calendar.getTime());
                    scheduleTransferUpdateRequest.setEndDate(calendar.getTime());
                    scheduleTransferUpdateRequest.setDay(1);
                }

                // The request is serialised with the shared Gson instance only after every field
                // has been set.
                scheduleString = GsonHelper.customGson.toJson(scheduleTransferUpdateRequest);
            } else {
                mainURL = mainURL + getResources().getString(R.string.url_phoenix_scheduletransfer_add);
                scheduleTransferAddRequest.setFromAccountId(fromAccountId);
                scheduleTransferAddRequest.setToAccountId(toAccountId);
                scheduleTransferAddRequest.setCustomerId(customerId);
                scheduleTransferAddRequest.setUserId(AccountsActivity.loggedInUser.getUserID());

                // In add mode the default reference uses the source and destination account names,
                // as in "A to B".
                if (scheduleTransferAddRequest.getReference() == null || scheduleTransferAddRequest.getReference().isEmpty()) {
                    BZApplication bzApplication = (BZApplication) requireActivity().getApplicationContext();
                    StringBuilder sb = new StringBuilder();
                    for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : bzApplication.getCustomerProfile().getProfileAccounts()) {
                        if (profileAccount.getAccountid().equals(scheduleTransferAddRequest.getFromAccountId())) {
                            sb.append(String.format("%s to", profileAccount.getName()));
                            break;
                        }
                    }

                    for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount profileAccount : bzApplication.getCustomerProfile().getProfileAccounts()) {
                        if (profileAccount.getAccountid().equals(scheduleTransferAddRequest.getToAccountId())) {
                            sb.append(String.format(" %s", profileAccount.getName()));
                            break;
                        }
                    }

                    if (sb.length() > 0) {
                        scheduleTransferAddRequest.setReference(sb.toString());
                    }
                }

                scheduleString = GsonHelper.customGson.toJson(scheduleTransferAddRequest);
            }

            Log.w(TAG, "Connecting to " + mainURL);
            Log.w(TAG, scheduleString);

            HttpsURLConnection urlConnection;
            URL url;
            StringBuilder stringBuilder = new StringBuilder();

            try {
                url = new URL(mainURL);
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setInstanceFollowRedirects(true);

                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Content-Language", "en-US,en;q=0.5");
                urlConnection.setRequestProperty("accept-encoding", "gzip,deflate");
                urlConnection.setRequestProperty("X-Environment", "android");
                // The verifier hands the check to the platform default and logs its verdict, so a
                // host is accepted exactly when the default accepts it.
                urlConnection.setHostnameVerifier((s, sslSession) -> {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    boolean verified = hv.verify(s, sslSession);
                    Log.w("HNV", "HostNameVerifier! " + verified);
                    return verified;
                });
                urlConnection.setRequestProperty("Content-Encoding", "gzip");

                // Content-Length is the UTF-8 byte count of the trimmed JSON, the same bytes
                // written below, so a multi-byte character adds more than one; "é" adds 2.
                int length = scheduleString.trim().getBytes(StandardCharsets.UTF_8).length;

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(length));


                // Connecting and reading each give up after 15 seconds, and a timeout ends up in
                // the SocketTimeoutException branch.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setUseCaches(false);

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.connect();

                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                outputStream.write(scheduleString.trim().getBytes(StandardCharsets.UTF_8));
                outputStream.flush();

                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    Reader inputStreamReader;
                    int ch;

                    // The reply is unzipped only when the server marks it gzip. It is read one
                    // char at a time using the platform default charset.
                    if ("gzip".equals(urlConnection.getContentEncoding())) {
                        inputStreamReader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
                        System.out.println("Reading gzip data.....999");
                    } else {
                        System.out.println("Reading not zipped data...");
                        inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                    }

                    while ((ch = inputStreamReader.read()) != -1) {
                        stringBuilder.append((char) ch);
                    }
                    inputStreamReader.close();

                } else {
                    // Any status other than 200 becomes a NETWORK_ERROR response that carries the
                    // status code and message. It is serialised to JSON so onPostExecute handles
                    // it like a server reply.
                    ScheduleAddResponse responseResult = new ScheduleAddResponse();
                    responseResult.setErrorCode(ErrorCode.NETWORK_ERROR);
                    responseResult.setErrorCodeMessage(String.format("{%s} [%s] %s", 1015,
                            urlConnection.getResponseCode(), urlConnection.getResponseMessage()));
                    stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(responseResult));
                }
                urlConnection.disconnect();


            } catch (SocketTimeoutException e) {
                // Caught before IOException, of which it is a subclass, so timeouts are reported
                // as NETWORK_ERROR and not as IO_ERROR.
                ScheduleAddResponse responseResult = new ScheduleAddResponse();
                responseResult.setErrorCode(ErrorCode.NETWORK_ERROR);
                responseResult.setErrorCodeMessage(String.format("{%s} %s", 1022, e.getLocalizedMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(responseResult));
                e.printStackTrace();
            } catch (IOException e) {
                ScheduleAddResponse responseResult = new ScheduleAddResponse();
                responseResult.setErrorCode(ErrorCode.IO_ERROR);
                responseResult.setErrorCodeMessage(String.format("{%s} %s", 1028, e.getLocalizedMessage()));
                stringBuilder = new StringBuilder(GsonHelper.customGson.toJson(responseResult));
                e.printStackTrace();
            }

            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(Object data) {

            Log.d(TAG, data.toString());
            // Every path of startInBackground returns ScheduleAddResponse JSON, so this string
            // always parses into a response object.
            scheduleAddResponse = GsonHelper.customGson.fromJson(data.toString(), ScheduleAddResponse.class);

            // The numeric error code is compared with the ordinal of SUCCESS.
            if (scheduleAddResponse.getErrorCode() == ErrorCode.SUCCESS.ordinal()) {
                // The transfer screen is refreshed by calling onResume through its static
                // thisActivity field.
                TransferActivity.thisActivity.onResume();

                // The message depends on mode and type; NEVER in either mode is reported as a
                // removal.
                if (mode.equalsIgnoreCase("edit") && !typeOfSchedule.equals(ScheduleType.NEVER)) {
                    Toast.makeText(context, "Schedule updated. See tile for detail", Toast.LENGTH_LONG).show();
                } else if (!typeOfSchedule.equals(ScheduleType.NEVER)) {
                    Toast.makeText(context, "Schedule added. See tile for detail", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Schedule removed", Toast.LENGTH_LONG).show();
                }

                // Dismisses the instance in the static field, which create() last set.
                fragment.dismiss();
            } else {
                Toast.makeText(context, String.format("Error: [%s] %s", scheduleAddResponse.getErrorCode(),
                        String.format(" (%s) %s", 1045, scheduleAddResponse.getErrorCodeMessage())), Toast.LENGTH_LONG).show();
                // The dialog also closes on failure, after the error toast.
                fragment.dismiss();
            }
        }
    }
}
