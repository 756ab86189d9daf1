/*
 * Final confirmation outcomes, each pairing a numeric-string code with a description, plus a
 * lookup from a received code back to its constant.
 */
package za.co.torbeto.phoenix.common.global.acs.enums;

import java.util.Arrays;
import java.util.Optional;

public enum FinalConfirmationStatus {
    SUCCESSFUL("0", "Successfully received final status"),
    EXPIRED("1", "Timer on browser expired before response was received"),
    GENERAL_ERROR("2", "General Error"),
    CANCELED("3", "Canceled");

    FinalConfirmationStatus(String code, String description) {
        this.code = code;
        this.description= description;
    }

    private final String code;
    private final String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matches codes case-insensitively over all constants. An unknown or null code gives an empty
     * Optional, since equalsIgnoreCase returns false for null. Codes are distinct, so at most one
     * constant can match; for example, "3" yields CANCELED.
     */
    public static Optional<FinalConfirmationStatus> fromCode(String code) {
        return Arrays.stream(values())
                .filter(status -> status.getCode().equalsIgnoreCase(code))
                .findAny();
    }
}
