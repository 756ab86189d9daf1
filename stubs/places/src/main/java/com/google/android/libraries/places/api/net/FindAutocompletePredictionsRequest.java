// Stands in for the Places SDK (com.google.android.libraries.places:places), which Maven Central
// does not serve here in a version with this API. Only the members the app calls.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.List;

/** Asks for place suggestions matching typed text, favouring places in the given bounds. */
public final class FindAutocompletePredictionsRequest {

    /**
     * Only the query has a getter here, while the Places SDK request also exposes these other
     * fields.
     */
    private final RectangularBounds locationBias;
    private final String country;
    private final List<String> typesFilter;
    private final AutocompleteSessionToken sessionToken;
    private final String query;

    private FindAutocompletePredictionsRequest(Builder builder) {
        locationBias = builder.locationBias;
        country = builder.country;
        typesFilter = builder.typesFilter;
        sessionToken = builder.sessionToken;
        query = builder.query;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public static final class Builder {
        private RectangularBounds locationBias;
        private String country;
        private List<String> typesFilter;
        private AutocompleteSessionToken sessionToken;
        private String query;

        private Builder() {
        }

        public Builder setLocationBias(RectangularBounds locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setCountries(List<String> countries) {
            // Joins the list into one comma-separated country string, unlike the Places SDK, which
            // keeps the countries as a list.
            this.country = String.join(",", countries);
            return this;
        }

        public Builder setTypesFilter(List<String> typesFilter) {
            this.typesFilter = typesFilter;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
