/*
 * Lists the roles a person can hold, from public offices to account roles such as authoriser and
 * director, each with a display label. The numeric lookup works purely by position in declaration
 * order.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

public enum RoleType {
   
    /**
     * NONE sits at index 0, so a number of 0 means not applicable.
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
    AUTHORISER("Authoriser"),
    DIRECTOR("Director"),
    SHAREHOLDER("Shareholder"),
    BENEFICIAL_OWNER("Beneficial owner"),
    MANDATED_OFFICIAL("Mandated Official"),
    RELATIONSHIP_BANKER("Relationship Banker"),
    ;
	
    private final String text;

    public String getText() {
		return text;
	}

	RoleType(String text) {
        this.text = text;
    }

    /**
     * Returns values()[roleType]: 0 gives NONE and 22 gives RELATIONSHIP_BANKER, while 23 or -1
     * throws ArrayIndexOutOfBoundsException. Inserting or reordering constants changes which role
     * each number yields.
     */
    public static RoleType getRoleTypeFromInt(int  roleType){
        return RoleType.values()[roleType];
    }
}
