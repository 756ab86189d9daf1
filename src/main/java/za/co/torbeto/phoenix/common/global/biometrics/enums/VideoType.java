/*
 * Video purposes, each with a display text that toString returns.
 */
package za.co.torbeto.phoenix.common.global.biometrics.enums;

public enum VideoType {

    REGISTRATION("Registration"),
    VERIFICATION("Verification");

    private final String text;

    public String getText() {
        return text;
    }

    VideoType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * The lookup follows declaration order: 0 gives REGISTRATION and 1 gives VERIFICATION, and any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    public static VideoType getVideoTypeFromInt (int index) {
        return VideoType.values()[index];
    }

}
