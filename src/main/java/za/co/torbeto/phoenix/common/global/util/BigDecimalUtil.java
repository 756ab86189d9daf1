package za.co.torbeto.phoenix.common.global.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class BigDecimalUtil {
    public static final BigDecimal HUNDRED = new BigDecimal("100");

    private BigDecimalUtil() {
        throw new IllegalStateException("Cannot instantiate utility class");
    }

    /**
     * Equal
     * @param first First value
     * @param second Second value
     * @return boolean if values are equal, false if values are not equal
     */
    public static boolean firstValueEqualToSecondValue(BigDecimal first, BigDecimal second) {
        // Uses compareTo, so scale is ignored: 2.0 equals 2.00, unlike equals. Either value null
        // gives false.
        return first != null && second != null && first.compareTo(second) == 0;
    }

    /**
     * isNegative
     * @param value Value to evaluate is negative
     * @return boolean if value is negative, false if value is not negative
     */
    public static boolean isNegative(BigDecimal value) {
        if (value == null) {
            return Boolean.FALSE;
        }
        // Zero greater than the value means strictly below zero; null gives false instead of
        // throwing.
        return firstValueGreaterThanSecondValue(BigDecimal.ZERO, value);
    }

    /**
     * Greater than
     * @param first First value
     * @param second Second value
     * @return boolean if the first value is greater than the second value, false if the first value is not greater than the second value
     */
    public static boolean firstValueGreaterThanSecondValue(BigDecimal first, BigDecimal second) {
        // Null in either argument throws NullPointerException.
        return first.compareTo(second) > 0;
    }

    /**
     * isGreaterThanZero
     * @param value value to evaluate
     * @return boolean if value is greater than zero, false if value is not greater than zero
     */
    public static boolean isGreaterThanZero(BigDecimal value) {
        if (value == null) {
            return Boolean.FALSE;
        }
        return firstValueGreaterThanSecondValue(value, BigDecimal.ZERO);
    }

    /**
     * Between inclusive from
     * @param value Value to evaluate
     * @param from Value from to test against
     * @param to Value to test against
     * @return boolean if value is between from and to, false if the value is not between from and to
     */
    public static boolean isBetweenInclusiveFrom(BigDecimal value, BigDecimal from, BigDecimal to) {
        // Both ends are inclusive: 5 with from 5 and to 10 gives true, as does 10.
        return firstValueGreaterOrEqualToSecondValue(value, from) && firstValueGreaterOrEqualToSecondValue(to, value);
    }


    /**
     * Greater than or equal
     * @param first First value
     * @param second Second value
     * @return boolean if the first value is greater than or equal to the second value, false if the first value is not greater than the second value
     */
    public static boolean firstValueGreaterOrEqualToSecondValue(BigDecimal first, BigDecimal second) {
        return first.compareTo(second) >= 0;
    }

    /**
     * Greater than or equal
     * @param first First value
     * @param second Second value
     * @return boolean if the first value is greater than or equal to the second value, false if the first value is not greater than the second value
     */
    public static boolean firstValueGreaterOrEqualToSecondValue(BigDecimal first, double second) {
        // BigDecimal.valueOf uses the double's shortest string form, so 0.1 compares as exactly
        // 0.1.
        return firstValueGreaterOrEqualToSecondValue(first, BigDecimal.valueOf(second));
    }

    /**
     * Get percentage
     * @param part Part
     * @param whole Whole
     * @return the percentage part represents of whole
     */
    public static double getPercentage(BigDecimal part, BigDecimal whole) {
        // The quotient is rounded to two decimals before scaling, so results move in whole-percent
        // steps: 1 of 3 gives 0.33, then 33.
        return divide(part, whole).doubleValue() * 100;
    }

    /**
     * divide
     * @param dividend Dividend
     * @param divisor Divisor
     * @return the quotient from dividend and divisor, rounded to two decimals
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        // A zero divisor throws ArithmeticException; HALF_UP rounds 2 divided by 3 to 0.67.
        return dividend.divide(divisor, 2, RoundingMode.HALF_UP);
    }

    /**
     * Standard format
     * @param value BigDecimal Value
     * @return String formatted value
     */
    public static String standardFormat(BigDecimal value) {
        Locale currentLocale = new Locale("en", "UK");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(currentLocale);
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(' ');

        // This pattern has no grouping, so no spaces appear: 1234.5 gives 1234.50; DecimalFormat
        // rounds half-even, so 2.345 gives 2.34.
        DecimalFormat decimalFormat = new DecimalFormat("#############0.00", otherSymbols);
        return decimalFormat.format(value);
    }

    /**
     * Space groups format
     * @param value BigDecimal Value
     * @return String formatted value
     */
    public static String spaceGroupingsAndNoDecimals(BigDecimal value) {
        // Groups every three digits with spaces and rounds to whole numbers: 1234567.6 gives 1 234
        // 568.
        return spaceGroupings(value, "#,###,##0");
    }

    /**
     * Space groups format
     * @param value BigDecimal Value
     * @return String formatted value
     */
    public static String spaceGroupingsWithTwoDecimalPlaces(BigDecimal value) {
        // The integer part uses only #, so 0.5 gives .50, while 1234.5 gives 1 234.50.
        return spaceGroupings(value, "#,###,###.00");
    }

    /**
     * Space groups format
     * @param value BigDecimal Value
     * @param pattern Pattern
     * @return String formatted value, "null" if value is null
     */
    private static String spaceGroupings(BigDecimal value, String pattern) {
        if (value == null) {
            // Null gives the literal text null rather than an exception.
            return "null";
        }

        // Symbols are set explicitly so output keeps a dot decimal and space grouping whatever the
        // default locale is.
        Locale currentLocale = new Locale("en", "UK");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(currentLocale);
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(' ');

        DecimalFormat decimalFormat = new DecimalFormat(pattern, otherSymbols);
        return decimalFormat.format(value);
    }

    /**
     * Return ZERO if null
     * @param bigDecimal BigDecimal
     * @return BigDecimal the value or 0 if value is null
     */
    public static BigDecimal getOrDefaultToZero(BigDecimal bigDecimal) {
        return bigDecimal == null ? BigDecimal.ZERO : bigDecimal;
    }

    /**
     * Return default value if null
     * @param bigDecimal BigDecimal
     * @param defaultValue value to default too
     * @return BigDecimal the value or defaultValue if value is null
     */
    public static BigDecimal getOrDefaultTo(BigDecimal bigDecimal, BigDecimal defaultValue) {
        return bigDecimal == null ? defaultValue : bigDecimal;
    }
}
