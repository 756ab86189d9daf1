package za.co.talderex.priviro.enums;

import java.io.Serializable;

// TODO: Make a best fitting translation of general business role titles to these below
public enum ZeroOwnerRoles implements Serializable{
    /**
     * Java serializes enum constants by name only. Renaming a constant breaks stored values, while
     * the text and number can change freely.
     */
    A_CEO("CEO, MD", 0),
    A_CFO("CFO, FD", 1),
    A_MANDATED_OFFICIAL("Mandated Official", 2),
    CC_MEMBER("CC: Member", 3),
    PARTNERSHIP_PARTNER("Partnership: Partner", 4),
    PTY_SHAREHOLDER("Pty (Ltd): Shareholder", 5),
    TRUST_BENEFICIARY("Trust: Beneficiary", 6),
    TRUST_FOUNDER("Trust: Founder", 7),
    TRUST_TRUSTEE("Trust: Trustee", 8),
    A_CHAIR_BOARD("Chairperson of Board", 9),
    A_CHAIR_AUDIT("Chairperson of Audit Committee", 10);

    private String stringValue;
    private int intValue;

    private ZeroOwnerRoles(String s, int i) {
        this.stringValue = s;
        this.intValue = i;
    }

    /**
     * Method for retrieving enums with key words
     *
     * @param enumName {String} - the value
     * @return {ZeroOwnerRoles}
     */
    public static ZeroOwnerRoles getEnum(String enumName) {
        // Lookup needs the whole text, punctuation included: "cc: member" gives CC_MEMBER, but
        // "CC_MEMBER" gives null.
        ZeroOwnerRoles[] ownerRoles = ZeroOwnerRoles.values();
        for (ZeroOwnerRoles ownerRole : ownerRoles) {
            if (ownerRole.stringValue.equalsIgnoreCase(enumName)) {
                return ownerRole;
            }
        }
        return null;
    }

    /**
     * The same lookup under another name.
     */
    public static ZeroOwnerRoles fromString(String enumName) { return getEnum(enumName); }

    @Override
    public String toString() {
        return this.stringValue;
    }
}
