/*
 * Account and ledger categories, from bank products such as check, savings, notice deposits and
 * tax-free savings to accounting heads like revenue, expense and equity, each with a display name.
 * Codes run 0 to 22 in declaration order, so a constant's ordinal equals its code, though the code
 * argument itself is not kept.
 */
package za.co.talderex.priviro.enums;

public enum ZeroAccount {

    CHECK("Check", 0),
    SAVINGS("Savings", 1),
    FIXED_DEPOSIT("Fixed Deposit", 2),
    BLANK_TILE("Blank tile not an account", 3),
    REVENUE("Revenue", 4),
    BANK("Bank", 5),
    OTHERINCOME("Other Income", 6),
    DIRECTCOSTS("Direct Costs", 7),
    EXPENSE("Expense", 8),
    DEPRECIATN("Depreciation", 9),
    NONCURRENT("Non Current", 10),
    CURRENT("Current Assets", 11),
    PREPAYMENT("Pre-payment", 12),
    FIXED("Fixed", 13),
    CURRLIAB("Current Liability", 14),
    LIABILITY("Liability", 15),
    EQUITY("Equity", 16),
    TERMLIAB("Term Liability", 17),

    SAVINGS_TAX_FREE("Savings tax free", 18),
    SAVINGS_INTEREST_FREE("Savings interest free", 19),
    NOTICE_DEPOSIT_7DAY("7 Day notice deposit", 20),
    NOTICE_DEPOSIT_32DAY("32 Day notice deposit", 21),
    NOTICE_DEPOSIT_45DAY("45 Day notice deposit", 22);

    private String stringValue;

    ZeroAccount(String account, int code){
        stringValue = account;
    }

    /**
     * Matches the display name ignoring case, e.g. "fixed deposit" gives FIXED_DEPOSIT; unknown or
     * null input yields null.
     */
    public static ZeroAccount getEnum(String account){
        for(ZeroAccount aEnum : values()){
            if (aEnum.stringValue.equalsIgnoreCase(account)) {
                return aEnum;
            }
        }
        return null;
    }

    public String toString(){
        return stringValue;
    }

}
