/*
 * Shows the outcome of a submitted update as one styled message. onCreateView picks text colours
 * from the saved "theme" preference and inflates the layout whose resource id is stored under
 * "content_view" in the arguments. onViewCreated then reads the serialized "response" argument,
 * turns its error code into a sentence, and adds it, wrapped in two new vertical LinearLayouts, to
 * the layout's status container. The colours chosen in onCreateView are read in onViewCreated, so
 * the lifecycle order of these two calls matters. The host activity captured in onCreate supplies
 * the context for preferences, colours, fonts and views.
 */
package za.co.talderex.priviro;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class WhoIsThisFragmentThankyou extends Fragment {
    private static final String PARAM_CONTENT_VIEW = "content_view";
    /**
     * Static; holds the Bundle given to the most recently constructed fragment.
     */
    private static Bundle pageData;
    private int scToTop = 0;
    private int textColor;
    private int textColorAccent;
    private int popupBackground;
    private WhoIsThisActivity parentActivity;
    private LinearLayout statusMessage;
    private WhoIsThisFragmentThankyou thisFragment;

    /**
     * Stores the bundle as the fragment arguments. These must hold a layout resource id under
     * "content_view" and a WhoIsThisResponse under "response", since the view callbacks read both.
     */
    public WhoIsThisFragmentThankyou(Bundle pageData) {
        setArguments(pageData);
        this.thisFragment = this;
        WhoIsThisFragmentThankyou.pageData = pageData;
    }

    /**
     * Leaves the arguments unset, so setArguments with the same two keys must be called before the
     * view is created; otherwise getArguments() returns null in onCreateView.
     */
    public WhoIsThisFragmentThankyou() {
        this.thisFragment = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is WhoIsThisActivity; any other host makes this cast throw
        // ClassCastException.
        parentActivity = (WhoIsThisActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Any value other than "LIGHT", including a missing preference that defaults to "DARK",
        // selects the dark colours.
        String theme = PreferenceManager
                .getDefaultSharedPreferences(parentActivity)
                .getString("theme", "DARK");

        if (theme.equals("LIGHT")) {
            Log.e("STYLE", "Selecting LIGHT!");
            textColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextLight);
            textColorAccent = ContextCompat.getColor(parentActivity, R.color.colorFormImagesLight);
        } else {
            Log.e("STYLE", "Selecting DARK!");
            textColor = ContextCompat.getColor(parentActivity, R.color.colorEditTextTextDark);
            textColorAccent = ContextCompat.getColor(parentActivity, R.color.colorFormImagesDark);
        }
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(getArguments().getInt(PARAM_CONTENT_VIEW), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        Typeface bfont = Typeface
                .createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface rfont = Typeface
                .createFromAsset(parentActivity.getAssets(), "fonts/Roboto-Regular.ttf");

        WhoIsThisResponse response;
        // API 33 and later use the type-checked getSerializable overload; older releases only have
        // the untyped one, hence the cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            response = getArguments().getSerializable("response", WhoIsThisResponse.class);
        } else {
            response = (WhoIsThisResponse) getArguments().getSerializable("response");
        }
        statusMessage = view.findViewById(R.id.status);

        LinearLayout linearLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setId(View.generateViewId());

        LinearLayout mainLayout = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // These margins are raw pixels, because setMarginStart and setMarginEnd take pixel values
        // rather than dp.
        mainParams.setMarginStart(25);
        mainParams.setMarginEnd(25);
        mainLayout.setLayoutParams(mainParams);
        mainLayout.setId(View.generateViewId());

        TextView msg = new TextView(parentActivity);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        msg.setLayoutParams(msgParams);
        msg.setTextColor(textColor);
        msg.setTextSize(14);
        msg.setTypeface(rfont);
        msg.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        // Three known codes get fixed wording; any other code falls through to a message that
        // quotes the numeric code and the server's message.
        if (response.getErrorCode() == ErrorCode.SUCCESS.getCode()) {
            strBuilder.append("Changes was done successfully.");
        } else if (response.getErrorCode() == ErrorCode.NO_CHANGES.getCode()) {
            strBuilder
                    .append("The system could not find any changes in the data that you have submitted.")
                    .append("  Please revisit if you need to change any values.");
        } else if (response.getErrorCode() == ErrorCode.INVALID_INPUT_DATA.getCode()) {
            strBuilder
                    .append("The system could not update the data that you have submitted.")
                    .append("  Either the pin/s that you provided could not be matched or you tried to update ")
                    .append("a field/s with invalid data. Please retry the process.");
        } else {
            strBuilder
                    .append("The system encountered the following problem:- ")
                    .append(String.format("[%s] ", response.getErrorCode()))
                    .append(String.format("%s", response.getErrorCodeMessage()));

            // The prefix appended above is exactly 47 characters long, so the span starts at the
            // "[" of the bracketed code and runs to the end of the server message.
            strBuilder.setSpan(bfont, 47, strBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        Log.w("WHOISTHIS4", strBuilder.toString());
        msg.setText(strBuilder);
        Log.e("WHOISTHIS4", msg.getText().toString());

        mainLayout.addView(msg);
        linearLayout.addView(mainLayout);
        // The status container comes from the inflated layout; postInvalidate requests a redraw
        // and may be called from any thread.
        statusMessage.addView(linearLayout);
        statusMessage.postInvalidate();
    }
}
