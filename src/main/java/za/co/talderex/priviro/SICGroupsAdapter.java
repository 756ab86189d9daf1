/*
 * Supplies SICGrouping descriptions to a spinner-style widget, drawing the closed selection and
 * the open drop-down list from the same row layout with different text size and padding. Both
 * paths recycle rows through a GroupHolder stored in the view tag. Both read items straight from
 * the list passed to the constructor.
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

import za.co.torbeto.phoenix.common.global.business.dto.SICGrouping;

public class SICGroupsAdapter extends ArrayAdapter<SICGrouping> {
        @Override
        public int getCount() {
                return groups.size();
        }

        /**
         * The row layout must contain a TextView with id android.R.id.text1, or the holder's field
         * is null.
         */
        private class GroupHolder {
                TextView group;

                GroupHolder(View v) {
                        group = v.findViewById(android.R.id.text1);
                }
        }

        private final Activity context;
        private final List<SICGrouping> groups;
        private int resource;

        public SICGroupsAdapter(Context context, int rowLayoutResourceId, List<SICGrouping> data) {
                super(context, rowLayoutResourceId, data);
                // Throws ClassCastException unless the context is an Activity, which supplies the
                // inflater used for rows.
                this.context = (Activity) context;
                this.groups = data;
                this.resource = rowLayoutResourceId;
        }

        @Override
        public SICGrouping getItem(int position) {
                return groups.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
                View group = convertView;
                GroupHolder holder;
                if (group == null) {
                        LayoutInflater inflater = context.getLayoutInflater();
                        group = inflater.inflate(resource, viewGroup, false);
                        holder = new GroupHolder(group);
                } else {
                        holder = (GroupHolder) group.getTag();
                }
                // The tag is set in both branches: it is required on new rows so a later recycle
                // finds the holder, and it is unchanged on recycled ones.
                group.setTag(holder);

                holder.group.setText(groups.get(position).getDescription());
                holder.group.setTextSize(13);
                // The closed view uses 13 sp text and no vertical padding, while the drop-down
                // rows below use 12 sp text with 15 px top and bottom padding.
                holder.group.setPadding(10, 0, 25, 0);

                return group;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup viewGroup) {
                View group = convertView;
                GroupHolder holder;
                if (group == null) {
                        LayoutInflater inflater = context.getLayoutInflater();
                        group = inflater.inflate(resource, viewGroup, false);

                        holder = new GroupHolder(group);
                } else {
                        holder = (GroupHolder) group.getTag();
                }
                group.setTag(holder);

                // Text, padding and size are set on every call, so a recycled row never keeps
                // another position's values.
                holder.group.setText(groups.get(position).getDescription());
                holder.group.setPadding(10, 15, 25, 15);
                holder.group.setTextSize(12);

                return group;
        }
}
