/*
 * Grades for the result of comparing biometric samples, including cases for no detected face and
 * for a server error, each with a readable description.
 */
package za.co.torbeto.phoenix.common.global.edd.enums;

public enum BiometicMatchLevel {
    NO_FACE("No Face Detected"),
    MATCH("Match"),
    POSSIBLE_MATCH("Possible Match"),
    NO_MATCH("Samples do not match"),
    STRICT_MATCH("Strict Match"),
    IDENTICAL("Identical"),
    SERVER_ERROR("Server error occurred");

    private final String description;

    BiometicMatchLevel(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
