/*
 * Lists board and officer roles, each carrying a display label that is read through
 * getPositionText. toString is overridden to act as a name suffix rather than a label, so code
 * that needs the role's text must call getPositionText.
 */
package za.co.torbeto.phoenix.common.global.directors.position;

public enum Position {

    // Leadership/Chair roles
    PRESIDENT("President"),
    VICE_PRESIDENT("Vice President"),
    CHAIRPERSON("Chair"),
    VICE_CHAIRPERSON("Vice Chair"),

    // Executive roles
    CHIEF_EXECUTIVE_OFFICER("Chief Executive Officer"),
    CHIEF_OPERATING_OFFICER("Chief Operating Officer"),
    CHIEF_FINANCIAL_OFFICER("Chief Financial Officer"),
    CHIEF_ADMINISTRATIVE_OFFICER("Chief Administrative Officer"),

    // Specialized officer roles
    CHIEF_BRAND_OFFICER("Chief Brand Officer"),
    CHIEF_BUSINESS_OFFICER("Chief Business Officer"),
    CHIEF_CUSTOMER_OFFICER("Chief Customer Officer"),
    CHIEF_RISK_OFFICER("Chief Risk Officer"),
    CHIEF_COMPLIANCE_OFFICER("Chief Compliance Officer"),

    // Technology, information and investment roles
    CHIEF_TECHNOLOGY_OFFICER("Chief Technology Officer"),
    CHIEF_INFORMATION_OFFICER("Chief Information Officer"),
    CHIEF_INVESTMENT_OFFICER("Chief Investment Officer"),

    // Legal and regulatory roles
    CHIEF_LEGAL_OFFICER("Chief Legal Officer"),

    // Marketing and communications roles
    CHIEF_MARKETING_OFFICER("Chief Marketing Officer"),

    // Strategy and planning roles
    CHIEF_STRATEGY_OFFICER("Chief Strategy Officer"),

    // Security roles
    CHIEF_SECURITY_OFFICER("Chief Security Officer"),

    // Research and development roles
    CHIEF_RESEARCH_OFFICER("Chief Research Officer"),

    // Communication roles
    CHIEF_COMMUNICATIONS_OFFICER("Chief Communications Officer"),

    // Company officer roles
    COMPANY_SECRETARY("Company Secretary"),
    COMPANY_TREASURER("Company Treasurer"),

    /// Non-Executive or Internal
    BOARD_MEMBER("Board Member");
    
    /**
     * Human-readable label, which differs from the constant name; for example, CHAIRPERSON carries
     * "Chair".
     */
    private final String positionText;
    
    Position(String positionText){
        this.positionText = positionText;
    }
    
    public String getPositionText() {
        return positionText;
    }
    
    /**
     * Returns " (Chair)" for CHAIRPERSON and an empty string for every other role, so string
     * concatenation or logging of any other constant prints nothing. name() and valueOf are
     * unaffected because they use the constant name.
     */
    @Override
    public String toString() {
        return this == Position.CHAIRPERSON ? " (".concat(positionText).concat(")") : "";
    }
    
}
