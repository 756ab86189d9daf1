/*
 * Labelled options such as Invite and Send Money, each with a number; toString returns the label,
 * and no lookup from a label is offered.
 */
package za.co.talderex.priviro.enums;

public enum ZeroIncome {
    INVITE("Invite", 0),
    FRIEND("Invite and Friend", 1),
    SEND_MONEY("Send Money", 2),
    PARTIAL_REG("Partial Registration", 3),
    INVITE_MANDATE("Invite and Mandate", 4);

    private String stringValue;

    private int intValue;

    private ZeroIncome(String s, int i) {
        this.stringValue = s;
        this.intValue    = i;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
