/*
 * Gender choices, each holding a display label and a number; getEnum maps a label back to its
 * constant, and toString returns the label.
 */
package za.co.talderex.priviro.enums;

public enum ZeroGender{
    FEMALE("Female", 0),
    MALE("Male", 1);

    private String stringValue;
    private int intValue;

    private ZeroGender(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    /**
     * Returns Enum type
     */
    public static ZeroGender getEnum(String enumName){
        // Case is ignored, so "male" gives MALE; a null or unmatched label gives null instead of
        // throwing.
        ZeroGender[] genders = ZeroGender.values();
        for (ZeroGender gender : genders) {
            if (gender.stringValue.equalsIgnoreCase(enumName)){
                return gender;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
