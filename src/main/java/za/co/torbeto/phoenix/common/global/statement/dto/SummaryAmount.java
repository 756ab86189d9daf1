/*
 * Wraps one BigDecimal amount with two views: value() gives a two-decimal figure, and
 * getAsString() gives a whole-number display string built through NumberFormatterUtil.
 */
package za.co.torbeto.phoenix.common.global.statement.dto;

import java.math.BigDecimal;
import java.math.RoundingMode;

import za.co.torbeto.phoenix.common.global.statement.util.NumberFormatterUtil;

public class SummaryAmount {
    private final BigDecimal value;

    public SummaryAmount(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

    public SummaryAmount() {
        this.value = BigDecimal.ZERO;
    }

    public BigDecimal value() {
        // Null counts as zero; HALF_DOWN turns 12.345 into 12.34 and 12.346 into 12.35.
        return (value == null ? BigDecimal.ZERO : value).setScale(2, RoundingMode.HALF_DOWN);
    }

    public String getAsString() {
        // Rounds the raw field HALF_UP to whole units first: 1234.56 gives "1 235", while null or
        // 0.4 give "-".
        return NumberFormatterUtil.getFormattedNumberString(NumberFormatterUtil.getFormattedValue(value));
    }
}
