/*
 * Adapts tile list items to rows in one of two shapes, chosen by the layout id. The
 * tile_listview_view layout gives a three-column row: a time or short date, a description and a
 * whole-number amount. Any other layout fills only the middle column, with days remaining and a
 * currency amount. The constructor may drop the third entry, and ListViewHolder reads the same
 * layout id to decide which columns to look up.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import za.co.talderex.priviro.types.ZTileListItem;

public class TileTaskListAdapter extends ArrayAdapter<ZTileListItem> {
    /**
     * Layout id of this adapter, also read by its ListViewHolder instances.
     */
    private int resource;
    private Context context;
    private List<ZTileListItem> items;

    public TileTaskListAdapter(@NonNull Context context, int resource, @NonNull List<ZTileListItem> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;

        // For the three-column layout with more than two entries, the entry at index 2 is removed
        // from the caller's list. That list is also the superclass's list, so five items become
        // four and the old index 3 moves to index 2.
        if ((items.size() > 2) && (resource == R.layout.tile_listview_view))
            this.items.remove(2);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Get display view
        View view;
        ListViewHolder listViewHolder;
        // The holder tag is set only on inflation, so recycled rows must have been created by this
        // adapter.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(resource, parent, false);
            listViewHolder = new ListViewHolder(view);
            view.setTag(listViewHolder);
        } else {
            listViewHolder = (ListViewHolder) convertView.getTag();
            view = convertView;
        }

        if (!items.isEmpty() && (resource == R.layout.tile_listview_view)) {
            final ZTileListItem currentTask = items.get(position);
            SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd MMM", Locale.getDefault());
            SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // With a null date, none of the three columns is written for this row.
            if (currentTask.getDate() != null) {
                long millis = currentTask.getDate().getTime();
                Calendar calDate = Calendar.getInstance();
                calDate.setTimeInMillis(millis);
                Calendar calToday = Calendar.getInstance();
                calToday.setTimeInMillis(System.currentTimeMillis());
                simpleDateFormatDate.setTimeZone(calDate.getTimeZone());
                simpleDateFormatTime.setTimeZone(calDate.getTimeZone());

                // A date on today's calendar day shows as HH:mm; any other day shows as dd MMM.
                if ((calToday.get(Calendar.DAY_OF_MONTH) == calDate.get(Calendar.DAY_OF_MONTH)) &&
                        (calToday.get(Calendar.MONTH) == calDate.get(Calendar.MONTH)) &&
                        (calToday.get(Calendar.YEAR) == calDate.get(Calendar.YEAR)))
                    listViewHolder.firstColText.setText(simpleDateFormatTime.format(calDate.getTime()));
                else
                    listViewHolder.firstColText.setText(simpleDateFormatDate.format(calDate.getTime()));
                listViewHolder.secondColText.setText(currentTask.getDescription());
                NumberFormat zaNumberFormat = NumberFormat.getNumberInstance(new Locale("en", "ZA"));
                zaNumberFormat.setMaximumFractionDigits(0);
                zaNumberFormat.setMinimumFractionDigits(0);
                // FLOOR rounds toward negative infinity: 1234.99 gives 1234 and -5.5 gives -6,
                // before grouping is applied.
                zaNumberFormat.setRoundingMode(RoundingMode.FLOOR);
                String tileChartAmount = zaNumberFormat.format(currentTask.getAmount().doubleValue());
                listViewHolder.thirdColText.setText(tileChartAmount);
            }
        } else if (!items.isEmpty()) {
            final ZTileListItem currentTask = items.get(position);
            Calendar currentDateTime = Calendar.getInstance();
            Calendar currentSelected = Calendar.getInstance();
            currentSelected.setTimeInMillis(currentTask.getDate().getTime());
            long diff = (currentSelected.getTimeInMillis() - currentDateTime.getTimeInMillis());
            // convert truncates toward zero, and the increment then adds one. 36 hours ahead gives
            // 1, then 2. 12 hours ahead or 12 hours ago gives 0, then 1. 36 hours ago gives -1,
            // then 0.
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            days++;
            Log.w("CALENDAR", String.format("%s - %s = %s", currentSelected.get(Calendar.DAY_OF_YEAR), currentDateTime.get(Calendar.DAY_OF_YEAR), days));
            NumberFormat zaCurrencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "ZA"));
            zaCurrencyFormat.setMaximumFractionDigits(0);
            zaCurrencyFormat.setMinimumFractionDigits(0);
            zaCurrencyFormat.setRoundingMode(RoundingMode.FLOOR);
            String tileChartAmount = zaCurrencyFormat.format(currentTask.getAmount().doubleValue());
            // Produces text such as "2d to " followed by the en-ZA currency amount without cents.
            listViewHolder.secondColText.setText(String.format("%sd to %s", days, tileChartAmount));
        }

        return view;
    }

    /**
     * Declared as an inner, non-static class so it can read the adapter's layout id. The first and
     * third columns stay null outside the three-column layout.
     */
    private class ListViewHolder {
        TextView firstColText;
        TextView secondColText;
        TextView thirdColText;

        ListViewHolder(View row) {
            if (resource == R.layout.tile_listview_view) {
                firstColText = row.findViewById(R.id.fst_col);
                thirdColText = row.findViewById(R.id.trd_col);
            }
            secondColText = row.findViewById(R.id.snd_col);
        }
    }

}
