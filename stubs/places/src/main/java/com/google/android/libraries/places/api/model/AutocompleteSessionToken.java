// Stands in for the Places SDK (com.google.android.libraries.places:places), which Maven Central
// does not serve here in a version with this API. Only the members the app calls.
package com.google.android.libraries.places.api.model;

/** Groups the requests of one search; each newInstance is a new session. */
public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
