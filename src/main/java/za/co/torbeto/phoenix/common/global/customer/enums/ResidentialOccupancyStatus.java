/*
 * Residential occupancy choices with display text, looked up by ordinal; NONE at index 0 is the
 * unselected placeholder.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum ResidentialOccupancyStatus {
    NONE("Please select"),
    OWNER("It's my home"),
    TENANT("I'm renting"),
    SUB_RENTAL("I have a sub-rental"),
    CO_HABITANT("I'm staying with others");

    private static final int SIZE = ResidentialOccupancyStatus.values().length;

    private final String text;

    ResidentialOccupancyStatus(String text) {
        this.text = text;
    }

    public static ResidentialOccupancyStatus fromOrdinal(int ordinal) {
        // Declaration order is the contract: 2 gives TENANT, while 5 or -1 give null.
        if (ordinal < 0 || ordinal >= SIZE) return null;

        return ResidentialOccupancyStatus.values()[ordinal];
    }

    public String getText() {
        return text;
    }
}
