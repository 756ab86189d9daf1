/*
 * Qualification fields, each with a display label and a number; getEnum maps a label back to its
 * constant and toString returns the label.
 */
package za.co.talderex.priviro.enums;

public enum ZeroQualifications {
    MEDICAL("Medical", 0),
    ACTUARIAL("Actuarial",1),
    TECHNICAL("Technical",2),
    TECHNOLOGY("Technology",3),
    ADMIN("Administrative", 4),
    OTHER("Other", 5);

    private String stringValue;
    private int intValue;

    private ZeroQualifications(String s, int i) {
        this.stringValue = s;
        this.intValue = i;
    }

    public static ZeroQualifications getEnum(String enumName) {
        // "administrative" gives ADMIN because case is ignored, but "Admin" gives null because the
        // whole label must match; null also gives null.
        ZeroQualifications[] qualifications = ZeroQualifications.values();
        for (ZeroQualifications qualification : qualifications) {
            if (qualification.stringValue.equalsIgnoreCase(enumName)) {
                return qualification;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return stringValue;
    }

}
