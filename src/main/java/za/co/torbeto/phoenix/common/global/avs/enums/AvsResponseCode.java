/*
 * Maps AVS result codes to a description and a two-character switch code, with a lookup by result
 * code.
 */
package za.co.torbeto.phoenix.common.global.avs.enums;

import java.util.Arrays;

import lombok.Getter;

@Getter
public enum AvsResponseCode {

    SUCCESSFUL("0000", "Completed Successfully", "00"),
    TIMEOUT_CREDITOR_AGENT("AB05", "Timeout", "68"),
    OFFLINE_AGENT("AB07", "Institution Unavailable", "91"),
    TRANSACTION_FORBIDDEN("AG01", "General Error", "05"),
    TRANSACTION_NOT_SUPPORTED("AG03", "Invalid Transaction", "12"),
    INVALID_DATE("DT01", "Invalid Date", "Q0"),
    INVALID_FILE_FORMAT("FF01", "Format Error", "30"),
    SYNTAX_ERROR("FF02", "Error", "06"),
    BANK_SYSTEM_PROCESSING_ERROR("FF10", "System Malfunction", "96"),
    INVALID_BANK_IDENTIFIER("RC02", "Bank not supported", "31");

    final private String code;
    final private String description;
    final private String avsSwitchCode;

    AvsResponseCode(String code, String description, String avsSwitchCode) {
        this.code = code;
        this.description = description;
        this.avsSwitchCode = avsSwitchCode;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals the
     * argument, or null when none matches. A null argument also gives null, because
     * String.equals(null) is false. For example, "FF10" gives BANK_SYSTEM_PROCESSING_ERROR, whose
     * switch code is "96".
     */
    public static AvsResponseCode ofCode(String code) {

        return Arrays.stream(AvsResponseCode.values()).filter(as -> as.getCode().equals(code)).findFirst().orElse(null);

    }

}
