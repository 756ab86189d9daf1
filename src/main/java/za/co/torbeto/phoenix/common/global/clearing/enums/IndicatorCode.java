/*
 * Settlement handling indicators B, C and M, each with a long description.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;

public enum IndicatorCode {
    BILATERAL("B", "Bilateral settlement agreement applies; the clearing system clears the transaction but does not settle it"),
    COLLECTION("C", "Collection Only - The transaction is On-Us or intraprocessor and was cleared and settled outside the clearing system"),
    MASTERCARD("M", "Mastercard clearing and net settlement; the clearing system should clear and settle the transaction.");

    private final String code;
    private final String description;

    IndicatorCode(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {return code;}
    public String getDescription() {return description;}
    /**
     * Unlike the fallback-style lookups, a miss here returns null rather than a constant, so
     * results need a null check before use. Matching is case-insensitive, so b gives BILATERAL,
     * and a null argument also ends in null.
     */
    public static IndicatorCode from(String value) {
        return Arrays.stream(IndicatorCode.values())
                .filter(code->code.getCode().equalsIgnoreCase(value))
                .findAny().orElse(null);
    }
}
