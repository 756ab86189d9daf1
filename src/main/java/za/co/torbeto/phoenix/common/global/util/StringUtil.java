/*
 * Static helpers for strings used across the application: blank checks, trimming and fixed-width
 * padding, name and initials formatting, accent stripping, card number grouping, placeholder
 * substitution, and round-tripping maps and collections through delimited text or JSON. Most
 * methods are standalone, but several build on each other, such as the list conversion reducing
 * through commaAppend, the padding overloads funnelling into the five-argument version, and the
 * last-four-digits helper splitting the grouped card number. The class holds no mutable state; the
 * one shared ObjectMapper is used only for serialization.
 */
package za.co.torbeto.phoenix.common.global.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.exception.ParameterResolutionException;

public class StringUtil {

    /**
     * Shared mapper used only by toJsonString; deserialization builds its own mapper on each call.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private StringUtil() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }

    /**
     * If the accumulated string is null or blank it is replaced rather than extended, so reducing
     * ["a","b"] from "" gives "a,b" with no leading comma.
     */
    public static String commaAppend(String string, String string1) {
        if (nullOrEmpty(string)) {
            return string1;
        }

        return string + "," + string1;
    }

    /**
     * Whitespace-only strings count as empty because the check runs on the trimmed value.
     */
    public static boolean nullOrEmpty(String string) {
        if (string == null) {
            return true;
        }

        return string.trim().equals("");
    }

    public static boolean notNullOrEmpty(String string) {
        if (string == null) {
            return false;
        }

        return !string.trim().equals("");
    }

    public static String getFirst(String string, int charCount) {
        if (string == null) {
            return null;
        }

        if (string.length() <= charCount) {
            return string;
        }

        return string.substring(0, charCount);
    }

    public static String getFirstAndLastName(String firstName, String lastName) {
        return String.format("%s %s", firstName.trim(), lastName.trim());
    }

    public static String getInitialsAndLastName(String firstName, String middleNames, String lastName) {
        return String.format("%s %s", getInitials(firstName, middleNames), lastName);
    }

