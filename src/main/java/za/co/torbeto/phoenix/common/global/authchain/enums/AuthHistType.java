/*
 * Names the kinds of authorisation history events, each with a readable label that toString
 * returns instead of the constant name.
 */
package za.co.torbeto.phoenix.common.global.authchain.enums;

public enum AuthHistType {

    CREATED("Created"),
    REJECTED("Rejected"),
    APPROVED_AND_RELEASE("Approved & Released"),
    TIMED_OUT("Approval Timed-out"),
    APPROVE("Approve"),
    APPROVE_AND_RELEASE("Approve and release"),
    FUNDED("Funded"),
    FUNDED_TIMED_OUT("Insufficient Funds timed-out"),
    FUNDED_REJECTED("Insufficient fund payment rejected by M/O");

    private final String text;

    AuthHistType(final String text) {
        this.text = text;
    }

    /**
     * String concatenation and logging therefore show labels such as "Approve and release", not
     * APPROVE_AND_RELEASE.
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * Index is the ordinal, so 2 yields APPROVED_AND_RELEASE, and any value from 9 upward throws
     * ArrayIndexOutOfBoundsException.
     */
    public static AuthHistType getAuthHistTypeFromInt(int position){
        return AuthHistType.values()[position];
    }

    public String getText() {
        return text;
    }
}
