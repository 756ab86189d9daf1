/*
 * Lists four DSV address categories, each storing a string equal to its constant name.
 */
package za.co.torbeto.phoenix.common.global.courier.dsv.enums;

public enum DSVAddressType {
    METRO("METRO"),
    REGIONAL("REGIONAL"),
    B2B("B2B"),
    AGENT("AGENT");

    private String value;
    DSVAddressType(String value) {
        this.value = value;
    }
}
