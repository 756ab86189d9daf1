/*
 * Pairs numeric retrieval document codes with descriptions and resolves a number back to its
 * constant.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;
import java.util.Optional;

/**
 * Retrieval Document Code Enum.
 */
public enum RetrievalDocumentCode {

    ORIGINAL(1, "Hard copy original document"),
    COPY(2, "Copy or Image of original document"),
    SUBSTITUTE_DRAFT(4, "Substitute Draft");

    private final int code;
    private final String description;

    RetrievalDocumentCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Scans every constant for an equal code, and the codes are distinct, so at most one matches;
     * an unlisted number such as 3 gives null rather than an exception, so callers must check the
     * result.
     */
    public static RetrievalDocumentCode from(int value) {
        Optional<RetrievalDocumentCode> mode = Arrays.stream(RetrievalDocumentCode.values())
                .filter(o -> o.getCode() == value)
                .findAny();

        return mode.orElse(null);
    }
}
