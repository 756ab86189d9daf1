/*
 * States whether a fee settles, keyed by a two-digit code.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;

public enum FeeSettlementIndicator {
    NOT_APPLICABLE("00", "Settlement does not apply to this fee"),
    SETTLEMENT("01", "Settle as per settlement data");

    private final String value, description;

    FeeSettlementIndicator(String value, String description) {
        this.value = value;
        this.description = description;
    }
    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
    /**
     * Only 01 gives SETTLEMENT. The inputs 00, null, other text and even 1 without its leading
     * zero all give NOT_APPLICABLE.
     */
    public static FeeSettlementIndicator from(String code){
        return Arrays.stream(FeeSettlementIndicator.values())
                .filter(indicator->indicator.getValue().equalsIgnoreCase(code))
                .findAny().orElse(NOT_APPLICABLE);
    }
}
