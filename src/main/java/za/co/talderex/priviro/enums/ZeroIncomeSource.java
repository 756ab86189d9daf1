/*
 * Sources of income, each with a display label and a number from 0 to 12; getEnum maps a label
 * back to its constant and toString returns the label, so the two round-trip.
 */
package za.co.talderex.priviro.enums;

public enum ZeroIncomeSource {

    SALARY("Salary", 0),
    ALLOW("Allowance",1),
    ASSET("Asset Sales",2),
    BONUS("Bonus",3),
    COMMS("Commission",4),
    DOMSW("Domestic/Wage",5),
    INTERT("Interest",6),
    INVEST("Investment",7),
    PENSION("Pension/Annuity",8),
    PROFIT("Profit Withdrawal",9),
    WELFARE("Social Grant",10),
    SPOUSE("Spouse",11),
    UIF("UIF",12);

    private String stringValue;
    private int intValue;

    private ZeroIncomeSource(String s, int i) {
        this.stringValue = s;
        this.intValue    = i;
    }

    public static ZeroIncomeSource getEnum(String enumName){
        // The label must match in full, ignoring case: "pension/annuity" finds PENSION, while the
        // constant name "PENSION" alone gives null, as does null input.
        ZeroIncomeSource[] incomeSources = ZeroIncomeSource.values();
        for (ZeroIncomeSource incomeSource : incomeSources) {
            if (incomeSource.stringValue.equalsIgnoreCase(enumName)){
                return incomeSource;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return stringValue;
    }

}
