/*
 * Roles a person can hold in a business or trust, each with display text. It converts from an
 * ordinal or from text, and checks membership against the display text only.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum OwnerRoleType {
    A_AUTHORISER("Authoriser"),
    A_MANDATED_OFFICIAL("Mandated Official"),
    CC_MEMBER("Member"),
    PARTNERSHIP_PARTNER("Partner"),
    PTY_SHAREHOLDER("Shareholder"),
    TRUST_BENEFICIARY("Beneficiary"),
    TRUST_FOUNDER("Founder"),
    TRUST_TRUSTEE("Trustee"),
	SOLE_PROPRIETOR("Proprietor"),
	PTY_DIRECTOR("Director"),
    A_BENEFICIAL("Beneficial owner");

    private final String text;

    OwnerRoleType(String text) {
        this.text = text;
    }

    public static OwnerRoleType getOwnerRoleTypeFromInt(int val) {
        // An out-of-range val throws ArrayIndexOutOfBoundsException. The index follows declaration
        // order, from 0 for A_AUTHORISER to 10 for A_BENEFICIAL, so reordering the constants
        // changes results.
        return OwnerRoleType.values()[val];
    }

    public static OwnerRoleType getOwnerRoleTypeFromString(String role) {
        // Besides the display text, partnership and trust roles also accept a prefixed form:
        // "Trust: Trustee" gives TRUST_TRUSTEE. Matching is case-sensitive; null throws
        // NullPointerException, and unknown text gives null.
        switch (role) {
            case "Authoriser"                       : return A_AUTHORISER;
            case "Mandated Official"                : return A_MANDATED_OFFICIAL;
            case "Member"                           : return CC_MEMBER;
            case "Partner": case "Partnership: Partner" : return PARTNERSHIP_PARTNER;
            case "Shareholder"                      : return PTY_SHAREHOLDER;
            case "Beneficiary": case "Trust: Beneficiary" : return TRUST_BENEFICIARY;
            case "Founder": case "Trust: Founder"   : return TRUST_FOUNDER;
            case "Trustee": case "Trust: Trustee"   : return TRUST_TRUSTEE;
            case "Proprietor"                       : return SOLE_PROPRIETOR;
            case "Director"                         : return PTY_DIRECTOR;
            case "Beneficial owner"                 : return A_BENEFICIAL;
            default                                 : return null;
        }
    }

    public static boolean isMember(String memberCandidate) {
        for (OwnerRoleType e : OwnerRoleType.values()) {
            // Checks the display text only, so the prefixed forms that getOwnerRoleTypeFromString
            // accepts, such as "Partnership: Partner", give false.
            if (e.text.equals(memberCandidate)) {
                return true;
            }
        }
        return false;
    }

    public String getText() {
        return text;
    }

    @Override public String toString() {return text;}
}
