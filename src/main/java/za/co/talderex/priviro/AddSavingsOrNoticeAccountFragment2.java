/*
 * Builds the second, review step of adding a savings or notice account. It reads the pending
 * AddAccountRequest from the activity-scoped SharedAccountViewModel and the "initData" bundle from
 * the fragment arguments. From these it fills a preview tile, a progress bar toward the goal, a
 * one-item transaction list and a summary with rate rows. onCreateView must run before
 * onViewCreated and updatePercentages, since it sets the static parentActivity and request, the
 * model, and the theme colours they read. A picked picture comes back through onActivityResult,
 * which hands the Uri to GetImage; that task scales and centre-crops the bitmap off the main
 * thread and shows it in the static accountLogo.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import za.co.talderex.priviro.enums.ZeroIcons;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedAccountViewModel;
import za.co.talderex.priviro.types.TypeOfUser;
import za.co.talderex.priviro.types.ZTileListItem;
import za.co.torbeto.phoenix.common.global.account.dto.AddAccountRequest;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.account.dto.add_account.AccountTypeAndFee;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;

public class AddSavingsOrNoticeAccountFragment2 extends Fragment
{

    /**
     * Static fields are shared by every instance of this fragment; parentActivity and request are
     * reassigned on each onCreateView, and request again in onPause, so they follow the latest
     * view model value.
     */
    private static AddSavingsOrNoticeAccountActivity parentActivity;
    private static String accessToken;
    private static long tokenExpiry;
    private static TypeOfUser loggedInUser;
    private static AddAccountRequest request;
    /**
     * Points at the tile image view once onViewCreated has run, so GetImage.onPostExecute can
     * reach it without holding a fragment reference.
     */
    private static ImageView accountLogo;
    /**
     * Text colour chosen in onCreateView from the saved theme and reused for the icon tint, the
     * summary text and the rate values.
     */
    private int editTextColor;
    private int labelColor;
    /**
     * Fragment arguments; onViewCreated expects them to hold a nested "initData" bundle with the
     * ProfileAccount and the AccountTypeAndFee.
     */
    private Bundle pageData;
    private SharedAccountViewModel model;
    private TileImageView entityLogo;
    private TextView entityName;
    public static NestedScrollView scrollView;

    // Percentage Bar
    private RelativeLayout percentageBar;
    private TextView percentageText;
    /**
     * Pixel width of the account tile, read 600 ms after layout; updatePercentages scales the goal
     * bar against it and leaves the bar unsized while it is zero.
     */
    private int width;
    private AddSavingsOrNoticeAccountFragment2 thisFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        pageData = getArguments();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        thisFragment = this;

        super.onAttach(context);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Copies the view model's current request into the static field as the fragment leaves the
        // foreground.
        request = model.getRequest().getValue();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parentActivity = (AddSavingsOrNoticeAccountActivity) getActivity();
        // The provider is scoped to the activity, so every fragment of the flow gets the same
        // SharedAccountViewModel and the same request.
        model = new ViewModelProvider(parentActivity).get(SharedAccountViewModel.class);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Any stored value other than "LIGHT", including no stored value, falls through to the
        // dark theme.
        String theme = sharedPreferences.getString("theme", "DARK");

        request = model.getRequest().getValue();

        if (theme.equals("LIGHT"))
        {
            // The theme is set on the context before inflating, so the layout below resolves its
            // attributes against it.
            getContext().setTheme(R.style.AppTheme_Light);
            this.editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            this.labelColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrange);
        }
        else
        {
            getContext().setTheme(R.style.AppTheme_Dark);
            this.editTextColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            this.labelColor = ContextCompat.getColor(parentActivity, R.color.colorPrimaryOrangeSemi);
        }

        return inflater.inflate(R.layout.fragment_addsavingsnotice_2, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout crumbLayout = view.findViewById(R.id.fragment_crumb_bar);
        entityLogo = crumbLayout.findViewById(R.id.entity_logo);
        entityName = crumbLayout.findViewById(R.id.entity_name);

        TextView crumbTitle = crumbLayout.findViewById(R.id.account_name);

        TextView title = view.findViewById(R.id.title_check);
        TextView balance = view.findViewById(R.id.accountBalance_check);

        TileImageView tileLogo = view.findViewById(R.id.tile_image);
        accountLogo = tileLogo;

        ListView taskList = view.findViewById(R.id.tilelistitems);

        // Neither the bundle nor the serializable reads are checked, so the arguments must carry
        // initData with both "profileAccount" and "accountTypeAndFees".
        Bundle initData = pageData.getBundle("initData");
        ProfileAccount entity = (ProfileAccount) initData.getSerializable("profileAccount");
        final BZApplication application = (BZApplication) parentActivity.getApplicationContext();

        percentageBar = view.findViewById(R.id.percentage_bar);
        percentageText = view.findViewById(R.id.percentage);

        /** Account Picture */
        if (request.getAccountPicture() != null && request.getAccountPicture().length > 0)
        {
            // The stored picture bytes are decoded once, and the same drawable is shown in both
            // the crumb bar and the tile; with no picture both keep the layout's image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(request.getAccountPicture(), 0, request.getAccountPicture().length);
            Drawable drawablePhoto = new BitmapDrawable(parentActivity.getResources(), bitmap);

            entityLogo.setImageDrawable(drawablePhoto);
            entityLogo.postInvalidate();

            tileLogo.setImageDrawable(drawablePhoto);
            tileLogo.postInvalidate();
        }

        entityName.setText(entity.getCustomerName());
        crumbTitle.setText(request.getName());

        title.setText(request.getName());

        AccountTypeAndFee accountTypeAndFee = (AccountTypeAndFee) initData.getSerializable("accountTypeAndFees");

        // Hides any soft keyboard still open on this window.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // The savings icon is the default; the three notice-deposit types (7, 32 and 45 day)
        // switch to the fixed-term icon, which is then tinted with editTextColor.
        Drawable icon = ContextCompat.getDrawable(parentActivity, ZeroIcons.returnIconVal(ZeroIcons.SAVINGS));

        if (accountTypeAndFee.getAccountType().equals(AccountType.NOTICE_DEPOSIT_7DAY)
                || accountTypeAndFee.getAccountType().equals(AccountType.NOTICE_DEPOSIT_32DAY)
                || accountTypeAndFee.getAccountType().equals(AccountType.NOTICE_DEPOSIT_45DAY)
        )
        {
            icon = ContextCompat.getDrawable(parentActivity, ZeroIcons.returnIconVal(ZeroIcons.FIXEDTERM));
        }

        // The drawable is wrapped before tinting so that DrawableCompat can apply the tint to it.
        Drawable wrappedIcon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(wrappedIcon, this.editTextColor);

        ImageView tileIcon = view.findViewById(R.id.tile_icon_check);
        tileIcon.setImageDrawable(wrappedIcon);

        // Sums every TransactionFee amount; for example, fees of 15.50 and 5.25 give 20.75. The
        // same "accountTypeAndFees" object is read again here as allFees.
        BigDecimal fees = new BigDecimal(0);
        AccountTypeAndFee allFees = (AccountTypeAndFee) initData.getSerializable("accountTypeAndFees");
        for (TransactionFee fee : allFees.getFees())
        {
            fees = fees.add(fee.getAmount());
        }

        Locale currentLocale = Locale.getDefault();
        // A logged-in user whose Idd is 27 gets the en-ZA currency format; everyone else uses the
        // device's default locale.
        if (AccountsActivity.loggedInUser.getIdd() == 27)
        {
            currentLocale = new Locale("en", "ZA");
        }

        // Whole-unit format, rounded down, for the balance: a transfer of 1000 less 20.75 in fees
        // is 979.25, shown as 979 with the locale's currency sign. This format object is switched
        // to two decimals further down.
        NumberFormat format = NumberFormat.getCurrencyInstance(currentLocale);
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        format.setRoundingMode(RoundingMode.FLOOR);

        balance.setText(format.format(request.getTransferAmount().subtract(fees)));

        /** Percentage Stuff */
        ConstraintLayout accountTile = view.findViewById(R.id.account_tile);
        // Forces a measure and layout pass with unspecified size, then reads the tile's real width
        // 600 ms later on the UI thread, after it has been laid out in the hierarchy.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        accountTile.measure(spec, spec);
        accountTile.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        accountTile.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                width = accountTile.getWidth();
                updatePercentages();
            }
        }, 600);

        // Runs at once with whatever width holds (0 on a new instance), so it only sets
        // visibility; the delayed run then sizes the bar and sets the text.
        updatePercentages();

        /** Tasks */
        final List<ZTileListItem> tasks = new ArrayList<>();

        // The single list entry stands for the opening transfer; it is added only when the amount
        // is above zero, so a zero transfer leaves the list empty.
        ZTileListItem first = new ZTileListItem();
        first.setAmount(request.getTransferAmount());

        // Looks up the name of the profile account whose id equals transferFromAccountId; with no
        // match the name stays empty and the description reads " transfer".
        String accountName = "";
        for (int i = 0; i < application.getCustomerProfile().getProfileAccounts().size(); i++)
        {
            if (application.getCustomerProfile().getProfileAccounts().get(i).getAccountid() == request.getTransferFromAccountId())
            {
                accountName = application.getCustomerProfile().getProfileAccounts().get(i).getName();
                break;
            }
        }

        first.setDescription(String.format("%s transfer", accountName));
        first.setDate(new Date());
        first.setPlus(true);

        if (first.getAmount().compareTo(BigDecimal.ZERO) > 0)
        {
            tasks.add(first);
        }

        TileTaskListAdapter adapter = new TileTaskListAdapter(parentActivity, R.layout.tile_listview_view, tasks);
        taskList.setAdapter(adapter);

        // Account Settings
        LinearLayout settingsLayout = (LinearLayout) view.findViewById(R.id.account_settings);
        // Cleared before rebuilding, so a repeated onViewCreated does not stack old rows.
        settingsLayout.removeAllViews();

        // The same NumberFormat is reused with exactly two decimals, still rounded down, for the
        // amounts in the summary.
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        format.setRoundingMode(RoundingMode.FLOOR);

        LinearLayout settingsRowLayout;
        LinearLayout.LayoutParams params;

        // Outer vertical container that holds the summary text and then one row per rate; it is
        // attached to settingsLayout only when rates exist.
        settingsRowLayout = new LinearLayout(parentActivity);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        settingsRowLayout.setOrientation(LinearLayout.VERTICAL);
        settingsRowLayout.setLayoutParams(params);
        settingsRowLayout.setId(View.generateViewId());

        final Typeface typefaceBold = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Bold.ttf");
        final Typeface typefaceRegular = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");

        // One builder is reused for the summary text and then for each rate label, and it is
        // cleared before each use.
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        settingsLayout.removeAllViews();
        sb.clear();

        LinearLayout layout;
        LinearLayout.LayoutParams lparams;

        layout = new LinearLayout(parentActivity);
        lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        lparams.setMarginStart(25);
        lparams.setMarginEnd(25);
        layout.setLayoutParams(lparams);
        layout.setId(View.generateViewId());

        TextView tv = new TextView(parentActivity);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setTypeface(typefaceRegular);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(this.editTextColor);

        // Summary lines, each ending in a newline: the account type, then the goal or its absence,
        // then the transfer or the zero opening balance.
        sb.append(String.format("Adding a %s account to your profile\n", request.getAccountType().getText()));

        if (request.getGoalAmount().compareTo(BigDecimal.ZERO) > 0)
        {
            sb.append(String.format("Your goal amount is set to %s\n", format.format(request.getGoalAmount().doubleValue()).replace(",", ".")));
        }
        else
        {
            sb.append(String.format("Your have not set a goal amount.\n"));
        }

        if (request.getTransferAmount().compareTo(BigDecimal.ZERO) > 0)
        {
            sb.append(String.format("%s will be transferred from your %s account.\n", format.format(request.getTransferAmount().doubleValue()).replace(",", "."), accountName));
        }
        else
        {
            sb.append("No money will be transferred into this account. Your startup balance will be R 0.00\n");
        }

        tv.setText(sb.toString());
        layout.addView(tv);

        settingsRowLayout.addView(layout);

        // Rate rows appear only when the fee data lists rates; otherwise the whole settings area,
        // summary text included, is hidden.
        if (!allFees.getRates().isEmpty())
        {
            TextView labelView;
            TextView valueView;
            LinearLayout numbersLayout;
            LinearLayout.LayoutParams layoutParams;
            LinearLayout.LayoutParams tvParams;

            settingsLayout.removeAllViews();
            for (String feeAndRate : allFees.getRates())
            {
                sb.clear();
                // Each rate string is split on commas, so every entry needs at least one comma.
                // The first part becomes the label at weight 7 on the left, the second the bold
                // value at weight 3 on the right.
                String[] splits = feeAndRate.split(",");

                numbersLayout = new LinearLayout(parentActivity);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                numbersLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams.setMarginStart(25);
                layoutParams.setMarginEnd(25);
                numbersLayout.setLayoutParams(layoutParams);
                numbersLayout.setId(View.generateViewId());

                labelView = new TextView(parentActivity);
                tvParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams.weight = 7;
                labelView.setLayoutParams(tvParams);
                labelView.setTextColor(this.labelColor);
                labelView.setTextSize(14f);
                labelView.setTypeface(typefaceRegular);
                labelView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

                // A band label containing "99 999 999" is shown as the open-ended "1 000 000 +"
                // band.
                if (splits[0].contains("99 999 999"))
                {
                    sb.append("\u2022").append(" 1 000 000 +");
                }
                else
                {
                    sb.append("\u2022").append(" ").append(splits[0]);
                }

                labelView.setText(sb);

                valueView = new TextView(parentActivity);
                tvParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams.weight = 3;
                valueView.setLayoutParams(tvParams);
                valueView.setTextColor(this.editTextColor);
                valueView.setTextSize(14f);
                valueView.setTypeface(typefaceBold);
                valueView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                valueView.setText(splits[1]);

                numbersLayout.addView(labelView);
                numbersLayout.addView(valueView);

                settingsRowLayout.addView(numbersLayout);
            }

            settingsLayout.addView(settingsRowLayout);
        }
        else
        {
            settingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the goal bar as a fraction of the tile width and labels it with the percentage. Both
     * views are hidden first and stay hidden when no goal is set; with a goal but no transfer, the
     * bar width is zeroed and the text cleared. Example: a transfer of 250 against a goal of 1000
     * on a 400 px tile gives perc 0.25, a 100 px bar and "25%".
     */
    private void updatePercentages()
    {
        percentageText.setVisibility(View.GONE);
        percentageBar.setVisibility(View.GONE);
        if (request.getGoalAmount().doubleValue() > 0)
        {
            double perc = 0;
            if ((request.getTransferAmount().doubleValue() > 0) && (request.getGoalAmount().doubleValue() > 0))
            {
                perc = (request.getTransferAmount().doubleValue() / request.getGoalAmount().doubleValue());

                WindowManager wm = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Set the Width
                if (width > 0)
                {
                    // The width is floored to whole pixels; a perc above 1 makes the bar wider
                    // than the tile.
                    percentageBar.getLayoutParams().width = (int) Math.floor(width * perc);

                    // Percentages of 1000 or more are capped in the text: a transfer of 600 on a
                    // goal of 50 is 1200%, shown as "999+%".
                    if ((int) Math.round(perc * 100) < 1000)
                    {
                        percentageText.setText(String.format(Locale.getDefault(), "%01d%%", Math.round(perc * 100)));
                    }
                    else
                    {
                        percentageText.setText(String.format(Locale.getDefault(), "%01d+%%", 999));
                    }
                }

                percentageBar.setVisibility(View.VISIBLE);
                percentageText.setVisibility(View.VISIBLE);
            }
            else
            {
                percentageBar.getLayoutParams().width = 0;
                percentageText.setText("");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK is handled; the result carries the chosen image
        // Uri, which GetImage loads into accountLogo in the background.
        if (requestCode == 54328 && resultCode == Activity.RESULT_OK)
        {
            Log.e("FRAG", "NEED TO FETCH IMAGE HERE...");
            Uri imageData = data.getData();
            new AddSavingsOrNoticeAccountFragment2.GetImage().execute(imageData, accountLogo);
        }
    }

    /**
     * Loads an image Uri with Glide and scales it to cover a target box half the screen wide, with
     * a 4:3 width-to-height ratio. It centre-crops the overflow and returns a BitmapDrawable,
     * which onPostExecute shows in accountLogo at the target height.
     */
    private class GetImage extends AsyncTask<Object, Integer, Object>
    {
        /**
         * The target size is computed in doInBackground and read again in onPostExecute to set the
         * view height.
         */
        private float density;
        private float newHeight;
        private float newWidth;

        @Override
        protected Object doInBackground(Object... objects)
        {
            try
            {
                Object objToReturn = null;

                RequestOptions requestOptions;

                // Low-RAM devices decode to RGB_565, which uses half the bytes per pixel of
                // ARGB_8888; neither branch uses the disk or memory cache.
                if (((ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice())
                {
                    requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(true);
                }
                else
                {
                    requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .skipMemoryCache(true);
                }

                Uri data = (Uri) objects[0];
                // submit().get() blocks this background thread until Glide delivers the bitmap; a
                // failure surfaces as ExecutionException and makes the task return null.
                Bitmap bitmap = Glide.with(parentActivity).asBitmap().load(data)
                        .apply(requestOptions).submit().get();

                /** Get screen size */
                Display display = parentActivity.getWindowManager().getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                this.density = parentActivity.getResources().getDisplayMetrics().density;

                // Dividing and then multiplying by density cancel out, so the target is half the
                // screen width in pixels and the height is three quarters of that: a 1080 px wide
                // screen gives 540 by 405.
                this.newWidth = ((displayMetrics.widthPixels / this.density) / 2) * this.density;
                this.newHeight = (((float) 0.75 * (displayMetrics.widthPixels / this.density) / 2)) * this.density;

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                float nh = this.newHeight;
                float nw = this.newWidth;

                Log.w("TILE", "Original H: " + bitmapHeight + " W: " + bitmapWidth);

                float scaleWidth = nw / bitmapWidth;
                float scaleHeight = nh / bitmapHeight;

                Matrix matrix = new Matrix();

                // The larger scale factor is used, so the scaled bitmap covers the target in both
                // directions. Example: a 2000 by 1000 photo against 540 by 405 gives factors 0.27
                // and 0.405; using 0.405 yields about 810 by 405.
                if (scaleHeight > scaleWidth)
                {
                    matrix.postScale(scaleHeight, scaleHeight);
                }
                else
                {
                    matrix.postScale(scaleWidth, scaleWidth);
                }

                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

                int aHalf = 0;
                int xStart = 0;
                int xEnd = 0;

                // Only the overflowing direction is cropped, around its centre: in the example, a
                // width of 810 gives a midpoint of 405 and a crop from 135 to 675, exactly 540
                // wide.
                if (resizedBitmap.getWidth() > this.newWidth)
                {
                    aHalf = (int) (resizedBitmap.getWidth() / (float) 2);
                    xStart = aHalf - (int) (this.newWidth / 2);
                    xEnd = aHalf + (int) (this.newWidth / 2);

                    Log.w("TILE", "New: X : " + xStart + " xEnd: " + xEnd);

                    resizedBitmap = Bitmap.createBitmap(resizedBitmap, xStart, 0, xEnd - xStart, resizedBitmap.getHeight());
                }
                else if (resizedBitmap.getHeight() > this.newHeight)
                {
                    aHalf = (int) (resizedBitmap.getHeight() / (float) 2);
                    xStart = aHalf - (int) (this.newHeight / 2);
                    xEnd = aHalf + (int) (this.newHeight / 2);

                    resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, xStart, resizedBitmap.getWidth(), xEnd - xStart);
                }

                objToReturn = new BitmapDrawable(parentActivity.getResources(), resizedBitmap);
                return objToReturn;
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);

            // The result is cast and set as it is, so when doInBackground returned null the image
            // view is cleared.
            BitmapDrawable objToReturn = (BitmapDrawable) o;
            accountLogo.setImageDrawable(objToReturn);
            // Only the height is forced to the target; the width keeps its layout value, and
            // FIT_CENTER fits the drawable inside the view.
            accountLogo.getLayoutParams().height = (int) this.newHeight;
            accountLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            accountLogo.postInvalidate();

            Log.w("TILE", "H: " + accountLogo.getLayoutParams().height);
            Log.w("TILE", "W: " + accountLogo.getLayoutParams().width);
        }
    }
}
