/*
 * Drives a list of pending authorisation requests: each row shows an item's icon, title,
 * description and amount, plus approve and reject check boxes whose clicks write the decision
 * straight back into the shared TypeOfAuthorisation objects. The constructor captures views from
 * the hosting activity (loading panel, total field) and picks theme colours; getView then inflates
 * a row, binds it through an AuthorisationHolder stored as the row's tag, and wires the check-box
 * listeners. Approving or rejecting recomputes getTotalApproved and writes it, currency-formatted,
 * into the activity's total field, and also resets the activity's "approve all"/"reject all" boxes
 * and submit button text. The item list and fromAccount are static, so the latest adapter's list
 * is the one every holder reads.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import za.co.talderex.priviro.enums.DisputeTypes;
import za.co.talderex.priviro.types.ProfileAccount;
import za.co.talderex.priviro.types.TypeOfAuthorisation;

/**
 * Debit-order rows get a spinner of dispute reasons and store the chosen dispute index as the
 * reject reason string; other rows use a free-text reject reason.
 */
public class AuthorisationsAdapter extends ArrayAdapter<TypeOfAuthorisation> {
    /**
     * Static and reassigned on every getView call, so the row-detail click in AuthorisationHolder
     * reads whatever account the most recent bind resolved.
     */
    static ProfileAccount fromAccount;
    /**
     * Static so the static AuthorisationHolder can look items up; constructing a new adapter
     * replaces the list seen by every existing holder.
     */
    private static List<TypeOfAuthorisation> data;
    private static final String PARAM_CONTENT_VIEW = "content_view";
    private RelativeLayout loadingPanel;
    private TextView loadingText;
    private Context context;
    private TextView totalAmountField;
    /**
     * Overwritten from zero by each getTotalApproved call, so it holds only the last computed sum.
     */
    private BigDecimal approvedAmount;
    private Long accountId;
    /**
     * Rebuilt whenever a debit-order row is inflated and shared by all rows; the spinner adapter
     * and the reject-reason lookup both index into it.
     */
    private List<DisputeTypes> disputeTypes;
    private int iconColor;
    private int textColor;
    private int alertColor;
    private SharedPreferences sharedPreferences;

    /**
     * The context must be an AccountAuthorisationsActivity, since it is cast to that type to find
     * the loading views; any other context throws ClassCastException here.
     */
    public AuthorisationsAdapter(Context context, List<TypeOfAuthorisation> itemsList, Long accountId) {
        super(context, 0, itemsList);
        this.context = context;
        AuthorisationsAdapter.data = itemsList;
        this.accountId = accountId;
        this.loadingPanel = ((AccountAuthorisationsActivity) context).findViewById(R.id.loadingPanelonAuthorisations);
        this.loadingText = ((AccountAuthorisationsActivity) context).findViewById(R.id.progressonauthorisations_message);
        this.loadingText.setText("Loading...");
        this.approvedAmount = new BigDecimal(0);
        this.totalAmountField = ((Activity) context).findViewById(R.id.totalAmount);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored theme other than "LIGHT", including a missing value (default "DARK"), selects
        // the dark colours; the alert colour is red either way.
        String theme = sharedPreferences.getString("theme", "DARK");
        if (theme.equals("LIGHT")) {
            this.textColor = ContextCompat.getColor(context, R.color.colorToolbarIconsLight);
            this.iconColor = ContextCompat.getColor(context, R.color.colorToolbarIconsLight);
            this.alertColor = ContextCompat.getColor(context, R.color.colorRed);
        } else {
            this.textColor = ContextCompat.getColor(context, R.color.colorToolbarIconsDark);
            this.iconColor = ContextCompat.getColor(context, R.color.colorToolbarIconsDark);
            this.alertColor = ContextCompat.getColor(context, R.color.colorRed);
        }
    }

