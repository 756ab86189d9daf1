/*
 * Pairs each task group with a text label; the two CDD groups use spaced labels, so name() and
 * getText() differ there.
 */
package za.co.torbeto.phoenix.common.global.task.enums;

public enum TaskGroup {
    INDIVIDUAL_CUSTOMER("INDIVIDUAL_CUSTOMER"),
    BUSINESS_CUSTOMER("BUSINESS_CUSTOMER"),
    CDD_OFFICIAL("CDD Official"),
    CDD_TEAM_LEAD("CDD Team Leader"),
    FINANCE("FINANCE"),
    ;

    private final String text;

    TaskGroup(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
