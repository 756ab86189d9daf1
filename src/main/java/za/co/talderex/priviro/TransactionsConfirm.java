/*
 * Shows a modal confirmation dialog whose body layout id comes from its arguments, and reports the
 * user's choice to the host. create() stores one Bundle as both the fragment arguments and the
 * data shown in rows. onCreateView applies the stored theme, picks colours and inflates the body.
 * onViewCreated wires the toolbar and, for the "interacc_transfer" tag, appends rows built in code
 * that use those colours. onResume sizes the window, and either toolbar button calls buttonClicked
 * on the host captured in onAttach, then dismisses the dialog.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.enums.FeeType;

/**
 * Confirmation dialog whose body layout comes from the arguments. For the "interacc_transfer" tag
 * it also builds amount, fee, total, account and reference rows in code. The host context must
 * implement TransactionsConfirmInterface.
 */
public class TransactionsConfirm extends AppCompatDialogFragment implements View.OnClickListener {
    /**
     * Argument key for the layout resource id that onCreateView inflates as the dialog body;
     * callers must put an int under it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";
    final String TAG = "TRANSACTIONS_CONFIRM";

    private int colorImgTint;
    private Button confirmButton;
    private TextView toolbarTitle;
    private int formIconColor;
    private int editTextColor;
    private int formTitleText;
    private int labelColor;
    private int labelEmpasize;
    private SharedPreferences sharedPreferences;
    /**
     * Set from getArguments() in onCreateView and read there only, for the body layout id.
     */
    private Bundle args;
    private TransactionsConfirmInterface confirmInterface;
    /**
     * Same Bundle given to create(); the transfer rows read "amount", "fees", "fromAccountTitle",
     * "toAccountTitle" and "reference" from it.
     */
    private Bundle data;

    public TransactionsConfirm() {
    }

    //in this case it is a static function to create a new object and return it
    public static TransactionsConfirm create(Bundle options){
        TransactionsConfirm transactionsConfirm = new TransactionsConfirm();
        transactionsConfirm.setArguments(options);
        // data is set only here, so the rows in onViewCreated need an instance made by create(),
        // not by the bare constructor.
        transactionsConfirm.data = options;
        return transactionsConfirm;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // here we can load sub or child layout that we pass containing different fields
        // the layout id is passed in the arguments under PARAM_CONTENT_VIEW
        args = getArguments();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Any value other than "LIGHT", including the default "DARK" when nothing is stored, picks
        // the dark style and colours. These colour fields must be set before onViewCreated builds
        // rows with them, and the fragment lifecycle runs onCreateView first.
        String theme = sharedPreferences.getString("theme","DARK");
        if (theme.equals("LIGHT")){
            requireContext().setTheme(R.style.AppTheme_Light);

            this.colorImgTint = ContextCompat.getColor(requireContext(), R.color.colorToolbarIconsLight);
            this.formIconColor = ContextCompat.getColor(requireContext(), R.color.plainbackground_icons_light);
            this.editTextColor = ContextCompat.getColor(requireContext(), R.color.colorEditTextTextLight);
            this.formTitleText = ContextCompat.getColor(requireContext(), R.color.colorEditTextBorderLight);
            this.labelColor = ContextCompat.getColor(requireContext(), R.color.color_edittext_label_light);
            this.labelEmpasize = ContextCompat.getColor(requireContext(), R.color.color_edittext_label_emp_light);
        } else {
            requireContext().setTheme(R.style.AppTheme_Dark);

            this.colorImgTint = ContextCompat.getColor(requireContext(), R.color.colorToolbarIconsDark);
            this.formIconColor = ContextCompat.getColor(requireContext(), R.color.plainbackground_icons_dark);
            this.editTextColor = ContextCompat.getColor(requireContext(), R.color.colorEditTextTextDark);
            this.formTitleText = ContextCompat.getColor(requireContext(), R.color.colorEditTextBorderDark);
            this.labelColor = ContextCompat.getColor(requireContext(), R.color.color_edittext_label_dark);
            this.labelEmpasize = ContextCompat.getColor(requireContext(), R.color.color_edittext_label_emp_dark);
        }

        // getInt returns 0 when PARAM_CONTENT_VIEW is absent, and 0 names no layout resource that
        // inflate could load.
        return inflater.inflate(args.getInt(PARAM_CONTENT_VIEW),container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This 100 by 100 pixel size lasts only until onResume, which runs later and resizes the
        // window from the screen size.
        getDialog().getWindow().setLayout(100,100);

        // The dialog's toolbar stays its own, so the host activity keeps its support action bar.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.transactions_toolbar);

        // The back icon becomes the toolbar's navigation icon. Its clicks go to onClick, which
        // treats any id other than btnConfirm as a cancel.
        Drawable backIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_backopen_white);

        Drawable bankFlowerIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_bank_flower);
        DrawableCompat.wrap(backIcon);
        DrawableCompat.wrap(bankFlowerIcon);
        toolbar.setNavigationIcon(backIcon);
        toolbar.setNavigationOnClickListener(this);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        //Format display of output
        Locale locale = Locale.getDefault();
        // Same rule as the transaction list: when getIdd() returns 27, amounts use the en-ZA
        // locale instead of the device default.
        if (AccountsActivity.loggedInUser.getIdd() == 27){
            locale = new Locale("en","ZA");
        }
        // A currency instance, so the locale's symbol is included; both fraction limits are 2, so
        // whole amounts still show two decimals.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);
        // The monetary separator is taken because currency formats use it, and it can differ from
        // the plain decimal separator.
        final char decimalSeparator = DecimalFormatSymbols.getInstance(locale).getMonetaryDecimalSeparator();

