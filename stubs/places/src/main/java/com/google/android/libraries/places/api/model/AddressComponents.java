// Stands in for the Places SDK (com.google.android.libraries.places:places), which Maven Central
// does not serve here in a version with this API. Only the members the app calls.
package com.google.android.libraries.places.api.model;

import java.util.List;

/** The parts of a place's address. */
public abstract class AddressComponents {

    public abstract List<AddressComponent> asList();
}
