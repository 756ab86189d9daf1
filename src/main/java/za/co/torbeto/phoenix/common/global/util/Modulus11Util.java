package za.co.torbeto.phoenix.common.global.util;

public class Modulus11Util {

    /**
     * Returns a {@link String} representation of <tt>aStringToAddCheckDigitTo</tt>
     * with a check digit included.
     *
     * @param aStringToAddCheckDigitTo The String that you want to add a check digit to
     * @return The original string with a modulus 11 check digit
     */
    public static String addCheckDigit(String aStringToAddCheckDigitTo) {

        int total = 0;
        int weightedBlock = 0;
        int remainder = 0;
        int checkDigit = 0;
        int currentPosition = 0;

        for (currentPosition = 0; currentPosition <= (aStringToAddCheckDigitTo.length() - 1); currentPosition++) {

            // Weights run from length + 1 on the first character down to 2 on the last, leaving
            // weight 1 for the appended digit. Weights of 10 or more are raised by 2. For "123"
            // the weights 4, 3, 2 give 16, 16 % 11 = 5, the check digit is 6, and the result is
            // "1236".
            weightedBlock = aStringToAddCheckDigitTo.length() + 1 - currentPosition;

            if (weightedBlock >= 10) {

                weightedBlock += 2;

            }

            // Every character must be a decimal digit, or Integer.parseInt throws
            // NumberFormatException.
            total += weightedBlock * Integer.parseInt(aStringToAddCheckDigitTo.substring(currentPosition, (currentPosition + 1)));

        }

        remainder = total % 11;

        checkDigit = 11 - remainder;

        if (checkDigit == 11) {

            checkDigit = 0;

        }

        if (checkDigit == 10) {

            throw new IllegalArgumentException("No single modulus 11 check digit exists for: " + aStringToAddCheckDigitTo);

        }

        return aStringToAddCheckDigitTo.toString() + checkDigit;

    }

    /**
     * Returns true if <tt>aString</tt> has a valid modulus 11 check digit
     * and false if it doesn't.
     *
     * @param aString The String that you want to validate
     * @return True if the modulus 11 check the last digit of the string, and false if it doesn't
     */
    public static boolean validateCheckDigit(String aString) {

        int total = 0;
        int weightedBlock = 0;
        int remainder = 0;

        for (int currentPosition = 0; currentPosition <= (aString.length() - 1); currentPosition++) {

            // The same weights as addCheckDigit, shifted so the last character gets weight 1.
            // "1236" gives 4 + 6 + 6 + 6 = 22, and 22 % 11 = 0.
            weightedBlock = aString.length() - currentPosition;

            if (weightedBlock >= 10) {

                weightedBlock += 2;

            }

            total += weightedBlock * Integer.parseInt(aString.substring(currentPosition, (currentPosition + 1)));

        }

        remainder = total % 11;

        return (remainder == 0);

    }

}
