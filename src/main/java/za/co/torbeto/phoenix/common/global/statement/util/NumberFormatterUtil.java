/*
 * Static helpers for display amounts: getFormattedValue rounds to whole units, and
 * getFormattedNumberString renders with space grouping and a dot decimal separator, printing "-"
 * for any value equal to zero.
 */
package za.co.torbeto.phoenix.common.global.statement.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class NumberFormatterUtil {
    private static final DecimalFormatSymbols DECIMAL_FORMAT_SYMBOLS;

    static {
        DECIMAL_FORMAT_SYMBOLS = new DecimalFormatSymbols();
        DECIMAL_FORMAT_SYMBOLS.setDecimalSeparator('.');
        DECIMAL_FORMAT_SYMBOLS.setGroupingSeparator(' ');
    }

    private NumberFormatterUtil() {
        throw new UnsupportedOperationException("Utility class");
    }

    public static String getFormattedNumberString(BigDecimal value) {
        if (value == null) {
            return null;
        } else if (value.compareTo(BigDecimal.ZERO) == 0) {
            return "-";
        }

        String pattern;
        // Only a scale of exactly 0 uses the integer pattern: 1234 gives "1 234", 1234.5 gives "1
        // 234.50", and 1E+3, whose scale is -3, gives "1 000.00".
        if (value.scale() == 0) {
            pattern = "#,##0";
        } else {
            pattern = "#,##0.00";
        }
        DecimalFormat decimalFormat = new DecimalFormat(pattern, DECIMAL_FORMAT_SYMBOLS);
        return decimalFormat.format(value);
    }

    public static BigDecimal getFormattedValue(BigDecimal value) {
        BigDecimal newValue = (value == null ? BigDecimal.ZERO : value);
        // Null becomes 0; HALF_UP turns 2.5 into 3 and -2.5 into -3.
        return newValue.setScale(0, RoundingMode.HALF_UP);
    }
}
