/*
 * Produces a one-time code, a random int from 1 to 100000 inclusive.
 */
package za.co.torbeto.phoenix.common.global.util;

import java.io.Serializable;

public class OTPUtil implements Serializable {

    public static int generateOTP() {
        return RandomUtil.getRandomInt(1, 100000);
    }

}
