/*
 * Who holds a business address (tenant, co-habitant, sub-lessee or owner), with a readable
 * description from getText, while toString still gives the constant name.
 */
package za.co.talderex.priviro.enums;

public enum BusinessAddressOwnership {

    TENANT("Rented from a landlord"),
    CO_HABITANT("Sharing with others (co-habitant)"),
    SUB_LEASE("Sub-lease"),
    OWNER("Own property");

    private final String text;

    BusinessAddressOwnership(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }


}