    /**
     * Takes the first character of the untrimmed first name plus the first character of each
     * space-separated middle name, skipping blank pieces from repeated spaces; ("John", "Peter
     * Paul") gives "JPP".
     */
    public static String getInitials(String firstName, String middleNames) {
        if (nullOrEmpty(firstName)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(firstName.charAt(0));

        String[] middleNamesArray = middleNames == null ? new String[0] : middleNames.split(" ");

        for (String middleName : middleNamesArray) {
            if (!nullOrEmpty(middleName)) {
                sb.append(middleName.charAt(0));
            }
        }

        return sb.toString();
    }

    /**
     * Left-pads with zeros and then keeps the rightmost digitCount characters, so (42, 5) gives
     * "00042" and (123456, 3) gives "456".
     */
    public static String getLastNDigitsAndZeroFillNumber(long number, int digitCount) {
        String leftPadNum = StringUtils.leftPad(String.valueOf(number), digitCount, "0");
        return leftPadNum.substring(leftPadNum.length()-digitCount);
    }

    public static String getStringOfLengthAndFill(String string, int length, boolean padWithZeroes) {
        return getStringOfLengthAndFill(string, length, padWithZeroes, null);
    }

    public static String getStringOfLengthAndFill(String string, int length, boolean padWithZeroes, String defaultValue) {
        return getStringOfLengthAndFill(string, length, padWithZeroes, defaultValue, " ");
    }

    /**
     * The default value is used only when the trimmed input is blank and the default itself is not
     * blank; otherwise the trimmed input is used. The result is padded, then cut to exactly length
     * characters from the left: ("123", 5, true) gives "00123", and ("abcdef", 3, false) gives
     * "abc".
     */
    public static String getStringOfLengthAndFill(String string, int length, boolean padWithZeroes, String defaultValue, String fillCharacter) {

        if (string == null) {
            string = "";
        } else {
            string = string.trim();
        }

        if (!nullOrEmpty(string) || !notNullOrEmpty(defaultValue)) {
            defaultValue = string;
        }

        if (padWithZeroes) {
            return StringUtils.leftPad(defaultValue, length, "0").substring(0, length);
        }

        return StringUtils.rightPad(defaultValue, length, fillCharacter).substring(0, length);
    }

    /**
     * NFKD splits accented letters into a base letter and combining marks, the marks are dropped
     * as non-ASCII, and remaining symbols become spaces; "José-Luis" becomes "Jose Luis".
     */
    public static String replaceAccentedAndNonAlphaNuericWithSpace(String string) {

        if (StringUtils.isBlank(string)) {
            return "";
        }

        return replaceAllNonAlphaNumericWithSpaceAndTrim(Normalizer.normalize(string, Normalizer.Form.NFKD)
                .replaceAll("[^\\p{ASCII}]", "")).replace("  ", " ");
    }

    public static String replaceAllNonAlphaNumericWithSpaceAndTrim(String string) {
        return replaceAllNonAlphaNumericWithSpace(string).trim();
    }

    public static String replaceAllNonAlphaNumericWithSpace(String string) {

        return string.replaceAll("[^A-Za-z0-9 ]", " ");
    }

    /**
     * Splits on each single whitespace character, so runs of spaces keep their empty tokens and
     * come back unchanged, while tabs come back as spaces; "JOHN SMITH" gives "John Smith".
     */
    public static String toMixedCase(String fullName) {
        if(fullName == null) {
            return null;
        }

        if(fullName.isEmpty()) {
            return fullName;
        }

        return Arrays.stream(fullName.split("\\s"))
                .map(a -> a.toLowerCase())
                .map(StringUtils::capitalize)
                .collect(Collectors.joining(" "));
    }


    /**
     * The "####,####" pattern sets a grouping size of four, and the grouping separator is replaced
     * by a space, so 1234567812345678 formats as "1234 5678 1234 5678".
     */
    public static String formatCardPan(long pan) {
        Locale locale = new Locale("en", "UK");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(locale);
        otherSymbols.setGroupingSeparator(' ');
        return new DecimalFormat("####,####", otherSymbols).format(pan);
    }

    public static String formatCardPan(String pan) {
        return formatCardPan(Long.valueOf(pan));
    }

    /**
     * Returns the last space-separated group of the formatted number; for a 16-digit number that
     * group is the last four digits.
     */
    public static String getLastFourPanDigits(long pan) {
        String[] panParts = formatCardPan(pan).split(" ");

        return panParts[panParts.length - 1];
    }

    /**
     * Returns the first and last space-separated tokens; a reference with no spaces yields the
     * same token in both slots.
     */
    public static String[] getDOReferenceComponents(String moreAliveReference) {

        if (moreAliveReference == null) {
            return null;
        }

        String[] dOReferenceComponents = new String[2];
        String[] referenceComponents = moreAliveReference.split(" ");
        dOReferenceComponents[0] = referenceComponents[0];
        dOReferenceComponents[1] = referenceComponents[referenceComponents.length-1];
        return dOReferenceComponents;
    }

    public static boolean containsRestrictedSqlVerbs(String sql) {
        return sql.toLowerCase().contains("update")
                || sql.toLowerCase().contains("delete")
                || sql.toLowerCase().contains("drop")
                || sql.toLowerCase().contains("insert");
    }

    public static String convertToStringList(Collection<String> strings) {
        // Reduces from an empty seed through commaAppend, so ["a","b","c"] gives "a,b,c" and an
        // empty collection gives "".
        return strings.stream().reduce("", StringUtil::commaAppend);
    }

    public static Collection<String> convertToCollectionOfStrings(String commaSeperatedString) {
        // Collects into a set, so entries that are equal after trimming collapse into one.
        return Stream.of(commaSeperatedString.split(","))
                .map(String::trim)
                .collect(Collectors.toSet());
    }

    public static String getLastNDigits(long input, int digitCount) {
        String reference = String.valueOf(input);

        return reference.substring(reference.length()-digitCount);
    }

    /**
     * Each "${key}" is replaced with the value's toString; any "${" left afterwards causes an
     * exception, including one introduced by a substituted value. Example: "Hi ${name}" with
     * name=Bob gives "Hi Bob".
     */
    public static String resolveCustomParams(String rawString, Map<String, ?> parameters) {
        for (Map.Entry<String, ?> parameterEntry: parameters.entrySet()) {
            rawString = rawString.replace(
                    "${" + parameterEntry.getKey() + "}",
                    parameterEntry.getValue().toString()
            );
        }
        if(rawString.contains("${")) {
            throw new ParameterResolutionException(rawString, parameters);
        }
        return rawString;
    }

    /**
     * Uses the default format Item1:Value|Item2:Value
     */
    public static Map<String, String> convertStringToMap(String serializedString) {
        return convertStringToMap(serializedString, "\\|", ":");
    }


    /**
     * Both delimiters are regular expressions passed to split, which is why the default item
     * delimiter is the escaped "\\|". "A:1|B:2" gives {A=1, B=2}; a repeated key makes toMap
     * throw, and an item with no key-value delimiter fails when its second element is read.
     */
    public static Map<String, String> convertStringToMap(String serializedString, String itemDelimiter, String keyValuedelimiter) {
        // Input Validation
        if(nullOrEmpty(itemDelimiter) || nullOrEmpty(keyValuedelimiter)) {
            throw new IllegalArgumentException("Delimiters cannot be null");
        }
        if (nullOrEmpty(serializedString)) {
            return new HashMap<>();
        }


        String[] entries = serializedString.split(itemDelimiter);
        return Arrays.stream(entries)
                .map(item -> item.split(keyValuedelimiter))
                .collect(Collectors.toMap(item -> item[0], item -> item[1]));
    }


    public static String convertMapToString(Map<String, ?> map) {
        return convertMapToString(map, ":", "|");
    }

    /**
     * Delimiters here are joined literally rather than used as regexes; item order follows the
     * map's iteration order.
     */
    public static String convertMapToString(Map<String, ?> map, String keyValueDelimiter, String itemDelimiter) {
        // Input Validation
        if(nullOrEmpty(itemDelimiter) || nullOrEmpty(keyValueDelimiter)) {
            throw new IllegalArgumentException("Delimiters cannot be null");
        }
        if (map == null || map.isEmpty()) {
            return "";
        }

        return map.entrySet().stream()
                .map(entry -> entry.getKey() + keyValueDelimiter + entry.getValue().toString())
                .collect(Collectors.joining(itemDelimiter));
    }

    public static String getMandateTaskName(String customerName, String reference) {
        return DocumentType.MANDATE.getText() + " for " + customerName + "(" + reference + ")";
    }

    public static String getMandateCustomerName(String customerName, String reference) {
        return customerName + "(" + reference + ")";
    }

    public static String toJsonString(Object data) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(data);
    }

    public static <T> T fromJsonStringToObject(String body, Class<T> responseClass) throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(body, responseClass);
    }

}
