/*
 * Lists relationship-banker roles, one row per role, and under each role nests every
 * AccountStaffAndAccount whose staff type equals that role's name, showing the banker's names and
 * account name. Rows reuse a StaffAccountHolder stored in the view tag, while the nested banker
 * list is rebuilt on every getView call. The row's check mark is set from the role's selected flag
 * but then hidden, so selection shows only through the row's selected state.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

import za.co.talderex.priviro.types.RelationshipBankerRoleType;
import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;

public class RelationshipBankerRolesConfirmAdapter extends ArrayAdapter<RelationshipBankerRoleType> {

        private static class StaffAccountHolder {
                final TextView role;
                final LinearLayout relationshipBankers;
                final CheckedTextView selected;

                public StaffAccountHolder(View view) {
                        role = (TextView) view.findViewById(R.id.role);
                        relationshipBankers = (LinearLayout) view.findViewById(R.id.content);
                        selected = (CheckedTextView)view.findViewById(R.id.itemselected);
                }
        }

        private Context context;
        private int resource;
        private List<RelationshipBankerRoleType> roles;
        /**
         * Holder of the row most recently handled by getView; it is meaningful only within one
         * call.
         */
        private StaffAccountHolder holder;
        private List<AccountStaffAndAccount> relationshipBankers;

        public RelationshipBankerRolesConfirmAdapter(Context context, int rowLayoutResourceId, List<RelationshipBankerRoleType> cos, List<AccountStaffAndAccount> rbs) {
                super(context, rowLayoutResourceId, cos);
                this.context = context;
                this.resource = rowLayoutResourceId;
                this.roles = cos;
                this.relationshipBankers = rbs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
                View row = convertView;
                if (row == null) {
                        // Requires the adapter's context to be an Activity. The parent is passed
                        // with attachToRoot false so layout params resolve without attaching the
                        // row.
                        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                        row = inflater.inflate(resource, viewGroup, false);
                        holder = new StaffAccountHolder(row);
                        row.setTag(holder);
                } else {
                        holder = (StaffAccountHolder) row.getTag();
                }
                RelationshipBankerRoleType role = roles.get(position);
                Log.w("ADAPTER", role.getRole());
                holder.role.setText(role.getRole());

                holder.selected.setChecked(role.isSelected());
                holder.selected.setVisibility(View.GONE);
                row.setSelected(role.isSelected());

                Log.w("FROMADAPTER", "Related Staff: " + relationshipBankers.size());

                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(lp);

                // Clearing first matters for recycled rows, which still hold the banker views of
                // the role they showed before.
                holder.relationshipBankers.removeAllViews();
                View view;
                for (int index = 0; index < relationshipBankers.size(); index++) {
                        // Objects.equals compares string content and tolerates nulls. For example,
                        // with bankers typed "Primary", "Backup" and "Primary" and a role named
                        // "Primary", two sub-views are added; a role that no banker has gets an
                        // empty container.
                        if (Objects.equals(relationshipBankers.get(index).getStaffType(), role.getRole())) {
                                view = LayoutInflater.from(context).inflate(R.layout.layout_relationshipbankers_list, null);

                                TextView tv1 = view.findViewById(R.id.rbanker_name);
                                TextView tv2 = view.findViewById(R.id.account_name);

                                tv1.setText(relationshipBankers.get(index).getStaffNames());
                                tv2.setText(relationshipBankers.get(index).getAccountName());

                                linearLayout.addView(view);
                        }
                }
                holder.relationshipBankers.addView(linearLayout);

                // Every row gets 15 px side padding and the last row also gets 25 px at the
                // bottom. Resetting first removes that extra bottom padding from a recycled row
                // that now sits elsewhere.
                row.setPadding(15, 0, 15, 0);
                if (position == getCount() -1) row.setPadding(15, 0, 15,25);

                return row;
        }

        @Override
        public int getCount() {
                return roles.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return null;
        }
}
