package za.co.talderex.priviro;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import za.co.talderex.priviro.types.TypeOfIncome;

/**
 * The grid of selected income sources: each cell is the layout's TextView showing the source's
 * text.
 */
public class IncomeGridAdapter extends ArrayAdapter<TypeOfIncome> {

    public IncomeGridAdapter(Context context, int resource, List<TypeOfIncome> objects) {
        super(context, resource, objects);
    }
}
