/*
 * Lists business entity kinds with display labels; toString and getText both return the label, and
 * isMember reports whether a string exactly equals one of those labels.
 */
package za.co.torbeto.phoenix.common.global.business.enums;

public  enum  Fudiciaries {
    PTYLTD("(Pty) Ltd"),
    CC("Closed corporation"),
    TRUST("Trust"),
    PARTNERSHIP("Partnership"),
    NATURALPERSON("Natural person"),
    OTHER("Other");

    private final String text;

    Fudiciaries(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
    @Override
    public String toString() {
        return text;
    }

    public static boolean isMember(String type) {
        for (Fudiciaries value : Fudiciaries.values()) {
            if (value.getText().equals(type)) return true;
        }
        return false;
    }
}
