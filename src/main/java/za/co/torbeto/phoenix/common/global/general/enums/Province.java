/*
 * Lists the provinces and checks whether a text name is recognised. A static table maps display
 * names, including several spellings of KwaZulu-Natal, to the constants.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

import java.util.HashMap;
import java.util.Map;

public enum Province {
    GAUTENG,
    MPUMALANGA,
    KWAZULU_NATAL,
    EASTERN_CAPE,
    WESTERN_CAPE,
    NORTH_WEST,
    NORTHERN_CAPE,
    LIMPOPO,
    FREE_STATE,;

    /**
     * Filled by the static block below, which runs after the constants exist, so every value in it
     * is non-null.
     */
    private static final Map<String, Province> PROVINCE_MAP = new HashMap<>();
    static {
        PROVINCE_MAP.put("Gauteng" , GAUTENG);
        PROVINCE_MAP.put("Mpumalanga" , MPUMALANGA);
        PROVINCE_MAP.put("North West" , NORTH_WEST);
        PROVINCE_MAP.put("Eastern Cape" , EASTERN_CAPE);
        PROVINCE_MAP.put("Western Cape" , WESTERN_CAPE);
        PROVINCE_MAP.put("Northern Cape" , NORTHERN_CAPE);
        PROVINCE_MAP.put("Limpopo" , LIMPOPO);
        PROVINCE_MAP.put("Free State" , FREE_STATE);
        // Five variants that differ in case, hyphen or space all map to KWAZULU_NATAL; any other
        // spelling is not recognised.
        PROVINCE_MAP.put("Kwazulu-Natal" , KWAZULU_NATAL);
        PROVINCE_MAP.put("KwaZulu-Natal" , KWAZULU_NATAL);
        PROVINCE_MAP.put("Kwazulu-natal" , KWAZULU_NATAL);
        PROVINCE_MAP.put("KwaZulu Natal" , KWAZULU_NATAL);
        PROVINCE_MAP.put("Kwazulu Natal" , KWAZULU_NATAL);
    }

    /**
     * Exact key test with case: "Free State" is a member, but "FREE_STATE", "free state" and null
     * are not.
     */
    public static boolean isMember(String province) {
        return PROVINCE_MAP.containsKey(province);
    }
}
