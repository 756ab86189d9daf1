/*
 * Binds a list of owner roles to rows that each show the role's text and a checkbox set from the
 * role's selected flag. getView inflates the constructor's layout only when no recycled row is
 * given. Otherwise it takes the row's holder from its tag. It then copies the role at that
 * position into the holder's two views. The context must be an Activity, because the constructor
 * casts it to reach its layout inflater.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfOwnerRole;

public class AddOwnerAdapter extends ArrayAdapter<TypeOfOwnerRole>{

    private List<TypeOfOwnerRole> roles;
    private Activity context;
    private AddOwnerHolder holder;
    private int resource;

    public AddOwnerAdapter(Context context, int resource, List<TypeOfOwnerRole> objects){
        super(context, resource, objects);
        // A context that is not an Activity makes this cast throw ClassCastException.
        this.context = (Activity)context;
        this.roles = objects;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null){

            LayoutInflater layoutInflater = context.getLayoutInflater();
            convertView = layoutInflater.inflate(this.resource, parent, false);

            holder = new AddOwnerHolder(convertView);
        }
        else{
            // The holder is stored as the tag on every pass (see below), so a recycled row from
            // this adapter always carries one.
            holder = (AddOwnerHolder)convertView.getTag();
        }

        TypeOfOwnerRole role = roles.get(position);

        holder.roleDescription.setText(role.getRole());
        holder.isSelected.setChecked(role.isSelected());

        // Setting the tag for new and reused rows alike keeps the holder lookup above valid.
        convertView.setTag(holder);

        return convertView;
    }

    private class AddOwnerHolder{

        private TextView roleDescription;
        private CheckBox isSelected;

        public AddOwnerHolder(View view){
            this.roleDescription = view.findViewById(R.id.role_title);
            this.isSelected = view.findViewById(R.id.chk_selected);
        }
    }
}
