package za.co.torbeto.phoenix.common.global.util;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil implements Serializable {

    /**
     * Generates a random integer between the <tt>min</tt> and <tt>max</tt>
     *
     * @param min specifies the minimum boundary (inclusive)
     * @param max specifies the maximum boundary (inclusive)
     * @return an random integer with the minimum boudary of <tt>min</tt> and a maximum boundary of <tt>max</tt>
     */
    public static int getRandomInt(int min, int max) {
        Random rand = new SecureRandom();
        // Both bounds are inclusive. max - min + 1 must be positive, or nextInt throws
        // IllegalArgumentException. Each call creates a new SecureRandom.
        return min + rand.nextInt((max - min) + 1);
    }

}
