/*
 * Names the broad sections of the industry classification, each with a "start-end" string of
 * two-digit codes and a description. getList turns every constant into a SICGrouping data object
 * in declaration order, and getAccountTypeFromInt picks a constant by its position.
 */
package za.co.torbeto.phoenix.common.global.business.enums;

import java.util.ArrayList;
import java.util.List;

import za.co.torbeto.phoenix.common.global.business.dto.SICGrouping;

public enum SICGroupings {

    /**
     * Each range includes both of its bounds and uses the two-digit codes of SICCodes; for
     * example, "10-33" spans MANUFACTURING_FOOD through REPAIR_MACHINERY. Single-code sections
     * repeat the code, as in "35-35", so every value keeps the same shape.
     */
    AGRICULTURE("01-03", "Agriculture, forestry and fishing"),
    MINING("05-09", "Mining and quarrying"),
    MANUFACTORING("10-33", "Manufacturing"),
    ELECTRICITY("35-35", "Electricity, gas, steam and air conditioning supply"),
    WATER_SUPPLY("36-39", "Water supply, sewerage, waste management and remediation activities"),
    CONSTRUCTION("41-43", "Construction"),
    WHOLESALE_AND_RETAIL("45-47", "Wholesale and retail trade, repair of motor vehicles and motorcycles"),
    TRANSPORTATION_AND_STORAGE("49-53", "Transportation and storage"),
    ACCOMODATION_AND_FOOD_SERVICE("55-56", "Accommodation and food service activities"),
    INFORMATION_AND_COMMUNICATION("58-63", "Information and communication"),
    FINANCIAL_AND_INSURANCE("64-66", "Financial and insurance activities"),
    REAL_ESTATE("68-68", "Real estate activities"),
    PROFESSIONAL_SCIENTIFIC("69-75", "Professional, scientific and technical activities"),
    ADMINISTRATIVE("77-82", "Administrative and support activities"),
    PUBLIC_ADMIN_AND_DEFENSE("84-84", "Public administration and defence, compulsory social security"),
    EDUCATION("85-85", "Education"),
    HUMAN_HEALTH("86-88", "Human health and social work activities"),
    ARTS_AND_ENTERTAINMENT("90-93", "Arts, entertainment and recreation"),
    OTHER_SERVICE("94-96", "Other service activities"),
    ACTIVITIES_OF_HOUSEHOLDS("97-98", "Activities of households as employers, undifferentiated goods- and services producing activities of households for own use"),
    ACTIVITIES_OF_EXTRATERRITORIAL("99-99", "Activities of extraterritorial organizations and bodies, not economically active people, unemployed people etc.");

    /**
     * Stored as text only; no method here splits or compares the bounds.
     */
    private final String grouping;
    private final String description;

    public String getGrouping() {
        return grouping;
    }

    public String getDescription() {
        return description;
    }

    private SICGroupings(final String grouping,  final String description) {
        this.grouping = grouping;
        this.description = description;
    }

    @Override
    public String toString() {
        return String.format("grouping=%s, description=%s", grouping, description);
    }

    /**
     * Indexes values() by ordinal, so 0 gives AGRICULTURE and 20 gives
     * ACTIVITIES_OF_EXTRATERRITORIAL. Any other index throws ArrayIndexOutOfBoundsException, and
     * reordering the constants changes which index maps to which section.
     */
    public static SICGroupings getAccountTypeFromInt(int index){
        return SICGroupings.values()[index];
    }

    public static List<SICGrouping> getList(){
        // A fresh list is built per call, so callers can change it freely.
        List<SICGrouping> list = new ArrayList<>();
        for (SICGroupings value : SICGroupings.values()) {
            list.add(new SICGrouping(value.getGrouping(), value.getDescription()));
        }
        return list;
    };
}
