/*
 * Turns "key:value" tag strings into a map from trimmed key to trimmed value.
 */
package za.co.torbeto.phoenix.common.global.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class SibUtil {

    private SibUtil() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }


    public static Map<String, String> parseTags(List<String> tags) {
        if (tags == null) {
            return new HashMap<>();
        }
        // A null list gives an empty map. A duplicate key makes Collectors.toMap throw
        // IllegalStateException, a tag without a colon fails at get(1), and text after a second
        // colon is dropped.
        return tags.stream()
                .map(SibUtil::splitTagIntoComponents)
                .collect(Collectors.toMap(x -> x.get(0), y -> y.get(1)));
    }

    private static List<String> splitTagIntoComponents(String input) {
        return Arrays.stream(input.split(":"))
                .map(String::trim)
                .collect(Collectors.toList());
    }


}
