package za.co.talderex.priviro;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.SharedUpdateAccountSettingsViewModel;
import za.co.talderex.priviro.types.ZAccountSettingsUpdateSettingsRequest;

/**
 * Settings page of a savings or notice account: the account's name (in the activity's crumb bar),
 * its tile and its savings goal. Edits go straight into the shared request and mark the activity
 * dirty, so Next shows the confirmation page instead of closing.
 */
public class NoticeOrSavingsSettingsFragment1 extends Fragment {

    private static final String PARAM_CONTENT_VIEW = "content_view";

    private EditText accountName;
    private EditText goalAmount;
    private TextView accountTileName;
    private TextView tileBalance;
    private TileImageView tileImageView;
    private Button submitButton;
    private static AccountSettingsActivity parentActivity;
    private static ZAccountSettingsUpdateSettingsRequest request;
    private static SharedUpdateAccountSettingsViewModel model;
    private static ProfileAccount selectedProfile;
    private BZApplication state;

    public NoticeOrSavingsSettingsFragment1() {
        // Required empty public constructor
    }

    public static NoticeOrSavingsSettingsFragment1 create(Bundle data) {
        NoticeOrSavingsSettingsFragment1 fragment = new NoticeOrSavingsSettingsFragment1();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = (AccountSettingsActivity) getActivity();
        // The view model is scoped to the activity, so the request it holds is the one the
        // activity submits. Edits change it in place, then republish it with model.select.
        model = new ViewModelProvider(parentActivity).get(SharedUpdateAccountSettingsViewModel.class);
        request = model.getRequest().getValue();
        state = (BZApplication) parentActivity.getApplicationContext();

        @LayoutRes int contentView = getArguments().getInt(PARAM_CONTENT_VIEW);
        return inflater.inflate(contentView, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountName = parentActivity.findViewById(R.id._inputText);
        submitButton = parentActivity.findViewById(R.id.submit_btn);
        tileImageView = view.findViewById(R.id.tile_image);
        accountTileName = view.findViewById(R.id.title_check);
        tileBalance = view.findViewById(R.id.accountBalance_check);
        goalAmount = view.findViewById(R.id.goal_amount);
        selectedProfile = (ProfileAccount) getArguments().getSerializable("profileAccount");

        // The initial values are applied before the change listeners are attached, so loading the
        // page does not mark the activity dirty.
        accountName.setText(request.getNewSettings().getName());
        accountName.setVisibility(View.VISIBLE);
        accountTileName.setText(accountName.getText());
        // A goal of zero shows as an empty field.
        if (request.getNewSettings().getGoalAmount().compareTo(BigDecimal.ZERO) > 0) {
            goalAmount.setText(request.getNewSettings().getGoalAmount().toPlainString());
        }

        Locale locale = Locale.getDefault();
        // A logged-in idd of 27 forces the en-ZA locale. Any other value uses the device locale.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        format.setRoundingMode(RoundingMode.FLOOR);
        tileBalance.setText(format.format(selectedProfile.getDisplayBalance()).replace(",", "."));

        // The update always sends the application's account picture as the logo, so the tile's
        // picture is copied there once it has been drawn.
        tileImageView.setImageURL(parentActivity, request.getNewSettings().getLogo().getImageId(), false, false, null);
        tileImageView.postDelayed(() -> {
            final ViewTreeObserver vto = tileImageView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    vto.removeOnPreDrawListener(this);
                    ActivityManager manager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    Bitmap.Config bitmapConfig = manager.isLowRamDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
                    Bitmap bmp = Bitmap.createBitmap(tileImageView.getMeasuredWidth(), tileImageView.getMeasuredHeight(), bitmapConfig);
                    tileImageView.draw(new Canvas(bmp));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    state.setAccountPicture(stream.toByteArray());
                    return true;
                }
            });
        }, 600);

        accountName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field to empty is ignored. The request keeps the last non-empty
                // name and the tile keeps showing it.
                if (charSequence.length() > 0) {
                    accountTileName.setText(charSequence);
                    request.getNewSettings().setName(charSequence.toString());
                    model.select(request);
                    parentActivity.dirty = true;
                    submitButton.setText("Update");
                }
            }

            @Override public void afterTextChanged(Editable editable) {}
        });
        goalAmount.addTextChangedListener(new ChangedWatcher(text -> {
            // Empty or unparseable input sets the goal to zero, which page 2 shows as
            // "No goal set".
            BigDecimal goal;
            try {
                goal = new BigDecimal(text);
            } catch (NumberFormatException e) {
                goal = BigDecimal.ZERO;
            }
            request.getNewSettings().setGoalAmount(goal);
            model.select(request);
            parentActivity.dirty = true;
            submitButton.setText("Update");
        }));
    }
}
