/*
 * Provinces, each with a display label and a number from 0 to 8; toString returns the label, and
 * this enum offers no lookup from a label back to a constant.
 */
package za.co.talderex.priviro.enums;

public enum ZeroProvinces {
    GAUTENG("Gauteng", 0),
    LIMPOPO("Limpopo", 1),
    NORTH_WEST("North West",2),
    EASTERN_CAPE("Eastern Cape",3),
    WESTERN_CAPE("Western Cape",4),
    NORTHERN_CAPE("Northern Cape",5),
    FREESTATE("Free State",6),
    MPHUMALANGA("Mphumalanga",7),
    KWAZULU_NATAL("KwaZulu-Natal",8);

    private String stringValue;
    private int intValue;

    private ZeroProvinces(String s, int i) {
        this.stringValue = s;
        this.intValue = i;
    }

    @Override
    public String toString() { return stringValue; }
}
