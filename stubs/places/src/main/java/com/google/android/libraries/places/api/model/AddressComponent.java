// Stands in for the Places SDK (com.google.android.libraries.places:places), which Maven Central
// does not serve here in a version with this API. Only the members the app calls.
package com.google.android.libraries.places.api.model;

import java.util.List;

/** One part of an address (e.g. "Gauteng") and its types (e.g. "administrative_area_level_1"). */
public abstract class AddressComponent {

    public abstract String getName();

    public abstract List<String> getTypes();
}
