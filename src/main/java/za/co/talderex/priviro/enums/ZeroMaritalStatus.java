/*
 * Marital statuses, each with a display label and a number; toString gives the label, and getEnum
 * turns such a label back into its constant.
 */
package za.co.talderex.priviro.enums;

public enum ZeroMaritalStatus {

    SINGLE("Single", 0),
    MARRIEDANC("Married ANC", 1),
    MARRIEDCOP("Married COP", 2),
    DIVORCED("Divorced", 3);

    private String stringValue;
    private int intValue;

    private ZeroMaritalStatus(String s, int i) {
        this.stringValue = s;
        this.intValue    = i;
    }

    /**
     * Method for retrieving enums
     */
    public static ZeroMaritalStatus getEnum(String enumName){
        // The match is case-insensitive on the label, so "married cop" gives MARRIEDCOP; anything
        // unmatched, including null, gives null.
        ZeroMaritalStatus[] statuses = ZeroMaritalStatus.values();
        for (ZeroMaritalStatus status : statuses) {
            if (status.stringValue.equalsIgnoreCase(enumName)){
                return status;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return stringValue;
    }

}
