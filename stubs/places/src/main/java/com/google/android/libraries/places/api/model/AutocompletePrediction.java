// Stands in for the Places SDK (com.google.android.libraries.places:places), which Maven Central
// does not serve here in a version with this API. Only the members the app calls.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/**
 * One suggestion: the place ID, the whole text and its first part (e.g. the suburb name). The style,
 * when not null, marks the parts that match the query.
 */
public abstract class AutocompletePrediction {

    public abstract String getPlaceId();

    public abstract SpannableString getFullText(CharacterStyle matchStyle);

    public abstract SpannableString getPrimaryText(CharacterStyle matchStyle);
}
