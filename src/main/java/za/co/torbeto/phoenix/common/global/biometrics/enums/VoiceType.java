/*
 * Voice sample purposes with display text, which can be looked up by text or by ordinal position.
 */
package za.co.torbeto.phoenix.common.global.biometrics.enums;

public enum VoiceType {
    REGISTRATION("Registration"),
    VERIFICATION("Verification");

    private final String text;

    VoiceType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * The match is on exact, case-sensitive text, so "registration" returns false; a null argument
     * also returns false.
     */
    public static boolean isMember(String m){
        for (VoiceType c : VoiceType.values()) {
            if (c.text.equals(m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unknown text returns null, while a null argument makes the switch throw
     * NullPointerException.
     */
    public static VoiceType fromString(String m){
        switch (m){
            case "Registration":
                return REGISTRATION;
            case "Verification":
                return VERIFICATION;
            default:
                return null;
        }
    }

    /**
     * 0 gives REGISTRATION and 1 gives VERIFICATION; any other index throws.
     */
    public static VoiceType getVoiceTypeFromInt(int index) {
        return values()[index];
    }


}
