package za.co.talderex.priviro;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The country names of a nationality or tax-country spinner, shown in the given TextView layout
 * both closed and in the drop-down.
 */
public class NationalityAdapter extends ArrayAdapter<String> {

    public NationalityAdapter(Context context, int resource, List<String> countries) {
        super(context, resource, countries);
        setDropDownViewResource(R.layout.layout_custom_spinner_dropdown);
    }
}
