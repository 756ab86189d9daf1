/*
 * Fills list rows from TransactionHistory items: three text lines, a formatted amount, fee text,
 * an attachment clip and an icon for the transaction type. The constructor reads the "theme"
 * preference once and fixes one icon tint for every row. getView reuses recycled row views through
 * a TransactionHolder kept in each view's tag, so the row's children are looked up only when the
 * row is first inflated. Drop-down rows are drawn by the same getView path.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.torbeto.phoenix.common.external.pojo.tran_history.TransactionHistory;
import za.co.torbeto.phoenix.common.global.transaction.enums.TransactionType;

public class TransactionListAdapter extends ArrayAdapter<TransactionHistory> {

    private List<TransactionHistory> transactionList;
    private int resource;
    private Activity context;
    /**
     * Reassigned on every getView call; it only matters for the row being bound in that call.
     */
    private TransactionHolder holder;
    private SharedPreferences sharedPreferences;
    /**
     * Chosen once in the constructor: "LIGHT" gives the light toolbar colour, and any other stored
     * value or a missing key (default "DARK") gives the dark one.
     */
    private int imageTint;

    public TransactionListAdapter(@NonNull Context context, int resource, List<TransactionHistory> transactionList) {
        super(context, resource, transactionList);
        // The cast needs an Activity, because getView uses its layout inflater; any other Context
        // throws ClassCastException here.
        this.context = (Activity) context;
        this.transactionList = transactionList;
        this.resource = resource;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = sharedPreferences.getString("theme","DARK");
        if (theme.equals("LIGHT")){
            imageTint = ContextCompat.getColor(context, R.color.colorToolbarIconsLight);
        } else {
            imageTint = ContextCompat.getColor(context, R.color.colorToolbarIconsDark);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View view = convertView;
        // A null convertView means no recycled row, so a row is inflated without attaching it to
        // parent (the list adds it) and its holder is stored as the tag; otherwise the tag set
        // here earlier supplies the holder.
        if (convertView == null){
            view = inflater.inflate(resource,parent,false);
            holder = new TransactionHolder(view);
            view.setTag(holder);
        } else {
            holder = (TransactionHolder) convertView.getTag();
        }
        TransactionHistory transaction = transactionList.get(position);

        holder.transactionTitle.setText(transaction.getLineOne());
        holder.transactionSubTitle.setText(transaction.getLineTwo());
        holder.transactionSubSubTitle.setText(transaction.getLineThree());

        Locale locale = Locale.getDefault();
        // When the logged-in user's getIdd() returns 27, the amount uses the en-ZA locale instead
        // of the device default.
        if (AccountsActivity.loggedInUser.getIdd() == 27){
            locale = new Locale("en","ZA");
        }
        // A number instance, not a currency one, so no symbol is added; fixing both fraction
        // limits at 2 turns 1234.5 into 1,234.50 in a locale that groups with commas.
        NumberFormat currencyFormat = NumberFormat.getNumberInstance(locale);
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);

        String transactionTotal = currencyFormat.format(transaction.getAmount());
        // Only the locale's decimal separator becomes a dot; grouping separators are kept.
        char decimalSeparator = DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
        int decimalIndex = transactionTotal.lastIndexOf(decimalSeparator);
        // With two fraction digits required, the formatted text has a separator to find; for
        // example, with a ',' decimal separator and space grouping, "1 234,50" becomes "1 234.50".
        if (decimalIndex >= 0){
            transactionTotal = transactionTotal.substring(0, decimalIndex) + "." + transactionTotal.substring(decimalIndex + 1);
        }
        holder.transactionAmount.setText(transactionTotal);

        holder.transactionFees.setText(transaction.getFeeAndAuth());

        Drawable img = ContextCompat.getDrawable(context, R.drawable.ic_clip);
        DrawableCompat.wrap(img);
        DrawableCompat.setTint(img, imageTint);
        holder.transactionAttachments.setImageDrawable(img);
        // Reset first because a recycled row may still show the clip from an earlier transaction;
        // INVISIBLE keeps the icon's space, so the row layout doesn't shift.
        holder.transactionAttachments.setVisibility(View.INVISIBLE);
        if (transaction.getNumberOfAttachments() > 0){
            holder.transactionAttachments.setVisibility(View.VISIBLE);
        }

        Log.e("ICONLOOKUP", "Transaction type: " + transaction.getType());

        // The type string must match a TransactionType constant name exactly, or valueOf throws
        // IllegalArgumentException; the enum's device icon name is resolved to a drawable id in
        // this package, and getIdentifier returns 0 when no such drawable exists.
        int id = context.getResources().getIdentifier(TransactionType.valueOf(transaction.getType()).getDeviceIcon(), "drawable", context.getPackageName());
        Drawable originalDrawable = ContextCompat.getDrawable(context, id);
        DrawableCompat.wrap(originalDrawable);
        DrawableCompat.setTint(originalDrawable, imageTint);
        holder.transactionImage.setImageDrawable(originalDrawable);
        if (transaction.getType().equals(TransactionType.ACCOUNT_OPENING_FEE.name())){
            // We want to scale this down slightly
            Log.e("RESCALE", "Transaction type: " + transaction.getType());
            holder.transactionImage.setScaleX(0.7f);
            holder.transactionImage.setScaleY(0.7f);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * Holds the seven child views of one row, found by id in the row layout given as resource, so
     * findViewById runs once for each inflated row.
     */
    private static class TransactionHolder {
        private ImageView transactionImage;
        private TextView transactionTitle;
        private TextView transactionSubTitle;
        private TextView transactionSubSubTitle;
        private TextView transactionAmount;
        private TextView transactionFees;
        private ImageView transactionAttachments;

        public TransactionHolder(View view){
            transactionImage = (ImageView) view.findViewById(R.id.transaction_image);
            transactionTitle = (TextView) view.findViewById(R.id.transaction_title);
            transactionSubTitle = (TextView) view.findViewById(R.id.transaction_subtitle);
            transactionSubSubTitle = (TextView) view.findViewById(R.id.transaction_reference);
            transactionAmount = (TextView) view.findViewById(R.id.transaction_amount);
            transactionFees = (TextView) view.findViewById(R.id.transaction_fees);
            transactionAttachments = (ImageView) view.findViewById(R.id.attachments);
        }
    }
}
