/*
 * Builds one shared Gson that writes Date values as formatted text and byte arrays as Base64
 * strings, and reads both back. A date is read first as epoch milliseconds, then as text in the
 * layout serialize writes, then in the layout of Date.toString. Because the adapters are
 * registered for type hierarchies, subclasses of Date also go through the date adapter.
 */
package za.co.talderex.priviro;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Gson that translates dates
 * and also translates byte[] to base 64 string
 */
public class GsonHelper {

    /**
     * Custom Gson object to generate JSON from entities.
     */
    public final static Gson customGson;

    static {

        GsonBuilder gsonBuilder = new GsonBuilder();
        ByteArrayToBase64Adapter byteArrayAdapter = new ByteArrayToBase64Adapter();
        customGson = gsonBuilder
                .registerTypeHierarchyAdapter(byte[].class, byteArrayAdapter)
                .registerTypeHierarchyAdapter(Date.class, new ReadDateAdapter())
                .disableHtmlEscaping()
                .create();


    }

    /**
     * All members are static, so this constructor is not needed to use the shared Gson.
     */
    GsonHelper() {}

    /**
     * GSON helper for serialization and de-serialisation of java.util.Date objects
     */
    private static class ReadDateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
        @Override
        public Date deserialize(
                JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                // A number such as 1500 becomes the Date 1500 ms after the epoch; a text value
                // makes this parse throw NumberFormatException, which leads to the fallbacks.
                long millis = json.getAsLong();
                Date date = new Date(millis);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);


                return cal.getTime();
            } catch (NumberFormatException e) {
                try {
                    Log.e("GSON_52", e.getLocalizedMessage());
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Matches the layout serialize writes. When parsing, the z pattern also
                    // accepts numeric offsets such as +0200.
                    gsonBuilder.setDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
                    Gson gson = gsonBuilder.create();

                    Date date = gson.fromJson(json, Date.class);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    return cal.getTime();
                } catch (JsonSyntaxException e2) {
                    Log.e("GSON_59", e2.getLocalizedMessage());
                    GsonBuilder gsonBuilder = new GsonBuilder();

                    // Matches the text Date.toString produces. If this also fails, the
                    // JsonSyntaxException reaches the caller.
                    gsonBuilder.setDateFormat("E MMM dd HH:mm:ss z yyyy");
                    Gson gson = gsonBuilder.create();


                    Date date = gson.fromJson(json, Date.class);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    return cal.getTime();
                }
                //json is not a integer value
            }
        }

        @Override
        public JsonElement serialize(Date src, Type srcType, JsonSerializationContext context) {
            // Only whole seconds are written, so a value 1500 ms after the epoch reads back as
            // 1000 ms. The device's default time zone is used, written as an offset such as +0200.
            String date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(src);

            return new JsonPrimitive(date);
        }
    }

    /**
     * Custom deserializer for unpacking byte[] from base64 string
     */
    private static class ByteArrayToBase64Adapter implements JsonDeserializer<byte[]>, JsonSerializer<byte[]> {

        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Base64.DEFAULT decoding ignores the line breaks that DEFAULT encoding inserts.
            return Base64.decode(json.getAsString(), Base64.DEFAULT);
        }

        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            // DEFAULT encoding wraps long output at 76 characters and ends it with a newline, and
            // these characters are kept in the JSON string.
            return new JsonPrimitive(Base64.encodeToString(src, Base64.DEFAULT));
        }
    }

}
