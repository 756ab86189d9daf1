package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfSupportFunction;

/**
 * List of the functions a support staff member can have, each with a tick for whether it is
 * chosen. The activity toggles the function's selected flag on a tap.
 */
public class SupportFunctionAdapter extends ArrayAdapter<TypeOfSupportFunction> {
    private final int resource;

    public SupportFunctionAdapter(Context context, int resource, List<TypeOfSupportFunction> functions) {
        super(context, resource, functions);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TypeOfSupportFunction function = getItem(position);
        ((TextView) convertView.findViewById(R.id.listItemText)).setText(function.getFunction());
        ((CheckBox) convertView.findViewById(R.id.listItemChecked)).setChecked(function.isSelected());
        return convertView;
    }
}
