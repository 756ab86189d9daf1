/*
 * Fixed set of biometric capture kinds, each carrying a lowercase label returned by
 * getDescription.
 */
package za.co.torbeto.phoenix.common.global.document.enums;

public enum BiometricDocumentType {
    VIDEO("video"),
    IMAGE("image");

    private final String description;

    BiometricDocumentType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
