/*
 * Adapts a list of strings for a dropdown or auto-complete field, narrowing it by case-insensitive
 * substring match. The full list stays in data, and the rows currently shown are in filteredData.
 * ItemFilter builds a new list from data, and publishResults swaps it into filteredData and
 * notifies the view. getCount, getItem, getView and getDropDownView all read filteredData rather
 * than the superclass's list. The context must be an Activity because both view methods cast it to
 * get a LayoutInflater.
 */
package za.co.talderex.priviro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CardAutoTextAdapter extends ArrayAdapter<String> implements Filterable {
    private Context context;
    private List<String> data;
    private List<String> filteredData;
    private int resource;

    public CardAutoTextAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.context = context;
        data = objects;
        // Both start as the same list, so every item shows until a filter runs.
        filteredData = objects;
        this.resource = resource;
    }

    @Override
    public int getCount() {
        // A null or empty filtered list both report zero rows.
        if (filteredData != null && !filteredData.isEmpty())
            return filteredData.size();
        return 0;
    }

    @Override
    public String getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        LineHolder _holder = null;
        if (convertView == null) {
            // Throws ClassCastException if the adapter was built with a context that is not an
            // Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent, false);
            _holder = new LineHolder(convertView);
            convertView.setTag(_holder);
        } else {
            _holder = (LineHolder) convertView.getTag();

        }
        convertView.setTag(_holder);

        _holder.title.setText(filteredData.get(position));
        // Padding is in pixels: 5 left and right, 15 top and bottom.
        _holder.title.setPadding(5, 15, 5, 15);


        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        super.getDropDownView(position, convertView, parent);
        LineHolder _holder = null;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(resource, parent, false);
            _holder = new LineHolder(convertView);

            convertView.setTag(_holder);
        } else {
            _holder = (LineHolder) convertView.getTag();
        }

        _holder.title.setText(filteredData.get(position));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * One filter instance is reused for every query.
     */
    private ItemFilter mFilter = new ItemFilter();

    private class LineHolder {
        TextView title;

        LineHolder(View view) {
            // The row layout passed as resource must contain android.R.id.text1.
            title = view.findViewById(android.R.id.text1);
        }
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both sides are lower-cased, so "vi" matches "Visa", and an empty constraint keeps
            // every item because any string contains "".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Filtering always starts from the full list, so deleting characters widens the
            // results again.
            final List<String> list = data;
            int count = list.size();
            final ArrayList<String> nlist = new ArrayList<String>(count);
            String filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is the ArrayList built in performFiltering, so the cast holds for
            // results from this filter.
            filteredData = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }

    }
}
