/*
 * Shows relationship bankers one per row, each with the staff names and the account name from an
 * AccountStaffAndAccount. The row layout passed to the constructor must contain the rbanker_name
 * and account_name text views. Rows are recycled through a StaffAccountHolder kept in the view
 * tag. Drop-down rows come from getView, so the closed and open forms look the same.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;

public class RelationshipBankerRolesStaffPopupAdapter extends ArrayAdapter<AccountStaffAndAccount> {
        private static class StaffAccountHolder {
                final TextView rbName, rbAccountName;

                public StaffAccountHolder(View view) {
                        rbName = (TextView) view.findViewById(R.id.rbanker_name);
                        rbAccountName = (TextView) view.findViewById(R.id.account_name);
                }
        }

        private Context context;
        private int resource;
        private List<AccountStaffAndAccount> relationshipBankers;
        /**
         * Refers to the holder for the row being bound in the current getView call.
         */
        private StaffAccountHolder holder;

        public RelationshipBankerRolesStaffPopupAdapter(Context context, int rowLayoutResourceId, List<AccountStaffAndAccount> cos) {
                super(context, rowLayoutResourceId, cos);
                this.context = context;
                this.resource = rowLayoutResourceId;
                this.relationshipBankers = cos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
                View row = convertView;
                if (row == null) {
                        // Requires an Activity context. A new row gets a holder that is stored in
                        // its tag so a later recycle skips the lookups.
                        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                        row = inflater.inflate(resource, viewGroup, false);

                        holder = new StaffAccountHolder(row);
                        row.setTag(holder);
                } else {
                        holder = (StaffAccountHolder) row.getTag();
                }
                AccountStaffAndAccount rb = relationshipBankers.get(position);
                Log.w("ADAPTER", rb.getStaffNames());

                holder.rbName.setText(rb.getStaffNames());
                holder.rbAccountName.setText(rb.getAccountName());

                return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Delegating means drop-down rows also use the constructor's row layout and the
                // same recycling.
                return getView(position, convertView, parent);
        }

        @Override
        public int getCount() {
                return relationshipBankers.size();
        }
}
