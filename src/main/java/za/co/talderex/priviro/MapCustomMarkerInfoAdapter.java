/*
 * Supplies a Google Maps info window that keeps the standard frame and fills it with its own
 * contents: a bold title line and, when the marker has one, its snippet.
 */
package za.co.talderex.priviro;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window for the address maps: the marker's title in bold with its snippet underneath.
 */
public class MapCustomMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;

    public MapCustomMarkerInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the default frame; getInfoContents fills it
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A new layout is built on every call, so no views are shared between markers.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTypeface(null, Typeface.BOLD);
        title.setText(marker.getTitle());
        layout.addView(title);
        // The snippet line is added only when the snippet has text, so a marker with only a title
        // shows no blank second line.
        if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            layout.addView(snippet);
        }
        return layout;
    }
}
