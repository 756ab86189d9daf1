/*
 * Three-letter card program identifiers with descriptions. NONE has an empty value and stands for
 * a blank field.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;

public enum CardProgramIdentifier {
    CIR("CIR","Cirrus"),
    DMC("DMC","Debit Mastercard"),
    MCC("MCC","Mastercard Credit"),
    MSI("MSI","Maestro"),
    PRO("PRO","Swedeb Domestic Brand"),
    PVL("PVL","Private Label"),
    NONE("","Spaces");
    private final String value;
    private final String description;

    CardProgramIdentifier(String value, String description) {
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
     * The input is trimmed before a case-insensitive compare, so " dmc " gives DMC and all-space
     * input matches NONE's empty value. Unknown text also ends at NONE, while null throws
     * NullPointerException from trim.
     */
    public static CardProgramIdentifier from(String value){
        return Arrays
                .stream(CardProgramIdentifier.values())
                .filter(identifier->identifier.getValue().equalsIgnoreCase(value.trim()))
                .findAny().orElse(NONE);
    }
}
