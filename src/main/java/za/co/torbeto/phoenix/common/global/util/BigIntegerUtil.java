/*
 * Compares BigInteger and Long values with explicit null rules: two nulls are equal, and a
 * non-null value counts as greater than null. The Long overloads convert through
 * BigInteger.valueOf and reuse the BigInteger comparisons.
 */
package za.co.torbeto.phoenix.common.global.util;

import java.io.Serializable;
import java.math.BigInteger;

public class BigIntegerUtil implements Serializable {

    public static boolean firstEqual2Second(BigInteger first, BigInteger second) {
        // Two nulls count as equal, and exactly one null counts as unequal.
        if (first == null && second == null) {
            return true;
        }

        return first != null && second != null && first.compareTo(second) == 0;
    }

    /**
     * Null sorts below any value: (5, null) is true, while (null, 5) and (null, null) are false.
     */
    public static boolean firstGreaterThanSecond(BigInteger first, BigInteger second) {
        if (first == null && second == null) {
            return false;
        }
        if (first == null && second != null) {
            return false;
        }
        if (first != null && second == null) {
            return true;
        }

        return first.compareTo(second) > 0;
    }

    /**
     * Mirrors firstGreaterThanSecond, so (null, 5) is true and (5, null) is false.
     */
    public static boolean firstLessThanSecond(BigInteger first, BigInteger second) {
        if (first == null && second == null) {
            return false;
        }
        if (first == null && second != null) {
            return true;
        }
        if (first != null && second == null) {
            return false;
        }

        return first.compareTo(second) < 0;
    }

    /**
     * BigInteger.valueOf takes a primitive long, so a null Long is unboxed first and throws
     * NullPointerException before the null rules above apply.
     */
    public static boolean firstEqual2Second(Long first, BigInteger second) {
        return firstEqual2Second(BigInteger.valueOf(first),second);
    }

    /**
     * Converts only the second argument and routes through the Long/BigInteger overload, which
     * converts the first.
     */
    public static boolean firstEqual2Second(Long first, Long second) {
        return firstEqual2Second(first,BigInteger.valueOf(second));
    }

    public static boolean firstLessThanSecond(Long first, Long second) {
        return firstLessThanSecond(BigInteger.valueOf(first),BigInteger.valueOf(second));
    }

    public static boolean firstGreaterThanSecond(Long first, Long second) {
        return firstGreaterThanSecond(BigInteger.valueOf(first),BigInteger.valueOf(second));
    }

}
