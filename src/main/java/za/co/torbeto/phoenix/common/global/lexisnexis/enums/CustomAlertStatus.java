/*
 * Fixed set of alert outcomes, each constant carrying a human-readable description that the
 * private constructor stores and getDescription returns; the constant itself, not its text,
 * identifies the status.
 */
package za.co.torbeto.phoenix.common.global.lexisnexis.enums;

public enum CustomAlertStatus {

    ESCALATED("Escalated to CCD Team Leader"),
    FALSE_POSITIVE("False Positive"),

    TRUE_MATCH_ACCEPTED_OTHER("True Match - Accepted - Other"),
    TRUE_MATCH_ACCEPTED_PEP_SOE("True Match - Accepted - PEP/SEO"),

    TRUE_MATCH_REJECTED_OTHER("True Match - Rejected - Other"),
    TRUE_MATCH_REJECTED_PEP_SOE("True Match - Rejected - PEP/SOE"),
    TRUE_MATCH_REJECTED_SANCTION("True Match - Rejected - Sanction"),

    SANCTIONED_REMOVED("santioned and is being removed from system"),
    REMOVED("previously accepted customer being removed from system");


    private final String description;

    CustomAlertStatus(String description) {
        this.description = description;
    }

    /**
     * Returns the text exactly as written in the constant list, with no trimming or formatting.
     */
    public String getDescription() {
        return description;
    }

}
