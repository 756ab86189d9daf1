/*
 * Enumerates three reconciliation outcomes, and each constant's text equals its own name.
 */
package za.co.torbeto.phoenix.common.global.eodbatch.enums;

public enum ReconStatus {
    CORRECT("CORRECT"),
    INCORRECT("INCORRECT"),
    NOT_FOUND("NOT_FOUND");
    private final String text;

    public String getText() {
        return this.text;
    }

    ReconStatus(String text) {
        this.text = text;
    }

    /**
     * The lookup is exact and case-sensitive: unknown text returns null, and null text makes the
     * switch throw NullPointerException.
     */
    public static ReconStatus fromString(String text){
        return switch (text) {
            case "NOT_FOUND" -> NOT_FOUND;
            case "INCORRECT" -> INCORRECT;
            case "CORRECT" -> CORRECT;
            default -> null;
        };
    }
}
