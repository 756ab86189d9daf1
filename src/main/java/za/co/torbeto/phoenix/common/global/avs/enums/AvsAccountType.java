/*
 * Bank account types for AVS, each with a readable description and a numeric code.
 */
package za.co.torbeto.phoenix.common.global.avs.enums;

import lombok.Getter;

@Getter
public enum AvsAccountType {

    OTHR("Other - not specified", 0),
    CACC("Current", 1),
    SVGS("Savings", 2),
    TRAN("Transactional account", 3),
    LOAN("Home loan account", 4),
    /**
     * The codes skip 5, so code does not equal ordinal(); TRAS has code 6 but ordinal 5.
     */
    TRAS("Cash trading", 6);

    final private String description;
    final private int code;

    AvsAccountType(String description, int code) {
        this.description = description;
        this.code = code;
    }
}
