/*
 * Supplies SICCode industry descriptions to a spinner-style widget, rendering both the closed
 * selection and the drop-down list from the constructor's row layout. Rows are recycled through an
 * IndustryHolder stored in the view tag. Items come from the list given at construction rather
 * than from the base adapter's storage.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.business.dto.SICCode;

public class SICIndustryAdapter extends ArrayAdapter<SICCode> {
        @Override
        public int getCount() {
                return industries.size();
        }

        private class IndustryHolder {
                TextView industry;
                View separator;

                IndustryHolder(View v) {
                        industry = v.findViewById(android.R.id.text1);
                }
        }

        private final Activity context;
        private final List<SICCode> industries;
        /**
         * Holder of the row most recently bound by either getView or getDropDownView, so it is
         * meaningful only during one call.
         */
        private IndustryHolder holder;
        private int resource;

        public SICIndustryAdapter(Context context, int rowLayoutResourceId, List<SICCode> data) {
                super(context, rowLayoutResourceId, data);
                // Throws ClassCastException unless the context is an Activity, whose layout
                // inflater creates the rows.
                this.context = (Activity) context;
                this.industries = data;
                this.resource = rowLayoutResourceId;
        }

        @Override
        public SICCode getItem(int position) {
                // Reads from the constructor's list, matching getCount, so an out-of-range
                // position throws IndexOutOfBoundsException.
                return industries.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
                View industry = convertView;
                if (industry == null) {
                        LayoutInflater inflater = context.getLayoutInflater();
                        industry = inflater.inflate(resource, viewGroup, false);

                        holder = new IndustryHolder(industry);
                } else {
                        holder = (IndustryHolder) industry.getTag();
                }
                // A new row needs its holder in the tag so a recycled row can reach it in the else
                // branch above.
                industry.setTag(holder);

                holder.industry.setText(industries.get(position).getDescription());
                holder.industry.setTextSize(13);
                // The closed view uses a 12 px left inset and 13 sp text, while the drop-down uses
                // a 10 px left inset, 15 px top and bottom and 12 sp text, so the two forms differ
                // slightly in indent.
                holder.industry.setPadding(12, 0, 25, 0);

                return industry;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup viewGroup) {
                View industry = convertView;
                if (industry == null) {
                        LayoutInflater inflater = context.getLayoutInflater();
                        industry = inflater.inflate(resource, viewGroup, false);

                        holder = new IndustryHolder(industry);
                } else {
                        holder = (IndustryHolder) industry.getTag();
                }
                industry.setTag(holder);

                holder.industry.setText(industries.get(position).getDescription());
                holder.industry.setTextSize(12);
                holder.industry.setPadding(10, 15, 25, 15);

                return industry;
        }
}
