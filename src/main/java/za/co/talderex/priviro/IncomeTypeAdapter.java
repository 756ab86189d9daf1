package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfIncome;

/**
 * The rows of the income and wealth pick lists: the source's text and a tick that shows whether it
 * is selected. The row layout must contain listItemText and listItemChecked.
 */
public class IncomeTypeAdapter extends ArrayAdapter<TypeOfIncome> {
    private final int resource;

    public IncomeTypeAdapter(Context context, int resource, List<TypeOfIncome> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        TypeOfIncome income = getItem(position);
        ((TextView) row.findViewById(R.id.listItemText)).setText(income.getText());
        ((CheckBox) row.findViewById(R.id.listItemChecked)).setChecked(income.isChecked());
        return row;
    }
}
