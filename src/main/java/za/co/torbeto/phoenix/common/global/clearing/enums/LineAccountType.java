/*
 * Two-digit account type codes used on transaction lines, resolved from text by fromValueCode.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;
import java.util.Optional;

public enum LineAccountType {
    DEFAULT_ACCOUNT("00"),
    SAVINGS_ACCOUNT("10"),
    CHECKING_ACCOUNT("20"),
    CREDIT_CARD_ACCOUNT("30"),
    CORPORATE("39"),
    STORED_VALUE_ACCOUNT("60");
    private final String valueCode;

    LineAccountType(String valueCode) {
        this.valueCode = valueCode;
    }

    public String getValueCode() {
        return valueCode;
    }

    /**
     * Returns Optional.empty() for an unlisted or null code. The compare is exact on the two
     * characters, so 10 gives SAVINGS_ACCOUNT but 1 gives empty.
     */
    public static Optional<LineAccountType> fromValueCode(String valueCode){
        return Arrays.stream(LineAccountType.values())
                .filter(type -> type.getValueCode().equalsIgnoreCase(valueCode))
                .findAny();
    }
}
