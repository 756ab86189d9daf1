/*
 * The nine provinces with display text, which both toString and getText return. A case-sensitive
 * isMember check runs against that text.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum Province {
    GAUTENG("Gauteng"),
    LIMPOPO("Limpopo"),
    NORTH_WEST("North West"),
    EASTERN_CAPE("Eastern Cape"),
    WESTERN_CAPE("Western Cape"),
    NORTHERN_CAPE("Northern Cape"),
    FREESTATE("Free State"),
    MPHUMALANGA("Mphumalanga"),
    KWAZULU_NATAL("KwaZulu-Natal"),
    ;

    private final String text;

    Province(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static boolean isMember(String memberCandidate) {
        for (Province e : Province.values()) {
            // Needs an exact match: "Free State" matches FREESTATE, while "free state" and null do
            // not.
            if (e.text.equals(memberCandidate)) {
                return true;
            }
        }
        return false;
    }
}
