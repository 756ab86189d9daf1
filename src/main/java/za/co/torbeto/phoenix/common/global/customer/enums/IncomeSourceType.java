/*
 * Income sources with display text. toString returns that text, and isMember tests a string
 * against it with a case-sensitive linear scan, with null giving false.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum IncomeSourceType {
	SALARY("Salary"),
	ALLOWANCE("Allowance"),
	ASSET_SALES("Asset Sales"),
	BONUS("Bonus"),
	DOMESTIC("Domestic/Wage"),
	INVESTMENT_INCOME("Investment Income"),
	PENSION_ANNUITY("Pension/Annuity"),
	PROFIT_WITHDRAWAL("Profit Withdrawal"),
	RENTAL("Rental"),
	SOCIAL_GRANT("Social Grant"),
	SPOUSE("Spouse"),
	UIF("UIF"),
	COMMISSION ("Commission"),
	INTEREST("Interest")
	;
	
	private final String text;
	
	IncomeSourceType(String text) {this.text = text;}
	
	public String getText() {return text;}
	
	/**
	 * Logging or concatenation therefore shows "Pension/Annuity" rather than PENSION_ANNUITY.
	 */
	@Override public String toString() {return text;}
	
	public static boolean isMember(String memberCandidate) {
		for (IncomeSourceType e : IncomeSourceType.values()) {
			if (e.text.equals(memberCandidate)) {
				return true;
			}
		}
		return false;
	}
}
