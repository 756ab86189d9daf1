/*
 * Lists the residential ownership choices, each with its display text. NONE holds the "Please
 * select" prompt.
 */
package za.co.torbeto.phoenix.common.external.enums;

public enum ResidentialOwnership {
    NONE("Please select"),
    OWNER("I own the property"),
    TENANT("I'm renting"),
    SUB_RENTAL("I have a sub-rental"),
    CO_HABITANT("I'm sharing with others (co-habitant)"),
    ;


    private final String text;

    ResidentialOwnership(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
