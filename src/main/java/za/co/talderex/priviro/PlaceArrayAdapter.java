/*
 * Supplies place suggestions for an autocomplete field by querying the Places SDK as the user
 * types. The filter's worker thread calls getPredictions, which blocks on a
 * findAutocompletePredictions task and turns each prediction into a PlaceAutocomplete holding the
 * place ID and the full text. publishResults then swaps that list into mResultList on the main
 * thread. getCount, getItem, getView and getDropDownView read only mResultList, not the
 * ArrayAdapter's own storage, and each row splits the description at its commas into a title and a
 * subtitle.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {

    /**
     * Replaced as a whole by publishResults, never edited in place; getCount and getItem read this
     * list instead of the superclass's array.
     */
    private ArrayList<PlaceAutocomplete> mResultList = new ArrayList<>();
    /**
     * Passed as a location bias, so it ranks results near the area but does not exclude results
     * outside it.
     */
    private RectangularBounds mBounds;
    private final PlacesClient placesClient;
    /**
     * Layout inflated for every row; it must contain TextViews with ids text1 and text2, because
     * both views use them without null checks.
     */
    private int mResource;
    public Context context;

    public PlaceArrayAdapter(Context context, int resource,
                             RectangularBounds bounds) {
        super(context, resource);


        this.context = context;
        mBounds = bounds;
        // The SDK must be initialized before createClient runs, so these two calls must stay in
        // this order.
        Places.initialize(context, "YOUR_PLACES_API_KEY");
        placesClient = Places.createClient(context);

        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
        }
        PlaceAutocomplete item = getItem(position);
        TextView txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
        TextView txtSubTitle = (TextView) convertView.findViewById(android.R.id.text2);
        // Example: "12 Main Road, Rondebosch, Cape Town" splits into three parts; the title
        // becomes "12 Main Road" and the loop below joins the rest into "Rondebosch, Cape Town".
        // Text without a comma gives a title and an empty subtitle.
        String fullText = item.description.toString();
        String[] fullTexts = fullText.split(",");
        txtTitle.setText(fullTexts[0].trim());
        StringBuilder sb = new StringBuilder();
        String tab = "";
        // Starts at 1 because part 0 is the title; tab is empty on the first pass so the subtitle
        // has no leading separator.
        for (int i = 1; i < fullTexts.length; i++) {
            sb.append(tab).append(fullTexts[i].trim());
            tab = ", ";
        }
        txtSubTitle.setText(sb);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
        }
        PlaceAutocomplete item = getItem(position);
        TextView txtTitle = (TextView) convertView.findViewById(android.R.id.text1);
        TextView txtSubTitle = (TextView) convertView.findViewById(android.R.id.text2);
        String fullText = item.description.toString();
        String[] fullTexts = fullText.split(",");
        // Unlike getView, the title is not trimmed here, so any surrounding spaces in the first
        // part stay.
        txtTitle.setText(fullTexts[0]);
        StringBuilder sb = new StringBuilder();
        String tab = "";
        for (int i = 1; i < fullTexts.length; i++) {
            sb.append(tab).append(fullTexts[i].trim());
            tab = ", ";
        }
        txtSubTitle.setText(sb);
        return convertView;
    }

    @Override
    public int getCount() {
        if( mResultList == null) return 0;
        return mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        // Positions must be below getCount, which is also based on mResultList; any other position
        // throws.
        return mResultList.get(position);
    }

    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();

        // A new token for every query makes each keystroke's request its own session.
        AutocompleteSessionToken sessionToken = AutocompleteSessionToken.newInstance();

        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(mBounds)
                .setCountry("za")
                .setSessionToken(sessionToken)
                .setQuery(constraint.toString())
                .build();

        // Perform the autocomplete query ...
        Task<FindAutocompletePredictionsResponse> task =
                placesClient.findAutocompletePredictions(request);

        try {
            // Blocks the calling thread for up to 60 seconds, which is acceptable only because the
            // caller is the filter's worker thread. Failures and timeouts are just printed; the
            // isSuccessful check below then leaves the list empty.
            Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        if (task.isSuccessful()) {
            FindAutocompletePredictionsResponse findAutocompletePredictionsResponse = task.getResult();
            if (findAutocompletePredictionsResponse != null) {
                for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions()) {
                    // getFullText(null) returns the text without highlight styling; it becomes the
                    // row text and the item's toString.
                    resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                            prediction.getFullText(null).toString()));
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
                // A null constraint skips the query, leaving values null and count zero.
                if (constraint != null) {
                    // The list is fetched on the filter's worker thread and replaced in
                    // publishResults on the main thread.
                    ArrayList<PlaceAutocomplete> predictions = getPredictions(constraint);
                    if (predictions != null ) {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When values is null the previous suggestions stay in mResultList; only a
                // non-null list replaces them.
                if (results != null && results.values != null) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // With no results the adapter is marked invalid, while a non-empty list only
                // triggers a refresh of the views.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
    }


    /**
     * A non-static inner class, so every instance holds a reference to its adapter. toString
     * returns the description, which is the text AutoCompleteTextView's default filter conversion
     * puts into the field when an item is picked.
     */
    public class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }

}
