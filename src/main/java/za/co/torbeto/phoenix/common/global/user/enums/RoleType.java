/*
 * Enumerates role types, each with a display label that getText and toString return, plus a lookup
 * by declaration position.
 */
package za.co.torbeto.phoenix.common.global.user.enums;

public enum RoleType {

    /**
     * NONE is declared first, so getRoleTypeFromInt(0) returns it.
     */
    NONE("Not Applicable"),
    
    CEO_HEAD_GOVERNMENT_BODY("CEO/Head of a government body"),
    CEO_HEAD_OF_SOE("CEO/Head of a SOE"),
    CFO_FD_GOVERNMENT_BODY("CFO/FD of a government body"),
    CFO_FD_OF_SOE("CFO/FD of a SOE"),
    CHAIRPERSON_BOARD("Chairperson of Board"),
    CHAIRPERSON_AUDIT_COMMITTEE("Chairperson of Audit Committee"),
    MINISTER("Minister"),
    DEPUTY_MINISTER("Deputy Minister"),
    PREMIER("Premier"),
    MEMBER_OF_EXECUTIVE_COUNCIL("Member of Executive Council"),
    EXECUTIVE_MAYOR("Executive Mayor"),
    POLITICAL_PARTY_LEADER("Political Part Leader"),
    MEMBER_OF_A_ROYAL_FAMILY("Member of a Royal Family"),
    SENIOR_TRADITIONAL_LEADER("Senior Traditional Leader"),
    MUNICIPAL_MANAGER("Municipal Manager"),
    MUNICIPAL_CFO("Municipal CFO"),
    ;

    private final String text;

    public String getText() {
        return text;
    }

    RoleType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Uses declaration order: index 1 gives CEO_HEAD_GOVERNMENT_BODY and 16 gives MUNICIPAL_CFO.
     * Values outside 0..16 throw ArrayIndexOutOfBoundsException, and inserting a constant shifts
     * every later index.
     */
    public static RoleType getRoleTypeFromInt(int index) {
        return RoleType.values()[index];
    }
}
