package za.co.talderex.priviro;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists the day choices of a weekly or monthly schedule (week days or month days) as plain text
 * rows; the row layout's root is the TextView.
 */
public class RecipientScheduleWhenAdapter extends ArrayAdapter<String> {

    public RecipientScheduleWhenAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
