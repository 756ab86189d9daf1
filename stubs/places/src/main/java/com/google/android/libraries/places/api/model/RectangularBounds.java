// Stands in for the Places SDK (com.google.android.libraries.places:places), which Maven Central
// does not serve here in a version with this API. Only the members the app calls.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/** A box given by its southwest and northeast corners. */
public final class RectangularBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds(southwest, northeast);
    }
}
