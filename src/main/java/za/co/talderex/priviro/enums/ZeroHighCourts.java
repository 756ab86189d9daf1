/*
 * High court seats, each labelled as "seat - region" with a number from 0 to 16 in declaration
 * order; toString returns the label and getEnum looks a label back up.
 */
package za.co.talderex.priviro.enums;

public enum ZeroHighCourts {
    EAST_EASTERN_CAPE("Grahamstown - East Eastern Cape", 0),
    EASTERN_CAPE_B("Bhisho - Eastern Cape",1),
    EASTERN_CAPE_M("Mthatha - Eastern Cape",2),
    EASTERN_CAPE_P("Port Elizabeth - Eastern Cape",3),
    FREE_STATE("Bloemfontein - Free State",4),
    NORTH_GAUTENG("Pretoria - North Gauteng",5),
    SOUTH_GAUTENG("Johannesburg - South Gauteng",6),
    MPUMALANGA_MB("Mbombela - Mpumalanga",7),
    MPUMALANGA_MI("Middelburg - Mpumalanga",8),
    KWAZULUNATAL_D("Durban - KwaZulu-Natal",9),
    KWAZULUNATAL_P("Pietermaritzburg - KwaZulu-Natal",10),
    LIMPOPO_P("Polokwane - Limpopo",11),
    LIMPOPO_L("Lephalale - Limpopo",12),
    LIMPOPO_T("Thohoyandou - Limpopo",13),
    NORTH_CAPE("Kimberley - Northern Cape",14),
    NORTH_WEST("Mafikeng (Mmabatho) - North West",15),
    WESTERN_CAPE("Cape Town - Western Cape",16);

    /**
     * Holds the constructor's number, which here matches each constant's declaration position.
     */
    private int ord;
    private String stringValue;

    private ZeroHighCourts(String s, int i) {
        this.ord = i;
        this.stringValue = s;
    }

    /**
     * Declared without static, so it must be called on an existing constant, such as
     * WESTERN_CAPE.getEnum(...); which constant is used does not change the result.
     */
    public ZeroHighCourts getEnum(String s) {
        ZeroHighCourts[] highCourts = ZeroHighCourts.values();
        for (ZeroHighCourts highCourt : highCourts) {
            // The whole label must match, ignoring case: "cape town - western cape" finds
            // WESTERN_CAPE, but "Cape Town" alone gives null, and so does null input.
            if (highCourt.stringValue.equalsIgnoreCase(s)) {
                return highCourt;
            }
        }
        return null;
    }

    @Override
    public String toString() { return stringValue; }

}
