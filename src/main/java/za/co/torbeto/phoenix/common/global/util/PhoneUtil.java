package za.co.torbeto.phoenix.common.global.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to check the correctness of phone numbers, uses the google {@link PhoneNumberUtil} API for validations
 */
public final class PhoneUtil {

    private static final Logger log = Logger.getLogger(PhoneUtil.class.getName());

    private static final PhoneNumberUtil PHONE_NUMBER_UTIL = PhoneNumberUtil.getInstance();

    private PhoneUtil() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }

    public static String composeFullPhoneNumber(String phoneNumber, String internationalPrefix) {
        if (StringUtil.nullOrEmpty(internationalPrefix)) {
            // When StringUtil.nullOrEmpty reports no prefix, 27 is used.
            internationalPrefix = "27"; //default to SA
        }
        // The length is tested before trimming. Longer numbers lose their first character, so
        // "0821234567" with "27" becomes "27821234567".
        if (phoneNumber.length() > 8) {
            return internationalPrefix.trim() + phoneNumber.trim().substring(1);
        }
        return internationalPrefix.trim() + phoneNumber.trim();
    }

    /**
     * Determines whether the phone number passed to the function is a valid one.
     *
     * @param phoneNumber             The phone number you want to validate
     * @param phoneNumberCountyNumber The country calling code eg. SA = 27
     * @return True if the phone number is valid, false otherwise
     */
    public static boolean isPhoneNumberValid(String phoneNumber, String phoneNumberCountyNumber) {
        if (StringUtils.isBlank(phoneNumberCountyNumber) || StringUtils.isBlank(phoneNumber)) {
            return false;
        }
        try {
            // A non-numeric country code throws NumberFormatException, which the catch below turns
            // into false.
            String regionCode = PHONE_NUMBER_UTIL.getRegionCodeForCountryCode(Integer.parseInt(phoneNumberCountyNumber));
            log.log(Level.INFO, "Region code: {0}", regionCode);
            PhoneNumber phoneNumberToCheck = PHONE_NUMBER_UTIL.parse(phoneNumber, regionCode);
            // Checked against the region resolved from the country code, not just the number's own
            // format.
            boolean isValid = PHONE_NUMBER_UTIL.isValidNumberForRegion(phoneNumberToCheck, regionCode);
            log.log(Level.INFO, "Phone number {0} {1}: is valid = {2}", new Object[]{phoneNumberCountyNumber, phoneNumber, isValid});
            return isValid;
        } catch (Exception ex) {
            // Any parse or lookup failure is logged and reported as an invalid number, never
            // thrown.
            log.log(Level.SEVERE, ex, () -> "Exception caught: " + ex.getMessage());
            return false;
        }
    }

}
