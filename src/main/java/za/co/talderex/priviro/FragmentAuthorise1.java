/*
 * Drives the first authorisation page, where the user marks pending items as approved or rejected,
 * one by one or all at once. onCreateView inflates the layout whose id is passed in the arguments
 * and picks theme colours. onViewCreated binds the approve-all and reject-all controls, the total
 * label and the refresh layout from the host activity, and stores this page's list in the
 * activity's static field. onResume puts an adapter over the activity's static transactions list
 * and decides whether the grey bar and the approve-all trigger are shown. The two select-all
 * listeners rewrite each item's flags, rebuild that shared list, show a total and replace the
 * adapter.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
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
import java.util.Locale;

import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAuthorisation;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;

public class FragmentAuthorise1 extends Fragment {

    /**
     * Argument key for the layout resource id that onCreateView inflates; getInt gives 0 when the
     * key is absent, so the bundle must carry it.
     */
    private static final String PARAM_CONTENT_VIEW = "content_view";

    private String TAG = "AuthorisationsFrag1";

    private TextView accountName, totalApproved, entityName, loadingText;
    private TileImageView entityImage;

    private SharedPreferences sharedPreferences;

    private AccountAuthorisationsActivity parentActivity;
    private ProfileAccount fromAccount;

    private String description;


    private RelativeLayout loadingPanel;
    private LinearLayout approveAll, rejectAll;
    /**
     * Static, so every instance shares it; onViewCreated assigns it through this, which still
     * writes the one shared field.
     */
    private static SwipeRefreshLayout refreshLayout;

    private AuthorisationsAdapter authAdapter;

    private CheckBox chk_rejectAll, chk_approveAll;


    //MISC
    private ImageView viewHistory, viewAuthorisers;



    private String mode = "GLOBAL_MODE";

    /* Toolbar */
    private int colorImgTint, colorImgTintDisabled, colorTextTint;
    private TextView toolbarTitle;

    /**
     * Static and shared by all instances; onCreate, onCreateView and onAttach each reload it from
     * the current instance's arguments.
     */
    private static Bundle pageData;
    private static FragmentAuthorise1 thisFragment;

    /**
     * The bundle must hold "content_view" (an int layout id) and "profileAccount" (a serialised
     * ProfileAccount), which later callbacks read from pageData.
     */
    public static FragmentAuthorise1 create(Bundle fragmentData) {
        thisFragment = new FragmentAuthorise1();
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
        // The cast throws ClassCastException unless the host is an AccountAuthorisationsActivity.
        parentActivity = (AccountAuthorisationsActivity) getActivity();
        thisFragment = this;

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // Any stored value other than "LIGHT", including a missing key, takes the dark branch; the
        // disabled icon tint is the light icon colour in both branches.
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

        // These controls are in the activity's layout, not the fragment's, so they are looked up
        // on parentActivity; only the list comes from this fragment's view.
        this.rejectAll = (LinearLayout) parentActivity.findViewById(R.id.reject_all_trigger);
        this.approveAll = (LinearLayout) parentActivity.findViewById(R.id.approve_all_trigger);
        this.chk_rejectAll = (CheckBox) parentActivity.findViewById(R.id.chk_reject_all);
        this.chk_approveAll = (CheckBox) parentActivity.findViewById(R.id.chk_approve_all);
        this.totalApproved = (TextView) parentActivity.findViewById(R.id.totalAmount);
        this.refreshLayout = (SwipeRefreshLayout) parentActivity.findViewById(R.id.swipe_auths_refresh_layout);
        this.loadingPanel = (RelativeLayout) parentActivity.findViewById(R.id.loadingPanelonAuthorisations);
        // Saved to the activity's static field so that onResume, both listeners and the scroll
        // listener all work on the same ListView.
        this.parentActivity.authListFrag1 = (ListView) view.findViewById(R.id.authorisations_list);

        // The checkbox and its surrounding row share one listener; the listener tells them apart
        // by view id.
        chk_rejectAll.setOnClickListener(rejectAllApprovals);
        chk_approveAll.setOnClickListener(approveAllApprovals);
        rejectAll.setOnClickListener(rejectAllApprovals);
        approveAll.setOnClickListener(approveAllApprovals);

        // API 33 and later use the typed getSerializable; older versions use the untyped call and
        // a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fromAccount = pageData.getSerializable("profileAccount", ProfileAccount.class);
        }
        else {
            fromAccount = (ProfileAccount) pageData.getSerializable("profileAccount");
        }

        Locale localeSA = Locale.getDefault();

        // When the logged-in user's getIdd() returns 27, the en-ZA locale replaces the device
        // default for money formatting.
        if(AccountsActivity.loggedInUser.getIdd() == 27) {
            localeSA = new Locale("en", "ZA");
        }

        NumberFormat fmtSA = NumberFormat.getCurrencyInstance(localeSA);
        fmtSA.setMaximumFractionDigits(2);
        fmtSA.setMinimumFractionDigits(2);

        // Formats zero with exactly two decimals, then turns every comma into a dot, so a
        // comma-decimal result such as "0,00" shows as "0.00".
        String amount = fmtSA.format(new BigDecimal(0));
        amount = amount.replace(",", ".");
        totalApproved.setText(amount);

        AccountAuthorisationsActivity.authListFrag1.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // refreshing is only allowed while the list is at its top
                refreshLayout.setEnabled(!canListViewScrollUp(parentActivity.authListFrag1));
            }
        });
    }

    private static boolean canListViewScrollUp(ListView listView) {
        return listView.canScrollVertically(-1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getCanAuthCount() on this adapter and the account's mandated-official and authoriser
        // flags decide which layout branch below runs.
        authAdapter = new AuthorisationsAdapter(parentActivity, AccountAuthorisationsActivity.transactions, fromAccount.getAccountid());
        AccountAuthorisationsActivity.authListFrag1.setAdapter(authAdapter);

        Log.w("FRAGMENT1", authAdapter.getCanAuthCount() + " can be authorised.");

        boolean debitOrdersExist = false;

        // Stops at the first item whose icon is "ic_debit_order"; only the presence of such an
        // item matters.
        for(int i = 0 ; i < authAdapter.getCount() ; i++) {
            if(authAdapter.getItem(i).getIcon().equals("ic_debit_order")) {
                debitOrdersExist = true;
                break;
            }
        }

        // No authorisable items for a non-mandated account: the grey bar with the select-all
        // triggers is removed and the list is aligned to the top of its parent.
        if (authAdapter.getCanAuthCount() == 0 && !fromAccount.isMandatedOfficial()) {
            //Remove approve all and reject all
            parentActivity.findViewById(R.id.greybar_auth).setVisibility(View.GONE);

            LinearLayout listView_Relative = (LinearLayout)parentActivity.findViewById(R.id.listView_Relative);
            RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) listView_Relative.getLayoutParams();

            // addRule changes the existing params object in place; setLayoutParams then applies it
            // so the layout is redone.
            listViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            listView_Relative.setLayoutParams(listViewParams);
        }
        else if ((fromAccount.isMandatedOfficial() && authAdapter.getCanAuthCount() == 0 && fromAccount.getCustomerTypeType().equals(CustomerType.BUSINESS) && fromAccount.isAuthChain())
                || (debitOrdersExist && (fromAccount.isMandatedOfficial() || fromAccount.isAuthoriser()))){
            //Hide approve all
            parentActivity.findViewById(R.id.greybar_auth).setVisibility(View.VISIBLE);
            // INVISIBLE, unlike GONE, keeps the trigger's space in the bar, and clearing its
            // listener stops the row from reacting.
            approveAll.setVisibility(View.INVISIBLE);
            approveAll.setOnClickListener(null);
        }
        else
        {
            // Every other case shows the bar with both triggers and places the list below it.
            parentActivity.findViewById(R.id.greybar_auth).setVisibility(View.VISIBLE);

            LinearLayout listView_Relative  = (LinearLayout)parentActivity.findViewById(R.id.listView_Relative);
            RelativeLayout.LayoutParams listViewParams = (RelativeLayout.LayoutParams) listView_Relative.getLayoutParams();

            listViewParams.addRule(RelativeLayout.BELOW, R.id.greybar_auth);

            listView_Relative.setLayoutParams(listViewParams);
        }

        AccountAuthorisationsActivity.authListFrag1.setFocusable(false);
        AccountAuthorisationsActivity.authListFrag1.setFocusableInTouchMode(false);
        // The loading panel is hidden only after the adapter is set and the layout branch has run.
        loadingPanel.setVisibility(View.GONE);
    }

    /*****************************************************************************************************************/
    /* Select All for Reject or Approve */
    /*****************************************************************************************************************/

    private View.OnClickListener rejectAllApprovals = new View.OnClickListener() {
        public void onClick(View v) {

            Log.w(TAG, "Clicked on reject all!");

            // CLICK EVENT ON APPROVAL OPTIONS
            if(v.getId() == R.id.chk_reject_all) chk_rejectAll.setChecked(chk_rejectAll.isChecked());
            else chk_rejectAll.setChecked(!chk_rejectAll.isChecked());
            chk_approveAll.setChecked(false);
            // A new list replaces the activity's static one and receives the adapter's item
            // objects in their original order, changed or not.
            parentActivity.transactions = new ArrayList<TypeOfAuthorisation>();
            authAdapter = (AuthorisationsAdapter) parentActivity.authListFrag1.getAdapter();

            BigDecimal amount = new BigDecimal(0);

            for(int i = 0 ; i < authAdapter.getCount() ; i++) {
                TypeOfAuthorisation auth = authAdapter.getItem(i);
                // When checked, each item the user may authorise, or every item on a
                // mandated-official account, is marked declined and not approved. A reject reason
                // is set only for non-debit-order items: "Rejected by account owner" for a
                // mandated official, otherwise "Rejected by authoriser". When unchecked, the same
                // items go back to neither approved nor declined.
                if (chk_rejectAll.isChecked()) {
                    Log.w(TAG, "REJECT_ALL IS CHECKED");
                    Log.w(TAG, "IS AUTH: " + auth.isCanAuthorise());
                    Log.w(TAG, "IS MO: " + fromAccount.isMandatedOfficial());
                    if (auth.isCanAuthorise() || fromAccount.isMandatedOfficial()) {
                        Log.w(TAG, "SETTING TO DECLINED!");
                        auth.setApproved(false);
                        auth.setDeclined(true);
                        if (fromAccount.isMandatedOfficial() && !auth.getIcon().equalsIgnoreCase("ic_debit_order")) {
                            auth.setRejectReason("Rejected by account owner");
                        } else {
                            if(!auth.getIcon().equalsIgnoreCase("ic_debit_order"))
                                auth.setRejectReason("Rejected by authoriser");
                        }
                    }
                } else {
                    if (auth.isCanAuthorise() || fromAccount.isMandatedOfficial()) {
                        auth.setApproved(false);
                        auth.setDeclined(false);
                    }
                }
                parentActivity.transactions.add(auth);
                Button submitBtn = parentActivity.findViewById(R.id.submit_btn);
                submitBtn.setText("Submit");
            }

            Locale localeSA = Locale.getDefault();

            if(AccountsActivity.loggedInUser.getIdd() == 27) {
                localeSA = new Locale("en", "ZA");
            }

            NumberFormat fmtSA = NumberFormat.getCurrencyInstance(localeSA);
            fmtSA.setMaximumFractionDigits(2);
            fmtSA.setMinimumFractionDigits(2);

            // Nothing in this loop adds to amount, so the label shows a formatted zero with commas
            // turned into dots.
            String amountStr = fmtSA.format(amount.doubleValue());
            amountStr = amountStr.replace(",", ".");

            Log.w(TAG, "amount: " + amountStr);
            totalApproved.setText(amountStr);
            // A fresh adapter over the rebuilt list makes the rows redraw with their new flags.
            authAdapter = new AuthorisationsAdapter(parentActivity, parentActivity.transactions, fromAccount.getAccountid());
            parentActivity.authListFrag1.setAdapter(authAdapter);
        }
    };

    private View.OnClickListener approveAllApprovals = new View.OnClickListener() {
        public void onClick(View v) {

            // CLICK EVENT ON APPROVAL OPTIONS
            if(v.getId() == R.id.chk_approve_all) chk_approveAll.setChecked(chk_approveAll.isChecked());
            else chk_approveAll.setChecked(!chk_approveAll.isChecked());
            chk_rejectAll.setChecked(false);
            authAdapter = (AuthorisationsAdapter) parentActivity.authListFrag1.getAdapter();
            parentActivity.transactions = new ArrayList<TypeOfAuthorisation>();

            BigDecimal amount = BigDecimal.valueOf(0);

            for(int i = 0 ; i < authAdapter.getCount() ; i++) {
                TypeOfAuthorisation auth = authAdapter.getItem(i);
                // When checked, each non-debit-order item that isCanAuthorise is approved and its
                // amount added. Example: authorisable items of 100.00 and 250.50 plus a debit
                // order of 80.00 give a total of 350.50. When unchecked, the same items are reset;
                // debit orders and items the user cannot authorise are never changed.
                if(chk_approveAll.isChecked()) {
                    if(!auth.getIcon().equalsIgnoreCase("ic_debit_order")) {
                        if(auth.isCanAuthorise()) {
                            auth.setApproved(true);
                            auth.setDeclined(false);
                            Log.e(TAG, "Amount: " + auth.getAmount());
                            Log.e(TAG, "Double Amount: " + auth.getAmount().doubleValue());
                            // The amount is converted through doubleValue, and BigDecimal.valueOf
                            // builds the value from the double's string form.
                            amount = amount.add(BigDecimal.valueOf(auth.getAmount().doubleValue()));
                        }
                    }
                } else {
                    if(auth.isCanAuthorise() && !auth.getIcon().equalsIgnoreCase("ic_debit_order")) {
                        auth.setApproved(false);
                        auth.setDeclined(false);
                    }
                }
                Button submitBtn = parentActivity.findViewById(R.id.submit_btn);
                submitBtn.setText("Submit");
                parentActivity.transactions.add(auth);
            }

            Locale localeSA = Locale.getDefault();

            if(AccountsActivity.loggedInUser.getIdd() == 27) {
                localeSA = new Locale("en", "ZA");
            }

            NumberFormat fmtSA = NumberFormat.getCurrencyInstance(localeSA);
            fmtSA.setMaximumFractionDigits(2);
            fmtSA.setMinimumFractionDigits(2);

            String amountStr = fmtSA.format(amount.doubleValue());
            Log.e(TAG, fmtSA.format(amount.doubleValue()));
            // Commas are replaced only when the locale's monetary decimal separator is a comma,
            // e.g. "350,50" becomes "350.50".
            if (DecimalFormatSymbols.getInstance(localeSA).getMonetaryDecimalSeparator() == ',') {
                amountStr = amountStr.replace(",", ".");
            }

            totalApproved.setText(amountStr);
            authAdapter = new AuthorisationsAdapter(parentActivity, parentActivity.transactions, fromAccount.getAccountid());
            parentActivity.authListFrag1.setAdapter(authAdapter);
            authAdapter.notifyDataSetChanged();
        }
    };

    /*****************************************************************************************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so parentActivity is set from the attaching context before any
        // view work uses it.
        this.parentActivity = (AccountAuthorisationsActivity) context;
        pageData = getArguments();
    }
}
