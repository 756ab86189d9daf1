// Stands in for the Places SDK (com.google.android.libraries.places:places), which Maven Central
// does not serve here in a version with this API. Only the members the app calls.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A place's details, as far as the fields asked for in a FetchPlaceRequest. */
public abstract class Place {

    public abstract AddressComponents getAddressComponents();

    public abstract LatLng getLatLng();

    /** The details a FetchPlaceRequest can ask for. */
    public enum Field {
        ADDRESS,
        ADDRESS_COMPONENTS,
        LAT_LNG,
        NAME
    }
}
