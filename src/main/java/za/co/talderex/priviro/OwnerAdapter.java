/*
 * Binds a list of OwnerRole entries to list rows with a view holder. A row is inflated from the
 * given layout only when no recycled view is supplied, and its child views are cached in an
 * OwnerHolder stored as the row's tag. Each bind fills the name, the phone number and a
 * comma-separated role list, and colours the name by mandated-official status.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import za.co.talderex.priviro.types.TypeOfOwnerRole;
import za.co.torbeto.phoenix.common.global.business.dto.OwnerRole;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;

public class OwnerAdapter extends ArrayAdapter<OwnerRole> {
    private final Activity context;
    private final List<OwnerRole> owners;
    private OwnerHolder holder;
    private int resource;

    public OwnerAdapter(Context context, int textViewResourceId, List<OwnerRole> objects) {

        super(context, textViewResourceId, objects);
        // The context must be an Activity because getView uses its layout inflater; any other
        // context makes this cast throw ClassCastException.
        this.context = (Activity) context;
        this.owners = objects;
        this.resource = textViewResourceId;
    }

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById lookups.
     */
    private static class OwnerHolder {

        private TextView name;
        private TextView phoneNumber;
        private TextView authoriseTitle;
        private TextView authoriseAmount;
        private TextView roles;
        private ImageView authImg;


        public OwnerHolder(View view) {
            name = (TextView) view.findViewById(R.id.owner_name);
            phoneNumber = (TextView) view.findViewById(R.id.owner_phone);
            authoriseTitle = (TextView) view.findViewById(R.id.authorise_title);
            authoriseAmount = (TextView) view.findViewById(R.id.authorise_amount);
            roles = (TextView) view.findViewById(R.id.roles);
            authImg = (ImageView) view.findViewById(R.id.ic_authorisor);

        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        if (rowView == null) {

            LayoutInflater inflater = this.context.getLayoutInflater();
            rowView = inflater.inflate(resource, parent, false);
            holder = new OwnerHolder(rowView);

        } else {
            // A recycled row is expected to carry the holder stored by setTag below.
            holder = (OwnerHolder) rowView.getTag();
        }

        if( position > -1) {

            OwnerRole owner = owners.get(position);
            holder.name.setText(owner.getPreferredName());
            holder.phoneNumber.setText(owner.getOwnerPhoneNumber());
            // Each role type's text is wrapped in a selected TypeOfOwnerRole, then the getText
            // values are joined with ", ", so values A and B give "A, B" and an owner with no
            // roles gets an empty string.
            List<TypeOfOwnerRole> ownerRoles = new ArrayList<>();
            for (OwnerRoleType role : owner.getOwnerRoleTypes()){
                System.out.println(role.getText());
                TypeOfOwnerRole ownerRole = new TypeOfOwnerRole();
                ownerRole.setRole(role.getText());
                ownerRole.setSelected(true);
                ownerRoles.add(ownerRole);
            }
            String roleString = "";
            String separator = "";
            for (int i=0;i<ownerRoles.size();i++){
                Log.w("OwnerAdapter", "Role: " + ownerRoles.get(i).getText());
                roleString += separator + ownerRoles.get(i).getText();
                separator = ", ";
            }
            holder.roles.setText(roleString);

            // Mandated officials get names in the primary colour and everyone else gets black;
            // both branches set a colour because a recycled row keeps its previous one.
            if( owner.isMandatedOfficial() ) {
                holder.name.setTextColor( ContextCompat.getColor(context, R.color.colorPrimary) );
            } else {
                holder.name.setTextColor( ContextCompat.getColor(context, R.color.colorBlack) );
            }

            rowView.setTag(holder);
        }

        return rowView;
    }

}
