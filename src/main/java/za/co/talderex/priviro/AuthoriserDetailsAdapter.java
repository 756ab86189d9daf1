/*
 * Fills one list row per audit step, reusing the recycled view when one is given, with a check
 * icon for authorised steps and a clock for the rest.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import za.co.talderex.priviro.types.ZeroAuthoriserSummary;

/** The audit trail of a pending transaction: one row per step, ticked once that step is done. */
public class AuthoriserDetailsAdapter extends ArrayAdapter<ZeroAuthoriserSummary> {
    /**
     * Row layout inflated when no view is recycled; it must hold itemImage, titleText, role and
     * itemDescription.
     */
    private final int layoutId;

    public AuthoriserDetailsAdapter(Context context, int layoutId, List<ZeroAuthoriserSummary> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every view in it is set again below, so nothing from its
        // earlier step remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        ZeroAuthoriserSummary step = getItem(position);
        ((ImageView) row.findViewById(R.id.itemImage)).setImageResource(
                step.isAuthorised() ? R.drawable.ic_green_check : R.drawable.ic_small_clock);
        ((TextView) row.findViewById(R.id.titleText)).setText(step.getName());
        ((TextView) row.findViewById(R.id.role)).setText(step.getRole());
        ((TextView) row.findViewById(R.id.itemDescription)).setText(step.getItemDescription());
        return row;
    }
}
