/*
 * Shows the second authorisation page, which sorts the items marked on the first page into an
 * approved list and a declined list, each with its own total. The layout is inflated from the id
 * in the arguments, and theme colours are chosen the same way as on the first page. onViewCreated
 * reads the account and a "transactions" entry from the arguments. It fills both lists from the
 * activity's static transactions list and gives each its own adapter. Each list's scroll listener
 * turns the activity's shared pull-to-refresh on or off.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAuthorisation;

public class FragmentAuthorise2 extends Fragment {

    /**
     * Argument key for the layout id inflated in onCreateView; the key must be present.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    /**
     * Static: create() and onCreateView both overwrite it with the newest instance.
     */
    private static FragmentAuthorise2 thisFragment;

    private Intent thisIntent;

    /**
     * approvals and rejections are rebuilt on every onViewCreated, and transactions holds the list
     * taken from the arguments.
     */
    private List<TypeOfAuthorisation> approvals, rejections, transactions;
    private BigDecimal approvedTotal, declinedTotal, tileBalance;
    private String tileTitle, description;

    private ListView approvedItems, declinedItems;

    private String TAG = "AuthorisationsFrag2";

    private TextView accountName, approvedAmount, declinedAmount, accountBalance, entityName, loadingText, totalApproved;
    private TileImageView entityImage;

    private SharedPreferences sharedPreferences;

    private AccountAuthorisationsActivity parentActivity;
    private ProfileAccount fromAccount;

    private RelativeLayout loadingPanel;
    private LinearLayout approveAll, rejectAll;
    private CheckBox chk_rejectAll, chk_approveAll;
    private static SwipeRefreshLayout refreshLayout;

    private AuthorisationsAdapter authAdapter;

    //MISC
    private ImageView viewHistory, viewAuthorisers;

    private String mode = "GLOBAL_MODE";

    /* Toolbar */
    private int colorImgTint, colorImgTintDisabled, colorTextTint;
    private TextView toolbarTitle;

    private static Bundle pageData;


    /**
     * The bundle must hold "content_view", and onViewCreated also reads "profileAccount" and
     * "transactions" from it.
     */
    public static FragmentAuthorise2 create(Bundle fragmentData) {
        thisFragment = new FragmentAuthorise2();
        thisFragment.setArguments(fragmentData);
        return thisFragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        pageData = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedState) {
        pageData = getArguments();
        // The cast requires an AccountAuthorisationsActivity host.
        parentActivity = (AccountAuthorisationsActivity) getActivity();
        thisFragment = this;

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Any value but "LIGHT" takes the dark colours.
        String theme = this.sharedPreferences.getString("theme", "DARK");

        if (theme.equals("LIGHT")) {
            this.colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
            this.colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextLight);
            this.colorImgTintDisabled = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
        } else {
            this.colorImgTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsDark);
            this.colorTextTint = ContextCompat.getColor(parentActivity, R.color.colorToolbarTextDark);
            this.colorImgTintDisabled = ContextCompat.getColor(parentActivity, R.color.colorToolbarIconsLight);
        }

        return layoutInflater.inflate(pageData.getInt(PARAM_CONTENT_VIEW), viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance)
    {
        super.onViewCreated(view, savedInstance);

        // Both lists and both total labels belong to this fragment's view; the refresh layout
        // belongs to the activity.
        this.approvedItems = (ListView) view.findViewById(R.id.authorisations_approved_list);
        this.declinedItems = (ListView) view.findViewById(R.id.authorisations_rejected_list);
        this.approvedAmount = (TextView) view.findViewById(R.id.totalAuthorised);
        this.declinedAmount = (TextView) view.findViewById(R.id.totalRejected);
        this.refreshLayout = (SwipeRefreshLayout) parentActivity.findViewById(R.id.swipe_auths_refresh_layout);

        // Both values are cast unchecked from serialised arguments.
        fromAccount = (ProfileAccount) pageData.getSerializable("profileAccount");
        transactions = (List<TypeOfAuthorisation>) pageData.getSerializable("transactions");

        Locale localeSA = Locale.getDefault();

        // A getIdd() of 27 switches formatting to the en-ZA locale.
        if(AccountsActivity.loggedInUser.getIdd() == 27) {
            localeSA = new Locale("en", "ZA");
        }

        NumberFormat fmtSA = NumberFormat.getCurrencyInstance(localeSA);
        fmtSA.setMaximumFractionDigits(2);
        fmtSA.setMinimumFractionDigits(2);

        // FOCUS_AFTER_DESCENDANTS gives each list focus only when none of its rows takes it.
        approvedItems.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        declinedItems.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Each list disables refresh while it can scroll up, so the state follows whichever list
        // scrolled last.
        approvedItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // refreshing is only allowed while the list is at its top
                refreshLayout.setEnabled(!canListViewScrollUp(approvedItems));
            }
        });
        declinedItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // refreshing is only allowed while the list is at its top
                refreshLayout.setEnabled(!canListViewScrollUp(declinedItems));
            }
        });

        AuthApprovedAdapter approvedAdapter;
        AuthRejectedAdapter rejectedAdapter;

        approvals = new ArrayList<TypeOfAuthorisation>();
        rejections = new ArrayList<TypeOfAuthorisation>();

        declinedTotal = new BigDecimal(0);
        approvedTotal = new BigDecimal(0);

        // An item flagged approved goes only to approvals, even if it is also flagged declined;
        // items with neither flag are left out. Example: approved 100.00 and 50.25 with declined
        // 20.00 give totals of 150.25 and 20.00, summed exactly as BigDecimal.
        if(!AccountAuthorisationsActivity.transactions.isEmpty()) {
            for (TypeOfAuthorisation auth : AccountAuthorisationsActivity.transactions) {
                if (auth.isApproved()) {
                    approvals.add(auth);
                    approvedTotal = approvedTotal.add(auth.getAmount());
                } else if(auth.isDeclined()) {
                    rejections.add(auth);
                    declinedTotal = declinedTotal.add(auth.getAmount());
                }
            }
        }

        // Each adapter draws its rows with a different item layout.
        approvedAdapter = new AuthApprovedAdapter(parentActivity, R.layout.layout_auth_approve_item, approvals);
        approvedItems.setAdapter(approvedAdapter);

        rejectedAdapter = new AuthRejectedAdapter(parentActivity, R.layout.layout_auth_reject_item, rejections);
        declinedItems.setAdapter(rejectedAdapter);

        String aA = fmtSA.format(approvedTotal.doubleValue());
        // Where the decimal separator is a comma, commas become dots as on the first page, so
        // "0,00" shows as "0.00".
        boolean decimalComma = DecimalFormatSymbols.getInstance(localeSA).getMonetaryDecimalSeparator() == ',';
        if (decimalComma) aA = aA.replace(",", ".");
        String dA = fmtSA.format(declinedTotal.doubleValue());
        if (decimalComma) dA = dA.replace(",", ".");

        approvedAmount.setText(aA);
        declinedAmount.setText(dA);
    }

    /**
     * true while rows lie above the first visible one.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        return listView.canScrollVertically(-1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets parentActivity from the attaching context before onCreateView reads it again
        // through getActivity.
        this.parentActivity = (AccountAuthorisationsActivity) context;
        pageData = getArguments();
    }
}
