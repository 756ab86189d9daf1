package za.co.torbeto.phoenix.common.global.util;

public class IntegerUtil {

    /**
     * Returns a random int between 1 and max
     *
     * @param max The max Integer the random number is allowed to be
     * @return A random int between 1 and max.
     */
    public static int getRandomFrom1ToMax(int max) {
        int min = 1;
        // Math.random() is in [0, 1). Times max, truncated, plus 1, this gives 1 to max inclusive.
        // For max 6 the result is 1 to 6.
        return (int) (Math.random() * ((max - (min - 1)))) + min;
    }
}
