/*
 * Maps numeric arrangement codes to named constants with display text, falling back to NONE for
 * anything unknown.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;

/**
 * Specifies the type of bilateral interchange or settlement agreements in effect.
 */
public enum BusinessServiceArrangementTypeCode {
    INTERREGIONAL(1,"Inter Regional"),
    INTRAREGIONAL(2,"Intra Regional"),
    INTERCOUNTRY(3,"Inter Country"),
    INTRACOUNTRY(4,"Intra Country"),
    MEMBER_TO_MEMBER(8,"Member to Member"),
    NONE(0,"None");

    private final int code;
    private final String description;

    BusinessServiceArrangementTypeCode(int code, String description) {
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
     * Scans values() in order. The codes are distinct, so findAny gives a single answer. Code 0
     * yields NONE through a real match, while an unlisted code such as 5 yields NONE through
     * orElse, so callers cannot tell the two apart.
     */
    public static BusinessServiceArrangementTypeCode from(int value){
        return Arrays
                .stream(BusinessServiceArrangementTypeCode.values())
                .filter(code->code.getCode()==value).findAny().orElse(NONE);
    }
}
