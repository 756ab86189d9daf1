package za.co.torbeto.phoenix.common.global.util;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

/**
 * Class for accessing functionality related to South African Ids
 *
 */
public final class RSAIDUtil {

    private RSAIDUtil() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Validates whether an id is a valid South African id, ensuring that the 1st 13 digits
     * conform to the standard South African id specification
     *
     * @param idNumber The South African id number you want to validate
     * @return {@link ErrorCode#SUCCESS} if the id is valid, otherwise a valid ErrorCodes instance
     */
    public static ErrorCode validRSAID(String idNumber) {
        if (StringUtils.isBlank(idNumber)) {
            return ErrorCode.INVALID_ID_NUMBER;
        }

        // Requires exactly 13 characters after trimming.
        idNumber = idNumber.trim();
        if (!(idNumber.trim().length() == 13)) {
            return ErrorCode.INVALID_ID_NUMBER;
        }
        if (!validCitizenship(idNumber)) {
            return ErrorCode.INVALID_ID_CITIZENSHIP;
        }
        if (validRSAIDCheckDigit(idNumber)) {
            return ErrorCode.SUCCESS;
        } else {
            return ErrorCode.INVALID_ID_NUMBER;
        }
    }

    private static boolean validCitizenship(String idNumber) {
        // The 11th character (index 10) must be 0 or 1.
        String citizenship = idNumber.substring(10, 11);
        return citizenship.equals("1") || citizenship.equals("0");
    }

    private static boolean validRSAIDCheckDigit(String id) {
        int checkDigit;
        String evenDigit;
        String evenSumPart = "";
        int countHelper;
        int doubledEvenSum = 0;
        int oddPositionSum = 0;
        String multipliedEvenSum;
        int checkDigitPart;
        // The 13th digit is the check digit. Any non-digit in the ID throws NumberFormatException
        // out of validRSAID.
        checkDigit = Integer.parseInt(id.substring(12));
        for (countHelper = 0; countHelper < 12; countHelper++) {
            int i = countHelper + 1;
            // i is the 1-based position. Digits at even positions 2 to 12 are joined into one
            // six-digit number. Digits at odd positions 1 to 11 are added directly into oddPositionSum.
            if (isEven(i)) {
                evenDigit = id.substring(countHelper, i);
                evenSumPart = evenSumPart + evenDigit;
            } else {
                oddPositionSum = oddPositionSum + Integer.parseInt(id.substring(countHelper, i));
            }
        }
        // At most 999999 × 2 = 1999998, which fits in an int. Its individual digits are then
        // summed into doubledEvenSum.
        multipliedEvenSum = String.valueOf(Integer.parseInt(evenSumPart) * 2);
        for (countHelper = 0; countHelper < multipliedEvenSum.length(); countHelper++) {
            int i = countHelper + 1;
            doubledEvenSum = doubledEvenSum + Integer.parseInt(multipliedEvenSum.substring(countHelper, i));
        }
        // A total of 37 gives 10 - 7 = 3. A total ending in 0 gives 10, which matches a check
        // digit of 0.
        checkDigitPart = 10 - (oddPositionSum + doubledEvenSum) % 10;
        return (checkDigitPart == 10) && (checkDigit == 0) || (checkDigitPart == checkDigit);
    }

    private static boolean isEven(int i) {
        return (i & 1) == 0;
    }
}
