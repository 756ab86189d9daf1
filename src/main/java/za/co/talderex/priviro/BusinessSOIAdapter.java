/*
 * Shows each TypeOfBusinessIncome as a row with its text and a checkbox. Row views are recycled
 * through a holder stored in the view tag, and each item's selected flag is mirrored onto its row.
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

import java.util.List;

import za.co.talderex.priviro.types.TypeOfBusinessIncome;

public class BusinessSOIAdapter extends ArrayAdapter<TypeOfBusinessIncome> {
    Context context;
    int layoutResourceId;
    /**
     * The same list passed to the superclass; getView reads items from it by position.
     */
    List<TypeOfBusinessIncome> data = null;

    ViewGroup parent;

    public BusinessSOIAdapter(Context context, int layoutResourceId, List<TypeOfBusinessIncome> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IncomeHolder holder = null;
        View row = convertView;
        this.parent = parent;

        if (row == null) {
            // The context must be an Activity, since its inflater is reached through a cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            // A new row's child views are looked up once and kept in its tag; recycled rows reuse
            // them.
            holder = new IncomeHolder(row);
            row.setTag(holder);
        } else {
            holder = (IncomeHolder) row.getTag();
        }
        TypeOfBusinessIncome typeOfBusinessIncome = data.get(position);
        holder.text.setText(typeOfBusinessIncome.getText());
        holder.checkbox.setChecked(typeOfBusinessIncome.isSelected());
        // Both branches set the state, so a recycled row drops the selected and activated state of
        // the item it showed before.
        if (typeOfBusinessIncome.isSelected()){
            row.setSelected(true);
            row.setActivated(true);
        }else{
            row.setSelected(false);
            row.setActivated(false);
        }
        return row;
    }

    private static class IncomeHolder
    {
        TextView text;
        CheckBox checkbox;

        public IncomeHolder(View v)
        {
            text = (TextView)v.findViewById(R.id.listItemText);
            checkbox = (CheckBox)v.findViewById(R.id.listItemChecked);
        }
    }

}
