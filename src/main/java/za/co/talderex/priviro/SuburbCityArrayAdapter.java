/*
 * Feeds an autocomplete field with place names from the Places SDK. The filter's performFiltering
 * runs on a worker thread and calls getPredictions, which blocks on a Places request;
 * publishResults then swaps the result into mResultList on the UI thread. getCount and getItem are
 * overridden to read mResultList, so the list given to the ArrayAdapter base is never used. Each
 * query sends its own session token and asks only for sublocality and locality types within South
 * Africa, biased towards the bounds passed in.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Suggests suburbs and cities from Places autocomplete for the third address line. Each row is the
 * suburb or city name (the prediction's primary text), which is what a chosen suggestion writes
 * into the field. When Places can't be reached the list stays empty and the typed text stands.
 */
public class SuburbCityArrayAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Replaced as a whole by publishResults rather than edited in place, so getCount and getItem
     * on the UI thread never see a list while it is being built.
     */
    private List<String> mResultList = new ArrayList<>();
    private final RectangularBounds mBounds;
    private final PlacesClient placesClient;

    public SuburbCityArrayAdapter(Context context, int resource, RectangularBounds bounds) {
        super(context, resource);
        mBounds = bounds;
        // The address form has initialised Places before it builds this adapter
        placesClient = Places.createClient(context);
    }

    /**
     * The base ArrayAdapter was built with no list, so both getCount and getItem must be
     * overridden for the view to see any rows.
     */
    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public String getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Blocks for up to 60 seconds, so it runs on the filter's worker thread.
     */
    private List<String> getPredictions(CharSequence constraint) {
        List<String> resultList = new ArrayList<>();
        // A new session token is made for every query, and the types filter limits results to
        // suburbs (sublocality) and towns or cities (locality).
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(mBounds)
                .setCountries(Arrays.asList("za"))
                .setTypesFilter(Arrays.asList("sublocality", "locality"))
                .setSessionToken(AutocompleteSessionToken.newInstance())
                .setQuery(constraint.toString())
                .build();
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request);
        try {
            // A failure, interruption or timeout is only printed; the isSuccessful check below
            // then yields an empty list, because a task that timed out has not completed
            // successfully.
            Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }
        if (task.isSuccessful() && task.getResult() != null) {
            for (AutocompletePrediction prediction : task.getResult().getAutocompletePredictions()) {
                String name = prediction.getPrimaryText(null).toString();
                // Different places can share a primary text, so duplicates are dropped while
                // first-seen order is kept: two predictions both named "X" give one row.
                if (!resultList.contains(name)) {
                    resultList.add(name);
                }
            }
        }
        return resultList;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, as when the field is cleared, makes no request and returns
                // count 0.
                if (constraint != null) {
                    List<String> found = getPredictions(constraint);
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no results, mResultList is not replaced and the adapter is only
                // invalidated; a non-empty result replaces the list and refreshes the rows.
                if (results != null && results.count > 0) {
                    mResultList = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
