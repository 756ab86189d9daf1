/*
 * Lists the account document types a customer can choose. Each type carries a periodic flag, the
 * text shown to customers, and whether it applies only to individual customers.
 */
package za.co.torbeto.phoenix.common.external.enums;

@SuppressWarnings("unused")
public enum AccountDocumentType {
    /**
     * This constant holds the "Please select" prompt rather than a real document.
     */
    NONE_SELECTED(false, "Please select", false),
    ACCOUNT_STATEMENTS(true, "Account Statements", false),
    ACCOUNT_CONFIRMATION_LETTER(false, "Account Confirmation Letter", false),
    SALARY_SWITCH_LETTER(false,"Salary Switch Letter", true),
    IT3B_FOR_TAX_YEAR(true, "It3(b)", false),
    WELCOME_LETTER(false, "Welcome Letter", true),
    ;

    /**
     * True only for ACCOUNT_STATEMENTS and IT3B_FOR_TAX_YEAR.
     */
    private final boolean periodic;
    private final String customerFriendlyText;
    /**
     * True only for SALARY_SWITCH_LETTER and WELCOME_LETTER.
     */
    private final boolean onlyForIndividual;

    AccountDocumentType(boolean periodic, String customerFriendlyText, boolean onlyForIndividual) {
        this.periodic = periodic;
        this.customerFriendlyText = customerFriendlyText;
        this.onlyForIndividual = onlyForIndividual;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public String getCustomerFriendlyText() {
        return customerFriendlyText;
    }

    public boolean isOnlyForIndividual() {
        return onlyForIndividual;
    }
}
