package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;

public enum MemberActivity {
    ACQUIRING("A"), ISSUING("I"),FEE_COLLECTION("F");
    private final String value;

    MemberActivity(String value) {
        this.value = value;
    }
    /**
     * Matching is case-insensitive, so i gives ISSUING. Any other text or null returns null rather
     * than a constant.
     */
    public static MemberActivity from(String code) {
        return Arrays.stream(MemberActivity.values())
                .filter(activity -> activity.getValue().equalsIgnoreCase(code))
                .findAny()
                .orElse(null);
    }

    public String getValue() {
        return value;
    }
}
