// Stands in for the bank's server: the JSON form it shares with the app's GsonHelper.customGson.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * The app's Gson writes byte[] as Base64 (wrapped every 76 characters) and Date as
 * "EEE, dd MMM yyyy HH:mm:ss z"; it reads a Date as epoch milliseconds first. So the server reads
 * both forms and writes dates as milliseconds and bytes as plain Base64.
 */
final class Json {

    static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(byte[].class, (JsonSerializer<byte[]>) (src, type, ctx) ->
                    new JsonPrimitive(Base64.getEncoder().encodeToString(src)))
            .registerTypeHierarchyAdapter(byte[].class, (JsonDeserializer<byte[]>) (json, type, ctx) ->
                    Base64.getMimeDecoder().decode(json.getAsString()))
            .registerTypeHierarchyAdapter(Date.class, (JsonSerializer<Date>) (src, type, ctx) ->
                    new JsonPrimitive(src.getTime()))
            .registerTypeHierarchyAdapter(Date.class, (JsonDeserializer<Date>) (json, type, ctx) ->
                    date(json.getAsString()))
            .disableHtmlEscaping()
            .create();

    private static final String[] DATE_PATTERNS = {"EEE, dd MMM yyyy HH:mm:ss z", "EEE MMM dd HH:mm:ss z yyyy"};

    private Json() {}

    static Date date(String text) {
        if (text.matches("-?\\d+")) return new Date(Long.parseLong(text));
        for (String pattern : DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }
}
