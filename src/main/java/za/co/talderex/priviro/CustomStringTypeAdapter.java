package za.co.talderex.priviro;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter for plain strings (provinces, address types). The row layout's root is the
 * TextView; the dropdown row is set by the caller with setDropDownViewResource.
 */
public class CustomStringTypeAdapter extends ArrayAdapter<String> {

    public CustomStringTypeAdapter(Context context, int resource, List<String> values) {
        super(context, resource, values);
    }
}