        // getTag() is the tag the dialog was shown with, so it must be non-null; the match ignores
        // case. Any other tag leaves the inflated body as it is, without rows or a title change.
        if (getTag().equalsIgnoreCase("interacc_transfer")){
            toolbarTitle.setText("Confirm transfer?");
            //build a view for display of information
            LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
            //build amount line
            //-------------------------------
            LinearLayout detailContainer = new LinearLayout(getContext());
            //set layout params for container
            LinearLayout.LayoutParams detailContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            detailContainer.setOrientation(LinearLayout.VERTICAL);
            detailContainer.setLayoutParams(detailContainerParams);
            // generateViewId returns ids that don't clash with resource ids, so views built in
            // code never collide with ids from the layout.
            detailContainer.setId(View.generateViewId());
            //add label
            LinearLayout rowContainer = new LinearLayout(getContext());
            //set layout params for container
            LinearLayout.LayoutParams rowContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            // setMarginStart and setMarginEnd take raw pixels, so these margins of 25 aren't
            // scaled for density, unlike the dp heights of the separators below.
            rowContainerParams.setMarginStart(25);
            rowContainerParams.setMarginEnd(25);
            rowContainer.setLayoutParams(rowContainerParams);
            rowContainer.setId(View.generateViewId());

            //Label
            TextView textView = new TextView(getContext());
            //set the layout params
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // With zero width, weights 7 and 3 split the row 70/30 between label and value.
            layoutParams.weight = 7.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.labelColor);
            // Each call loads the font file from assets/fonts, so the file must ship in the app's
            // assets.
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf"));
            textView.setTextSize(14f);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setText("Amount");
            rowContainer.addView(textView);
            //Value

            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 3.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.editTextColor);
            textView.setTextSize(14f);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf"));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            // A missing "amount" reads as 0.0 and shows as 0.00. The locale's decimal separator in
            // the result becomes a dot.
            textView.setText(currencyFormat.format(data.getDouble("amount")).replace(decimalSeparator,'.'));
            rowContainer.addView(textView);

            // Children go into detailContainer in this order: amount, fees, 1dp line, total, 1dp
            // line, 20dp gap, from account, to account, 20dp gap, reference.
            detailContainer.addView(rowContainer);
            //-------------------------------
            //build fees line
            //-------------------------------
            rowContainer = new LinearLayout(getContext());
            //set layout params for container
            rowContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainerParams.setMarginStart(25);
            rowContainerParams.setMarginEnd(25);
            rowContainer.setLayoutParams(rowContainerParams);
            rowContainer.setId(View.generateViewId());

            //Label
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 7.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.labelColor);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf"));
            textView.setTextSize(14f);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setText("Fees");
            rowContainer.addView(textView);
            //Value
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 3.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.editTextColor);
            textView.setTextSize(14f);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf"));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            //Add fee data
            List<TransactionFee> fees = (ArrayList<TransactionFee>) data.getSerializable("fees");
            // Starts at zero, so a list with no TRANSFER fee shows 0.00; the first TRANSFER fee
            // wins and any later ones are ignored.
            BigDecimal transferFees = new BigDecimal(0.0);
            for (TransactionFee fee : fees){
                if (fee.getFeeType().equals(FeeType.TRANSFER)){
                    transferFees = fee.getAmount();
                    break;
                }
            }
            // The BigDecimal fee is converted to double for the formatter, and then gets the same
            // separator swap as the amount.
            textView.setText(currencyFormat.format(transferFees.doubleValue()).replace(decimalSeparator,'.'));
            rowContainer.addView(textView);
            detailContainer.addView(rowContainer);

            //Spacer line
            //-------------------------------
            LinearLayout horizontalSeparator = new LinearLayout(getContext());
            Resources res = getResources();
            // Converts 1dp to pixels and truncates: a density of 2.625 gives 2.625, which the int
            // cast makes 2.
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            horizontalSeparator.setOrientation(LinearLayout.VERTICAL);
            layoutParams1.setMarginStart(20);
            layoutParams1.setMarginEnd(20);
            horizontalSeparator.setLayoutParams(layoutParams1);
            horizontalSeparator.setBackgroundColor(this.labelColor);
            horizontalSeparator.setId(View.generateViewId());
            detailContainer.addView(horizontalSeparator);
            //-------------------------------
            //Total line
            //-------------------------------
            rowContainer = new LinearLayout(getContext());
            //set layout params for container
            rowContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainerParams.setMarginStart(25);
            rowContainerParams.setMarginEnd(25);
            rowContainer.setLayoutParams(rowContainerParams);
            rowContainer.setId(View.generateViewId());
            //Label
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 7.0f;
            textView.setLayoutParams(layoutParams);
            // Total is the only label in the emphasised colour, and its value uses the bold font.
            textView.setTextColor(this.labelEmpasize);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf"));
            textView.setTextSize(14f);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setText("Total");
            rowContainer.addView(textView);
            //Value
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 3.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.editTextColor);
            textView.setTextSize(14f);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf"));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            // Total is fee plus amount, added as doubles: an amount of 1500.0 with a 12.50
            // transfer fee gives 1512.5, shown with two decimals, the locale's grouping and
            // symbol, and '.' as the decimal separator.
            textView.setText(currencyFormat.format(transferFees.doubleValue() + data.getDouble("amount")).replace(decimalSeparator,'.'));
            rowContainer.addView(textView);
            detailContainer.addView(rowContainer);

            //Spacer line
            //-------------------------------
            horizontalSeparator = new LinearLayout(getContext());
            res = getResources();
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
            layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            horizontalSeparator.setOrientation(LinearLayout.VERTICAL);
            layoutParams1.setMarginStart(20);
            layoutParams1.setMarginEnd(20);
            horizontalSeparator.setLayoutParams(layoutParams1);
            horizontalSeparator.setBackgroundColor(this.labelColor);
            horizontalSeparator.setId(View.generateViewId());
            detailContainer.addView(horizontalSeparator);

            //add spacer
            horizontalSeparator = new LinearLayout(getContext());
            res = getResources();
            // A 20dp gap with no background colour, so it adds space without drawing a line.
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            horizontalSeparator.setOrientation(LinearLayout.VERTICAL);
            layoutParams1.setMarginStart(25);
            layoutParams1.setMarginEnd(25);
            horizontalSeparator.setLayoutParams(layoutParams1);
            detailContainer.addView(horizontalSeparator);

            //-------------------------------
            //from account line
            //-------------------------------
            rowContainer = new LinearLayout(getContext());
            //set layout params for container
            rowContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainerParams.setMarginStart(25);
            rowContainerParams.setMarginEnd(25);
            rowContainer.setLayoutParams(rowContainerParams);
            rowContainer.setId(View.generateViewId());
            //Label
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Account rows split 4/6, giving the account title 60% of the row instead of the 30%
            // that amounts get.
            layoutParams.weight = 4.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.labelColor);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf"));
            textView.setTextSize(14f);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setText("From Account");
            rowContainer.addView(textView);
            //Value
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 6.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.editTextColor);
            textView.setTextSize(14f);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf"));
            // Values here align to the view's start, where the amounts above align to the text
            // end.
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            // getString returns null for a missing key, and the TextView then shows empty text.
            textView.setText(data.getString("fromAccountTitle"));
            rowContainer.addView(textView);
            detailContainer.addView(rowContainer);
            //-------------------------------
            //to account line
            //-------------------------------
            rowContainer = new LinearLayout(getContext());
            //set layout params for container
            rowContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainerParams.setMarginStart(25);
            rowContainerParams.setMarginEnd(25);
            rowContainer.setLayoutParams(rowContainerParams);
            rowContainer.setId(View.generateViewId());
            //Label
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 4.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.labelColor);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf"));
            textView.setTextSize(14f);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setText("To Account");
            rowContainer.addView(textView);
            //Value
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 6.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.editTextColor);
            textView.setTextSize(14f);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf"));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textView.setText(data.getString("toAccountTitle"));
            rowContainer.addView(textView);
            detailContainer.addView(rowContainer);

            //add spacer
            horizontalSeparator = new LinearLayout(getContext());
            res = getResources();
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            horizontalSeparator.setOrientation(LinearLayout.VERTICAL);
            layoutParams1.setMarginStart(20);
            layoutParams1.setMarginEnd(20);
            horizontalSeparator.setLayoutParams(layoutParams1);
            detailContainer.addView(horizontalSeparator);
            //-------------------------------
            //reference
            //-------------------------------
            rowContainer = new LinearLayout(getContext());
            //set layout params for container
            rowContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainerParams.setMarginStart(25);
            rowContainerParams.setMarginEnd(25);
            rowContainer.setLayoutParams(rowContainerParams);
            rowContainer.setId(View.generateViewId());
            //Label
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 4.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.labelColor);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Bold.ttf"));
            textView.setTextSize(14f);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setText("Reference");
            rowContainer.addView(textView);
            //Value
            textView = new TextView(getContext());
            //set the layout params
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 6.0f;
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(this.editTextColor);
            textView.setTextSize(14f);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf"));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textView.setText(data.getString("reference"));
            rowContainer.addView(textView);
            detailContainer.addView(rowContainer);

            // Added once after all rows are built, so content gains a single child holding the
            // whole summary.
            content.addView(detailContainer);
        }
        // Stops a touch outside the dialog from closing it without a button result being sent to
        // the host.
        getDialog().setCanceledOnTouchOutside(false);

        // The confirm button is looked up inside the toolbar. Within this class it and the
        // toolbar's back arrow are the only views given this listener.
        confirmButton = (Button) toolbar.findViewById(R.id.btnConfirm);

        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Store access variables for window and blank point
        Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        // Example: a 1080 by 2160 pixel display gives a 918 by 1080 dialog; the int casts truncate
        // any fraction.
        display.getSize(size);
        // Size the dialog to 85% of the screen width and half its height
        window.setLayout((int) (size.x * 0.85), (int) (size.y * 0.5));
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only btnConfirm reports "ok_clicked"; the toolbar's back arrow, or any other view using
        // this listener, reports "cancel_clicked".
        if (v.getId() == R.id.btnConfirm){
            confirmInterface.buttonClicked("ok_clicked");
        } else {
            confirmInterface.buttonClicked("cancel_clicked");
        }
        // The dialog closes only after the host callback returns, so the host handles the result
        // while the dialog is still showing.
        getDialog().dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so the host is known before any click can reach onClick; a
        // host that doesn't implement the interface makes this cast throw ClassCastException.
        confirmInterface = (TransactionsConfirmInterface) context;
    }
}