    /**
     * Delegates unchanged to ArrayAdapter, which counts the list passed to the constructor.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * A fresh row is inflated on every call and convertView is never reused, so each bind rebuilds
     * the holder, icons and listeners from the item's current flags.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View listItem;
        final TypeOfAuthorisation currentItem = data.get(position);
        // The icon string doubles as the item type: "ic_debit_order" (case-insensitive) picks the
        // debit-order layout, every other value the generic layout.
        if (currentItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
            listItem = LayoutInflater.from(context).inflate(R.layout.layout_authorise_debitorder, parent, false);
            disputeTypes = new ArrayList<DisputeTypes>();
            DisputeTypes[] disputes = DisputeTypes.values();
            for (DisputeTypes d : disputes) {
                // Only dispute types whose getIndex() is below 40 are offered, in the enum's
                // declaration order.
                if (d.getIndex() < 40) {
                    disputeTypes.add(d);
                }
            }
        } else {
            Log.w("ADAPTER", "NOT Debit order");
            listItem = LayoutInflater.from(context).inflate(R.layout.layout_authorise_item, parent, false);
        }

        // The holder is stored as the row's tag so the click listeners below can retrieve it from
        // listItem instead of capturing viewHolder.
        final AuthorisationHolder viewHolder = new AuthorisationHolder(listItem, position, context);
        listItem.setTag(viewHolder);

        // Each icon is loaded and tinted with the theme icon colour on every bind, before the
        // branch below picks one.
        Drawable tempPayIcon = ContextCompat.getDrawable(context, R.drawable.ic_transactions_pay);
        Drawable tempTransferOutIcon = ContextCompat.getDrawable(context, R.drawable.ic_transactions_transferout);
        Drawable tempAuthorisedOutIcon = ContextCompat.getDrawable(context, R.drawable.ic_transactions_debitorder);
        Drawable tempAirtimeIcon = ContextCompat.getDrawable(context, R.drawable.ic_telephone);
        Drawable tempDataIcon = ContextCompat.getDrawable(context, R.drawable.ic_data_white);
        Drawable tempElectricityIcon = ContextCompat.getDrawable(context, R.drawable.ic_electricity_white);
        Drawable tempSMSIcon = ContextCompat.getDrawable(context, R.drawable.ic_sms_white);
        Drawable tempSendMoneyIcon = ContextCompat.getDrawable(context, R.drawable.ic_send_money);
        Drawable tempQRPayIcon = ContextCompat.getDrawable(context, R.drawable.ic_qrpay_out);
        Drawable tempUnknownIcon = ContextCompat.getDrawable(context, R.drawable.menu_transactions_unknown);
        Drawable tempSpinnerArrow = ContextCompat.getDrawable(context, R.drawable.ic_dropdown_arrow_white);

        DrawableCompat.wrap(tempPayIcon).setTint(iconColor);
        DrawableCompat.wrap(tempTransferOutIcon).setTint(iconColor);
        DrawableCompat.wrap(tempAuthorisedOutIcon).setTint(iconColor);
        DrawableCompat.wrap(tempAirtimeIcon).setTint(iconColor);
        DrawableCompat.wrap(tempDataIcon).setTint(iconColor);
        DrawableCompat.wrap(tempElectricityIcon).setTint(iconColor);
        DrawableCompat.wrap(tempSMSIcon).setTint(iconColor);
        DrawableCompat.wrap(tempSendMoneyIcon).setTint(iconColor);
        DrawableCompat.wrap(tempQRPayIcon).setTint(iconColor);
        DrawableCompat.wrap(tempUnknownIcon).setTint(iconColor);
        DrawableCompat.wrap(tempSpinnerArrow).setTint(iconColor);

        // Set up front so the debit-order branch, which does not set the title itself, still shows
        // the recipient name.
        viewHolder.title.setText(currentItem.getToName());

        if (currentItem.getIcon().equalsIgnoreCase("ic_transfer")) {
            viewHolder.itemImage.setImageDrawable(tempTransferOutIcon);
            viewHolder.title.setText(currentItem.getToName());
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_pay")) {
            viewHolder.itemImage.setImageDrawable(tempPayIcon);
            viewHolder.title.setText(currentItem.getToName());
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_airtime")) {
            viewHolder.itemImage.setImageDrawable(tempAirtimeIcon);
            viewHolder.title.setText(currentItem.getToName());
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_data")) {
            viewHolder.itemImage.setImageDrawable(tempDataIcon);
            viewHolder.title.setText(currentItem.getToName());
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_sms")) {
            viewHolder.itemImage.setImageDrawable(tempSMSIcon);
            viewHolder.title.setText(currentItem.getToName());
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_electricity")) {
            viewHolder.itemImage.setImageDrawable(tempElectricityIcon);
            viewHolder.title.setText(currentItem.getToName());
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
            // The spinner lists the filtered disputeTypes; position 0 is the starting selection
            // and is never written as a reason by the selection listeners.
            DebitOrderDisputeTypeAdapter adp = new DebitOrderDisputeTypeAdapter(context, R.layout.layout_custom_spinner, disputeTypes);
            viewHolder.rejectReasonSpinner.setAdapter(adp);
            viewHolder.rejectReasonSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_background);
            viewHolder.rejectReasonSpinner.setSelection(0);
            viewHolder.itemImage.setImageDrawable(tempAuthorisedOutIcon);
            viewHolder.spinnerArrow.setImageDrawable(tempSpinnerArrow);
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_sendmoney")) {
            viewHolder.itemImage.setImageDrawable(tempSendMoneyIcon);
            viewHolder.title.setText(currentItem.getToName());
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_qrpay")) {
            viewHolder.itemImage.setImageDrawable(tempQRPayIcon);
            viewHolder.title.setText(currentItem.getToName());
        } else {
            viewHolder.itemImage.setImageDrawable(tempUnknownIcon);
            viewHolder.title.setText(currentItem.getToName());
        }

        // The pending id text is not only display: the holder's detail click parses it back to
        // find the matching item in data.
        viewHolder.itemId.setText(String.valueOf(currentItem.getPendingId()));
        if (currentItem.isScheduled()) {
            viewHolder.scheduledItem.setVisibility(View.VISIBLE);
        } else {
            viewHolder.scheduledItem.setVisibility(View.GONE);
        }

        // Declined or rejected wins over approved here, so an item with both flags shows as
        // rejected.
        if (currentItem.isDeclined() || currentItem.isRejected()) {
            viewHolder.reject.setChecked(true);
            viewHolder.approve.setChecked(false);
            Log.w("ADAPTER", "item declined? " + currentItem.isDeclined());
            Log.w("ADAPTER", "item rejected? " + currentItem.isRejected());
            Log.w("ADAPTER", "holder checked? " + viewHolder.reject.isChecked());
            // For a free-text reason, the saved text is restored and further edits write straight
            // into the item and reset the submit button text.
            if (!currentItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
                viewHolder.rejectReason.setVisibility(View.VISIBLE);
                viewHolder.rejectReason.setText(currentItem.getRejectReason());
                viewHolder.rejectReason.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        currentItem.setRejectReason(charSequence.toString());
                        Button btn = ((Activity) context).findViewById(R.id.submit_btn);
                        btn.setText("Submit");
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            } else {
                viewHolder.rejectReasonLayout.setVisibility(View.VISIBLE);
                // The saved reason is a dispute index, not a spinner position, so the loop maps it
                // back; e.g. with disputeTypes indices [0, 3, 7] and reason "7", selection becomes
                // position 2. A reason not in the list leaves the spinner at position 0.
                if (!currentItem.getRejectReason().isEmpty() && currentItem.getRejectReason().length() > 0) {
                    int reasonIndex = Integer.parseInt(currentItem.getRejectReason());
                    for (int loopIndex = 0; loopIndex < disputeTypes.size(); loopIndex++) {
                        if (disputeTypes.get(loopIndex).getIndex() == reasonIndex) {
                            viewHolder.rejectReasonSpinner.setSelection(loopIndex);
                            break;
                        }
                    }
                }
            }
        } else if (currentItem.isApproved()) {
            viewHolder.reject.setChecked(false);
            viewHolder.approve.setChecked(true);
            if (currentItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
                viewHolder.rejectReasonLayout.setVisibility(View.GONE);
                viewHolder.rejectReasonSpinner.setSelection(0);
            } else {
                viewHolder.rejectReason.setVisibility(View.GONE);
            }
        }


        // New recipients get only the title in the alert colour; rows flagged as alerts that are
        // not new recipients keep the layout's own colours.
        if (currentItem.isNewRecipient()) {
            viewHolder.title.setTextColor(alertColor);
        } else if (!currentItem.isAlerts()) {
            viewHolder.title.setTextColor(textColor);
            viewHolder.description.setTextColor(textColor);
            viewHolder.amount.setTextColor(textColor);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.date_transaction_format), Locale.getDefault());
        String tempDate = sdf.format(currentItem.getCreateDate());

        // Send-money rows replace the date entirely with "phone, user name, reference";
        // debit-order rows keep the date and append ", user name, reference".
        if (currentItem.getIcon().equalsIgnoreCase("ic_sendmoney")) {
            tempDate = String.format("%s, %s, %s", currentItem.getPhoneNumberTo(), currentItem.getUserName(), currentItem.getReference());
        } else if (currentItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
            tempDate = String.format("%s, %s, %s", tempDate, currentItem.getUserName(), currentItem.getReference());
        }

        viewHolder.description.setText(tempDate);

        Locale locale = Locale.getDefault();

        // The formatting locale switches to en-ZA when the logged-in user's getIdd() returns 27;
        // otherwise the device default locale is used.
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            locale = new Locale("en", "ZA");
        }

        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        // With UNNECESSARY rounding and exactly two fraction digits, an amount carrying more than
        // two decimal places makes format throw ArithmeticException; e.g. 12.5 formats as 12.50,
        // but 12.505 throws.
        numberFormat.setRoundingMode(RoundingMode.UNNECESSARY);

        String text = numberFormat.format(currentItem.getAmount());
        // A comma decimal separator becomes a dot.
        text = dotDecimal(text, DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());

        viewHolder.amount.setText(text);
        Log.w("ADAPTER", "CAN AUTH CAN AUTH CAN AUTH CAN AUTH CAN AUTH CAN AUTH " + currentItem.isCanAuthorise());
        // Starts as a non-authoriser placeholder so the checks below still work when no profile
        // account matches accountId.
        fromAccount = new ProfileAccount();
        fromAccount.setAuthoriser(false);

        // Scans the application's customer profile for the account this screen was opened with and
        // converts the first match to the local ProfileAccount type.
        for (za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount account : ((BZApplication) context.getApplicationContext()).getCustomerProfile().getProfileAccounts()) {
            if (account.getAccountid().equals(accountId)) {
                fromAccount = new ProfileAccount(account, new byte[0], AccountsActivity.loggedInUser.getUserID());
                break;
            }
        }

        Log.w("ADAPTER", "Item can authorise...");
        // Three outcomes: an authorisable non-debit-order item shows both boxes; a mandated
        // official sees only reject, either for an item they cannot authorise or for any debit
        // order; everyone else sees neither. INVISIBLE keeps the boxes' space so rows line up.
        if (currentItem.isCanAuthorise() && !currentItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
            viewHolder.approve.setVisibility(View.VISIBLE);
            viewHolder.reject.setVisibility(View.VISIBLE);
            if (currentItem.isApproved()) {
                viewHolder.approve.setChecked(true);
                viewHolder.reject.setChecked(false);
            } else if (currentItem.isRejected() || currentItem.isDeclined()) {
                viewHolder.approve.setChecked(false);
                viewHolder.reject.setChecked(true);
            }
        } else if ((!currentItem.isCanAuthorise() && fromAccount.isMandatedOfficial()) || (fromAccount.isMandatedOfficial() && currentItem.getIcon().equalsIgnoreCase("ic_debit_order"))) {
            viewHolder.approve.setVisibility(View.INVISIBLE);
            viewHolder.reject.setVisibility(View.VISIBLE);
        } else {
            viewHolder.approve.setVisibility(View.INVISIBLE);
            viewHolder.reject.setVisibility(View.INVISIBLE);
        }

        // Approving clears any reject state on the item and row, unchecks "reject all" and wipes
        // the reason; unapproving only clears the flag and unchecks "approve all". Either way the
        // total is recomputed from all items.
        viewHolder.approve.setOnClickListener(view -> {
            AuthorisationHolder holder = (AuthorisationHolder) listItem.getTag();
            Button btn = ((Activity) context).findViewById(R.id.submit_btn);
            btn.setText("Submit");
            CheckBox cb = (CheckBox) view;
            if (!cb.isChecked()) {
                currentItem.setApproved(false);
                CheckBox cbAll = ((Activity) context).findViewById(R.id.chk_approve_all);
                cbAll.setChecked(false);
            } else {
                currentItem.setApproved(true);
                currentItem.setDeclined(false);
                currentItem.setRejected(false);
                holder.reject.setChecked(false);
                CheckBox cbAll = ((Activity) context).findViewById(R.id.chk_reject_all);
                cbAll.setChecked(false);
                currentItem.setRejectReason("");
                holder.rejectReason.setVisibility(View.GONE);
                Log.e("ADAPTER", "Layout height: " + listItem.getLayoutParams().height);
            }
            Locale locale1 = Locale.getDefault();

            if (AccountsActivity.loggedInUser.getIdd() == 27) {
                locale1 = new Locale("en", "ZA");
            }

            NumberFormat formatter = NumberFormat.getCurrencyInstance(locale1);
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
            // FLOOR truncates toward negative infinity, e.g. a total of 10.129 shows as 10.12; the
            // BigDecimal is first converted to double.
            formatter.setRoundingMode(RoundingMode.FLOOR);
            double value = getTotalApproved().doubleValue();
            String result = formatter.format(value);
            result = dotDecimal(result, DecimalFormatSymbols.getInstance(locale1).getMonetaryDecimalSeparator());
            totalAmountField.setText(result);
        });

        // Unchecking clears both rejection flags and the reason and hides the matching reason
        // input; checking sets both flags, clears approval, unchecks the row's approve box and
        // "approve all", and refreshes the total since this item may have counted towards it.
        viewHolder.reject.setOnClickListener(view -> {
            Button btn = ((Activity) context).findViewById(R.id.submit_btn);
            btn.setText("Submit");
            AuthorisationHolder holder = (AuthorisationHolder) listItem.getTag();
            CheckBox cb = (CheckBox) view;
            if (!cb.isChecked()) {
                currentItem.setDeclined(false);
                currentItem.setRejected(false);
                CheckBox cbAll = ((Activity) context).findViewById(R.id.chk_reject_all);
                cbAll.setChecked(false);
                if (currentItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
                    holder.rejectReasonLayout.setVisibility(View.GONE);
                    holder.rejectReasonSpinner.setSelection(0);
                } else {
                    holder.rejectReason.setVisibility(View.GONE);
                    holder.rejectReason.setText("");
                }
                currentItem.setRejectReason("");
            } else {
                currentItem.setDeclined(true);
                currentItem.setRejected(true);
                currentItem.setApproved(false);
                holder.approve.setChecked(false);
                // Called after setApproved(false) so the recomputed total already excludes this
                // item.
                showTotalApproved();
                CheckBox cbAll = ((Activity) context).findViewById(R.id.chk_approve_all);
                cbAll.setChecked(false);
                if (currentItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
                    holder.rejectReasonLayout.setVisibility(View.VISIBLE);
                    holder.rejectReasonSpinner.requestFocus();
                    // Seeds the reason with "0" so a rejected debit order always has a numeric
                    // reason before the user picks one.
                    currentItem.setRejectReason(String.valueOf(0));
                    // Replaces the selection listener the holder installed for this spinner; like
                    // that one, it ignores position 0 and stores the selected dispute's index, not
                    // its position.
                    holder.rejectReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            Log.w("ADAPTER", "Inside onItemSelected!");
                            if (i > 0) {
                                Button btn = ((Activity) context).findViewById(R.id.submit_btn);
                                btn.setText("Submit");
                                DisputeTypes item = (DisputeTypes) adapterView.getSelectedItem();
                                Log.w("ADAPTER", "Position: " + i);
                                Log.w("ADAPTER", "Reject R: " + item.getRule());
                                Log.w("ADAPTER", "Reject I: " + item.getIndex());
                                currentItem.setRejectReason(String.valueOf(item.getIndex()));
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                } else {
                    // Each check adds another watcher to the reason field; every watcher copies
                    // the text into the item and resets the submit button text.
                    holder.rejectReason.setVisibility(View.VISIBLE);
                    holder.rejectReason.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            currentItem.setRejectReason(charSequence.toString());
                            Button btn = ((Activity) context).findViewById(R.id.submit_btn);
                            btn.setText("Submit");
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
            }
        });
        return listItem;
    }


    /**
     * Counts items the user may authorise, regardless of whether they are already approved or
     * rejected.
     */
    public int getCanAuthCount() {
        int count = 0;
        for (TypeOfAuthorisation item : data) {
            if (item.isCanAuthorise())
                count++;
        }
        return count;
    }

