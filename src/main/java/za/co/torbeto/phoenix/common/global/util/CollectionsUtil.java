package za.co.torbeto.phoenix.common.global.util;

import java.util.Arrays;
import java.util.Collection;

public final class CollectionsUtil {

    private CollectionsUtil() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Convert Collection into String format
     * @param collection Collection
     * @return String
     */
    public static String toString(Collection<?> collection) {
        // Null and empty both give [].
        if (collection == null || collection.isEmpty()) {
            return Arrays.toString(new String[]{});
        }
        String[] strings = new String[collection.size()];
        int i = 0;
        for (Object string : collection) {
            // Null elements render as null: a list of 1, null, 2 gives [1, null, 2].
            strings[i++] = String.valueOf(string);
        }
        return "[" + String.join(", ", strings) + "]";
    }

    /**
     * Get safe byte array length
     * @param byteArray byte array
     * @return int size
     */
    public static int getByteArrayLength(byte[] byteArray) {
        // Null counts as length zero.
        return byteArray == null ? 0 : byteArray.length;
    }

    /**
     * Get safe collection size
     * @param collection Collection
     * @return int size
     */
    public static int getCollectionSize(Collection<?> collection) {
        return collection != null ? collection.size() : 0;
    }

    /**
     * Is empty
     * @param collection Collection
     * @return boolean true if empty, false is not empty
     */
    public static boolean isEmpty(Collection<?> collection) {
        // Null and empty are both treated as empty.
        return getCollectionSize(collection) == 0;
    }
}
