/*
 * Kinds of personal identity document, each with a readable description.
 */
package za.co.torbeto.phoenix.common.global.avs.enums;

public enum PrivateIdentificationType {
    NIDN("National Id No"),
    CCPT("Passport");

    private final String description;

    PrivateIdentificationType(String desc) {
        this.description = desc;
    }
}
