/*
 * Fills a spinner with card delivery methods, each labelled with its fee taken from a list of
 * FeeInformation. Position 0 always shows "Please select", whatever data[0] holds. For other
 * positions, the fee list is scanned by name for the pickup, metro and rural fees, which are
 * formatted as currency with no decimals. The pickup method shows one price, and any other method
 * shows "Courier to me" with either one price or a metro-to-rural range. getView and
 * getDropDownView build the same text and differ only in padding.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import za.co.torbeto.phoenix.common.global.card.enums.CardDeliveryMethod;
import za.co.torbeto.phoenix.common.global.fee.dto.FeeInformation;

public class CardDeliveryAdapter extends ArrayAdapter<CardDeliveryMethod> {
    private Context context;
    /**
     * The same array goes to the superclass, so the row count is its length and each position
     * indexes it directly.
     */
    private CardDeliveryMethod[] data;
    private int resource;
    /**
     * The fee list is scanned afresh on every getView and getDropDownView call.
     */
    private List<FeeInformation>  feeInformationList;


    public CardDeliveryAdapter(Context context, int resource, CardDeliveryMethod[] objects, List<FeeInformation> feeInformationList) {
        super(context, resource, objects);
        this.context = context;
        data = objects;
        this.resource = resource;
        this.feeInformationList = feeInformationList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryTypeHolder holder = null;

        if (convertView == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent,false);
            holder = new DeliveryTypeHolder(convertView);
        } else {
            holder = (DeliveryTypeHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        // Position 0 is a placeholder row, so the method stored at data[0] is never labelled.
        if (position == 0) {
            holder.deliveryTypeName.setText("Please select");
        } else {


            // A fee with no matching entry stays zero; for example a metro fee of 100 and no rural
            // entry gives a range from 100 to 0.
            BigDecimal cardPickupFee = BigDecimal.ZERO;
            BigDecimal cardMetroFee = BigDecimal.ZERO;
            BigDecimal cardRuralFee = BigDecimal.ZERO;
            // The ZA country gives South African rand; with no fraction digits, amounts are
            // rounded half-even, so 12.50 shows as 12 and 13.50 as 14.
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(new Locale("ENG", "ZA"));
            defaultFormat.setMaximumFractionDigits(0);
            defaultFormat.setMinimumFractionDigits(0);
            defaultFormat.setMinimumIntegerDigits(1);
            // Later matching entries overwrite earlier ones, and entries with a null value are
            // skipped. A name matching more than one phrase counts only for the first phrase
            // tested.
            for (FeeInformation feeInformation : feeInformationList) {
             if (feeInformation.getFeeName().toLowerCase(Locale.ROOT).contains("card retailer pickup") && feeInformation.getValue() != null) {
                    cardPickupFee = feeInformation.getValue();
                } else if (feeInformation.getFeeName().toLowerCase().contains("card metro") && feeInformation.getValue() != null) {
                    cardMetroFee = feeInformation.getValue();
                } else if (feeInformation.getFeeName().toLowerCase().contains("card rural") && feeInformation.getValue() != null) {
                    cardRuralFee = feeInformation.getValue();
                }
            }
            // Matched on the method's display text, so any method whose text differs is shown as
            // courier.
            if (data[position].getText().equals("Pickup at retailer")) {
                holder.deliveryTypeName.setText(String.format("%s (%s)", CardDeliveryMethod.PICKUP.getText(), defaultFormat.format(cardPickupFee)));
            } else {
                // compareTo ignores scale, so 100 and 100.00 count as equal and show a single
                // price rather than a range.
                if (cardMetroFee.compareTo(cardRuralFee) == 0) {
                    holder.deliveryTypeName.setText(String.format("%s (%s)", "Courier to me", defaultFormat.format(cardMetroFee)));
                } else {
                    holder.deliveryTypeName.setText(String.format("%s (%s - %s)", "Courier to me", defaultFormat.format(cardMetroFee), defaultFormat.format(cardRuralFee)));
                }

            }
        }

        holder.deliveryTypeName.setPadding(10, 0, 0, 0);
        return convertView;
    }

    /**
     * Builds the same label as getView for each dropdown row.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DeliveryTypeHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent,false);
            holder = new DeliveryTypeHolder(convertView);

        } else {
            holder = (DeliveryTypeHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        if (position == 0) {
            holder.deliveryTypeName.setText("Please select");
        } else {
            BigDecimal cardPickupFee = BigDecimal.ZERO;
            BigDecimal cardMetroFee = BigDecimal.ZERO;
            BigDecimal cardRuralFee = BigDecimal.ZERO;
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(new Locale("ENG", "ZA"));
            defaultFormat.setMaximumFractionDigits(0);
            defaultFormat.setMinimumFractionDigits(0);
            defaultFormat.setMinimumIntegerDigits(1);
            for (FeeInformation feeInformation : feeInformationList) {
                if (feeInformation.getFeeName().toLowerCase(Locale.ROOT).contains("card retailer pickup") && feeInformation.getValue() != null) {
                    cardPickupFee = feeInformation.getValue();
                } else if (feeInformation.getFeeName().toLowerCase().contains("card metro") && feeInformation.getValue() != null) {
                    cardMetroFee = feeInformation.getValue();
                } else if (feeInformation.getFeeName().toLowerCase().contains("card rural") && feeInformation.getValue() != null) {
                    cardRuralFee = feeInformation.getValue();
                }
            }
            if (data[position].getText().equals("Pickup at retailer")) {
                holder.deliveryTypeName.setText(String.format("%s (%s)", CardDeliveryMethod.PICKUP.getText(), defaultFormat.format(cardPickupFee)));
            } else {
                if (cardMetroFee.compareTo(cardRuralFee) == 0) {
                    holder.deliveryTypeName.setText(String.format("%s (%s)", "Courier to me", defaultFormat.format(cardMetroFee)));
                } else {
                    holder.deliveryTypeName.setText(String.format("%s (%s - %s)", "Courier to me", defaultFormat.format(cardMetroFee), defaultFormat.format(cardRuralFee)));
                }

            }
        }
        // Dropdown rows get 15 pixels of vertical padding, unlike the closed spinner view.
        holder.deliveryTypeName.setPadding(10, 15, 0, 15);


        return convertView;
    }

    /**
     * Holds the row's android.R.id.text1 view, which the layout passed as resource must contain.
     */
    private class DeliveryTypeHolder {
        TextView deliveryTypeName;

        DeliveryTypeHolder(View view) {
            deliveryTypeName = view.findViewById(android.R.id.text1);
        }
    }


}
