/*
 * Names the roles an address plays, keeping the deprecated constants next to the current ones.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

@SuppressWarnings("deprecation")
public enum AddressType {

    @Deprecated
    HOME("Home"),
    @Deprecated
    POSTAL("Postal"),
    @Deprecated
    WORK("Work"),

    DELIVERY("Delivery"),
    @Deprecated
    COURT("Court"),

    PHYSICAL("Physical"),
    REGISTERED("Registered")
    ;
    private final String text;
    public String getText() {
        return text;
    }
    AddressType(String text) {
        this.text = text;
    }
    /**
     * Returns the label, so concatenation shows "Home", while Enum.valueOf still needs "HOME".
     */
    public String toString() {
        return text;
    }
}