    /**
     * Sums only items that are both authorisable and approved; e.g. 100.00 approved and
     * authorisable plus 50.00 approved but not authorisable gives 100.00. An empty list yields
     * zero.
     */
    public BigDecimal getTotalApproved() {
        approvedAmount = new BigDecimal(0);
        for (TypeOfAuthorisation item : data) {
            if (item.isCanAuthorise() && item.isApproved()) {
                approvedAmount = approvedAmount.add(item.getAmount());
            }
        }
        return approvedAmount;
    }

    /**
     * Only the last comma is swapped and only when the locale's separator is a comma, e.g. "12,50"
     * becomes "12.50"; with a dot separator the text is returned unchanged.
     */
    private static String dotDecimal(String text, char separator) {
        int at = separator == ',' ? text.lastIndexOf(',') : -1;
        return at < 0 ? text : text.substring(0, at) + "." + text.substring(at + 1);
    }

    /**
     * Same locale choice and FLOOR currency formatting as the approve click, used when a rejection
     * changes the total.
     */
    private void showTotalApproved() {
        Locale totalLocale = Locale.getDefault();
        if (AccountsActivity.loggedInUser.getIdd() == 27) {
            totalLocale = new Locale("en", "ZA");
        }
        NumberFormat formatter = NumberFormat.getCurrencyInstance(totalLocale);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.FLOOR);
        String result = formatter.format(getTotalApproved().doubleValue());
        totalAmountField.setText(dotDecimal(result, DecimalFormatSymbols.getInstance(totalLocale).getMonetaryDecimalSeparator()));
    }

    /**
     * Looks up each row's views once; ids present in only one of the two row layouts come back
     * null from findViewById, which is why the spinner is null-checked below.
     */
    private static class AuthorisationHolder {
        LinearLayout itemDetail;
        ImageView itemImage, scheduledItem;
        CheckBox approve;
        CheckBox stop;
        CheckBox reject;
        TextView title, amount, description;
        TextView itemId, itemDate;
        EditText rejectReason;
        Spinner rejectReasonSpinner;
        ConstraintLayout rejectReasonLayout;
        ImageView spinnerArrow;
        View touchPoint1;

        /**
         * pos is captured for the spinner listener, so that listener always updates data.get(pos)
         * for the row it was built with.
         */
        AuthorisationHolder(View listItem, int pos, Context context) {
            itemImage = listItem.findViewById(R.id.itemImage);
            scheduledItem = listItem.findViewById(R.id.scheduled_transaction);
            title = listItem.findViewById(R.id.titleText);
            itemDate = listItem.findViewById(R.id.itemDate);
            description = listItem.findViewById(R.id.itemDescription);
            itemId = listItem.findViewById(R.id.itemId);
            amount = listItem.findViewById(R.id.amount);
            approve = listItem.findViewById(R.id.chk_approve);
            stop = listItem.findViewById(R.id.chk_stop);
            reject = listItem.findViewById(R.id.chk_reject);
            rejectReasonSpinner = listItem.findViewById(R.id.rejectReasonSpinner);
            rejectReason = listItem.findViewById(R.id.rejectReason);
            rejectReasonLayout = listItem.findViewById(R.id.reject_reason_layout);
            spinnerArrow = listItem.findViewById(R.id.rejectReasonArrow);
            itemDetail = listItem.findViewById(R.id.itemDetail);

            // Finds the clicked item by matching its pending id against the itemId text set in
            // getView, then, for items that are not debit orders, opens a details bottom sheet
            // built from fromAccount and the item.
            itemDetail.setOnClickListener(view -> {
                TypeOfAuthorisation selectedItem = null;
                for (TypeOfAuthorisation item : data) {
                    if (item.getPendingId().equals(Long.parseLong(itemId.getText().toString()))) {
                        selectedItem = item;
                        break;
                    }
                }

                Log.d("TAG", "ItemDetail touched!");
                Log.w("TAG", "Item " + itemId.getText() + " clicked!");
                Log.w("TAG", "Item detail: " + description.getText().toString());
                if (!selectedItem.getIcon().equalsIgnoreCase("ic_debit_order")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(PARAM_CONTENT_VIEW, R.layout.layout_authorised_transaction);
                    bundle.putLong("customerId", fromAccount.getCustomerid());
                    bundle.putLong("accountId", fromAccount.getAccountid());
                    bundle.putLong("userId", fromAccount.getUserId());
                    bundle.putString("customerImage", fromAccount.getImage().getImageId());
                    bundle.putString("customerName", fromAccount.getCustomerName());
                    bundle.putString("accountName", fromAccount.getName());
                    bundle.putDouble("accountBalance", fromAccount.getAvailablebalance().doubleValue());
                    Log.w("TAG", "Customer Image: " + fromAccount.getImage().getImageId());
                    bundle.putLong("pendingId", selectedItem.getPendingId());
                    bundle.putString("itemIcon", selectedItem.getIcon());
                    bundle.putBoolean("isNewRecipient", selectedItem.isNewRecipient());
                    bundle.putBoolean("isScheduled", selectedItem.isScheduled());
                    bundle.putString("authorisers", selectedItem.getAuthorisers());
                    bundle.putDouble("amount", selectedItem.getAmount().doubleValue());
                    bundle.putString("reference", selectedItem.getReference());

                    final AuthchainTaskDetailsFragment bottomSheet = AuthchainTaskDetailsFragment.create(bundle);

                    // The result listener and the sheet share the key "show_authorisations", and
                    // the listener is tied to the activity's lifecycle.
                    final FragmentManager fragmentManager = AccountAuthorisationsActivity.thisActivity.getSupportFragmentManager();
                    fragmentManager.setFragmentResultListener("show_authorisations", AccountAuthorisationsActivity.thisActivity,
                            (s, bundle1) -> {
                                Log.w("TAG", "Moet nou hieso gebeer...");
                            });

                    bottomSheet.show(fragmentManager, "show_authorisations");
                }
            });

            // Ignores position 0; any other pick stores the chosen dispute's index as the reason
            // and ticks the reject box, which setChecked does without firing its click listener.
            // Any exception in the update is printed and swallowed.
            if (rejectReasonSpinner != null) {
                rejectReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            Log.e("HOLDER", "Item selected! " + pos);
                            if (i > 0) {
                                TypeOfAuthorisation itemToUpdate = data.get(pos);
                                Button btn = ((Activity) context).findViewById(R.id.submit_btn);
                                btn.setText("Submit");
                                DisputeTypes item = (DisputeTypes) adapterView.getSelectedItem();
                                itemToUpdate.setRejectReason(String.valueOf(item.getIndex()));
                                reject.setChecked(true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }

    }

}
