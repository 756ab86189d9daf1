/*
 * Catalogues EFT entry class codes, each with a description and a type string of "Debit", "Credit"
 * or "Special". Callers resolve a constant from its numeric code through fromCode, and
 * getCodeString gives the same code back as text. Debit classes use codes 21 to 59 and credit
 * classes use 61 to 97. CONTRAS (10) is the only "Special" entry. Descriptions repeat across
 * groups, so only the code identifies a constant.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftEntryClass {
	/***********************************************************************************
	 * DEBIT TYPES
	 *******************************************************************************/
	CONTRAS(10, "Contras", "Special"),
	INSURANCE_PREMIUM(21, "Insurance Premium", "Debit"),
	PENSION_FUND_CONTRIBUTION(22, "Pension Fund Contribution", "Debit"),
	MEDICAL_AID_CONTRIBUTION(23, "Medical Aid Fund Contribution", "Debit"),
	UNIT_TRUST_CONTRIBTUTION(26, "Unit Trust Purchase", "Debit"),
	CHARITABLE_OR_RELIGIOUS_CONTRIBUTION(28, "Charitable or religious contributions", "Debit"),
	HP_REPAYMENT(31, "H.P. Repayment", "Debit"),
	ACCOUNT_REPAYMENT(32, "Account Repayment", "Debit"),
	LOAN_REPAYMENT_NOT_MORTGAGE(33, "Loan Repayment (other than Mortgage)", "Debit"),
	RENTAL_LEASE_NOT_PROPERTY(34, "Rental-Lease (other than Property)", "Debit"),
	SERVICE_CHARGE_FIXED_AMOUNTS(35, "Service Charge (Maintenance of Service Agreements, etc -Fixed amounts)", "Debit"),
	SERVICE_CHARGE_VARIABLE_AMOUNTS(36, "Service Charge (Variable Amounts)", "Debit"),
	VAT_COLLECTION(37, "Value Added Tax (Vat collection)", "Debit"),
	RENT_PROPERTY(41, "Rent (Property)", "Debit"),
	BOND_REPAYMENT(42, "Bond Repayment", "Debit"),
	BANK_DEBIT_TRANSFER(44, "Bank Use - Debit Transfer", "Debit"),
	BANK_CHEQUECARD_DEBITS(46, "Bank use – Cheque Card Debits", "Debit"),
	BANKSERV_DISPUTE_RETURNS(49, "BankservAfrica use only – Financial return of Disputes greater than 40 days",
			"Debit"),
	MUNICIPAL_WATER_LIGHT(51, "Municipal Accounts: Water and Light", "Debit"),
	MUNICIPAL_RATES(52, "Municipal Accounts: Rates", "Debit"),
	TELEPHONE_ACCOUNTS(53, "Telephone Accounts", "Debit"),
	/**
	 * Codes 54 and 55 reuse the same descriptions as the credit entries 94 and 95. The code and
	 * the type string are what tell each pair apart.
	 */
	BANK_CREDITCARD_MERCHANT_EFT(54, "Bank Use - Credit Card Merchant - Electronic Funds Transfer", "Debit"),
	BANK_CREDITCARD_HOLDER_EFT(55, "Bank Use - Credit Card Holder - Electronic Funds Transfer", "Debit"),
	BANK_SERVICE_CHARGE_EXEMPT(56, "Bank Use - Service charge exempt from duty and service fee", "Debit"),
	BANK_GARAGE_CARD(57, "Bank Use - Garage Card", "Debit"),
	BANK_SERVICE_CHARGE(58, "Bank Use - Service Charge", "Debit"),
	/**
	 * Code 59 shares its description with BANKSERV_SERVICE_CHARGE_CREDIT (91), but the two differ
	 * in both code and type.
	 */
	BANKSERV_SERVICE_CHARGE(59, "BankservAfrica Use - Service Charge", "Debit"),
	/********************************************************************************
	 * CREDIT TYPES
	 *******************************************************************************/

	SALARY(61, "Salary", "Credit"),
	PENSION(62, "Pension", "Credit"),
	PAYE(63, "P.A.Y.E.", "Credit"),
	SALARY_MORTGAGE(64, "Salary Deduction: Mortgage Bond Repayment", "Credit"),
	SALARY_INSURANCE(65, "Salary Deduction: Insurance Premium", "Credit"),
	MOTGAGE_REPAYMENT(66, "Mortgage Bond Repayment", "Credit"),
	VAT_PAYMENT(67, "Value Added Tax (Vat payment)", "Credit"),
	BANK_MORTGAGE_SETTLEMENT(68, "Bank Use - Mortgage Bond Settlement", "Credit"),
	SALARY_DEDUCTION(69, "Salary Deduction: Miscellaneous", "Credit"),
	ANNUITY(70, "Annuity", "Credit"),
	DIVIDEND(71, "Dividend", "Credit"),
	INTEREST(72, "Interest", "Credit"),
	AGENTS_COMMISSION(75, "Agents Commission", "Credit"),
	BANK_CHEQUECARD_REVERSALS(76, "Bank use – Cheque Card Credit Reversals", "Credit"),
	INSURANCE_REFUND(80, "Insurance Premium Refund", "Credit"),
	PAYMENT_CREDITOR(81, "Payment to Creditor", "Credit"),
	PAYMENT_INSURANCE_CLAIMS(82, "Payment of Insurance Claims", "Credit"),
	MEDICAL_AID_TRANSFERS(83, "Medical Aid Refunds", "Credit"),
	UNITTRUST_REPURCHASE(86, "Unit Trust Repurchase", "Credit"),
	BANK_CREDIT_TRANSFER(88, "Bank Use - Credit Transfer", "Credit"),
	BANKSERV_SERVICE_CHARGE_CREDIT(91, "BankservAfrica Use - Service Charge", "Credit"),
	BANKSERV_USE(92, "BankservAfrica Use", "Credit"),
	/**
	 * Codes 92 and 93 have identical text and type, so they differ only by their code.
	 */
	BANKSERVE_USE2(93, "BankservAfrica Use", "Credit"),
	BANK_CREDITCARD_MERCHANT_EFT_CREDIT(94, "Bank Use - Credit Card Merchant - Electronic Funds Transfer", "Credit"),
	BANK_CREDITCARD_CARDHOLDER_EFT_CREDIT(95, "Bank Use - Credit Card Holder - Electronic Funds Transfer", "Credit"),
	BANK_COMMISSION_GARAGE_CARD(96, "Bank Use - Commission Payment, Garage Card", "Credit"),
	BANK_REFUND_GARAGE_CARD(97, "Bank Use - Refund, Garage Card", "Credit");

	/**
	 * Return enum from any code
	 * 
	 * @param code
	 * @return corresponding enum entry
	 */
	static public EftEntryClass fromCode(Integer code) {
		// The argument is unboxed on each comparison, so a null code throws NullPointerException.
		// A code not listed, such as 11 or 60, returns null.
		for (EftEntryClass eec : EftEntryClass.values())
			if (eec.code == code.intValue())
				return eec;
		return null;
	}

	public String getText() {
		return text;
	}

	public int getCode() {
		return code;
	}

	public String getCodeString() {
		// Every code lies between 10 and 97, so the string is always two digits without padding.
		// For example, HP_REPAYMENT gives "31".
		return String.valueOf(code);
	}

	/**
	 * The value is one of the plain strings "Debit", "Credit" or "Special", so comparisons must
	 * use exactly that capitalisation.
	 */
	public String getType() {
		return type;
	}

	private final String text;
	private final String type;
	private final int code;

	/**
	 * Class constructor
	 * 
	 * @param code The text, code and type
	 */
	private EftEntryClass(int code, String text, String type) {
		this.code = code;
		this.text = text;
		this.type = type;
	}
}
