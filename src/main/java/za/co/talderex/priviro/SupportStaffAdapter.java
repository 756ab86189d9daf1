/*
 * Binds each SupportStaff in the list to an inflated row showing its name, phone number and staff
 * type. Inflated rows are reused: each keeps a StaffHolder in its tag, so the view lookups run
 * once per row.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.torbeto.phoenix.common.global.account.dto.SupportStaff;

public class SupportStaffAdapter extends ArrayAdapter<SupportStaff> {

    private final Activity context;
    private final List<SupportStaff> staff;
    private int resource;
    /**
     * Reassigned on every getView call to the holder of the row being bound; it is not kept per
     * position.
     */
    private StaffHolder holder;
    public SupportStaffAdapter(Context context, int resource, List<SupportStaff> staff) {
        super(context, resource, staff);
        this.context = (Activity) context;
        this.staff = staff;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated against the parent for its layout parameters but not attached,
        // because the ListView adds it itself.
        if(convertView==null){
            LayoutInflater inflator = this.context.getLayoutInflater();
            convertView = inflator.inflate(resource, parent, false);
            holder = new StaffHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StaffHolder) convertView.getTag();
        }

        SupportStaff staffMember = staff.get(position);
        holder.name.setText(staffMember.getName());
        holder.phoneNumber.setText(staffMember.getPhoneNumber());
        holder.roles.setText(staffMember.getStaffType());
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class StaffHolder {
        private TextView name;
        private TextView phoneNumber;
        private TextView roles;
        private ImageView isViewer;
        private ImageView isNotifier;

        public StaffHolder(View v) {
            name = (TextView) v.findViewById(R.id.staff_name);
            phoneNumber = (TextView) v.findViewById(R.id.staff_phone);
            roles = (TextView) v.findViewById(R.id.staff_role);
            isNotifier = (ImageView) v.findViewById(R.id.ic_notifier);
            isViewer = (ImageView) v.findViewById(R.id.ic_viewer);
        }
    }
}
