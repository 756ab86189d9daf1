/*
 * Two-digit fee processing codes with descriptions. from() resolves a code string and uses
 * NOT_APPLICABLE for anything it cannot match.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;

public enum FeeProcessingCode {
    DEBIT("19", "Debit transaction destination"),
    CREDIT("29", "Debit transaction destination"),
    NOT_APPLICABLE("00", "Not Applicable");
    final String code, description;
    FeeProcessingCode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
    /**
     * The constant's code is the receiver, so a null value simply fails to match and returns
     * NOT_APPLICABLE. So does 9, because the match needs the exact string 19.
     */
    public static FeeProcessingCode from(String value){
        return Arrays.stream(FeeProcessingCode.values())
                .filter(code->code.getCode().equalsIgnoreCase(value))
                .findAny()
                .orElse(NOT_APPLICABLE);
    }
}
