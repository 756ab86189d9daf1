/*
 * Trims a string and returns its UTF-8 bytes through a ByteArrayOutputStream; any exception,
 * including one from null input, is printed and yields null.
 */
package za.co.talderex.priviro;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class CompressionHelper {

    public byte[] compress(String input) {
        ByteArrayOutputStream obj = new ByteArrayOutputStream();
        byte[] bytes = null;

        try {
            obj.write(input.trim().getBytes(StandardCharsets.UTF_8));
            bytes = obj.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }


}
