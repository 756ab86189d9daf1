/*
 * A Gson adapter that stores a Date as a number of epoch milliseconds. It is a single shared
 * instance reached through getUnixEpochDateTypeAdapter, because the constructor is private.
 */
package za.co.talderex.priviro;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Type adapter that reads and writes a date using unix epoch time .i.e. milliseconds
 * since January 1, 1970.
 */
public final class UnixEpochDateTypeAdapter extends TypeAdapter<Date> {

    private static final TypeAdapter<Date> unixEpochDateTypeAdapter = new UnixEpochDateTypeAdapter();

    public static TypeAdapter<Date> getUnixEpochDateTypeAdapter()
    {
        return  unixEpochDateTypeAdapter;
    }

    private UnixEpochDateTypeAdapter() {
    }

    public void write(final JsonWriter out, final Date value) throws IOException
    {
        if (value == null)
        {
            out.nullValue();
            return;
        }
        // A Date whose getTime() is 0 writes 0.
        out.value(value.getTime());
    }

    public Date read(final JsonReader in) throws IOException
    {
        final JsonToken peeked = in.peek();
        if (peeked == JsonToken.NULL)
        {
            Log.w("ADAPtER", "IS NULL");
            in.nextNull();
            return null;
        }
        Date value;
        // Read in string value from json, stripping all non-numeric characters...
        String inputString = in.nextString().replaceAll("[^0-9]", "");

        // nextString also accepts number tokens. Stripping keeps digits only, so
        // "/Date(1500000000000)/" gives 1500000000000, but "1.5" becomes 15 and "-5" becomes 5. A
        // value with no digits gives null, and more digits than a long holds makes parseLong
        // throw.
        if (!TextUtils.isEmpty(inputString))
            value = new Date(Long.parseLong(inputString));
        else {
            value = null;
        }
        Log.w("ADAPTER", "Not null " + value);
        return value;
    }

}
