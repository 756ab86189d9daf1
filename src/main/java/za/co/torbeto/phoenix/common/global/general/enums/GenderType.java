/*
 * Lists gender values whose labels also serve as the toString output.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

public enum GenderType {
    FEMALE("Female"),
    MALE("Male"),
    UNKNOWN("Unknown")
    ;
    private final String text;
    
    GenderType(String text) {
        this.text = text;
    }

	public String getText() {
		return text;
	}

	public String toString() {
        return text;
    }

    /**
     * Compares whole labels with case: "Male" is a member, while "MALE" and null are not.
     */
    public static boolean isMember(String name) {
        for (GenderType genderType : GenderType.values())
            if (genderType.text.equals(name))
                return true;
        return false;
    }
}
