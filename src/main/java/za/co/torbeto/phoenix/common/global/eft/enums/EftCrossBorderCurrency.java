/*
 * Holds the currencies allowed for cross-border EFT and resolves a currency code string to its
 * constant.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

/**
 * The cross border currencies available for EFT.
 *
 */
public enum EftCrossBorderCurrency {
	/**
	 * Zuid African Rand
	 */
	ZAR("ZAR", "Zuid African Rand"),

	/**
	 *   Swaziland Imalangeni
	 */
	SZL("SZL", "Swaziland Imalangeni"),
	
	/**
	 *   Lesotho Mabti
	 */
	LSL("LSL", "Lesotho Mabti"),
	/**
	 * Namibian Dollar
	 */
	NAD("NAD", "Namibian Dollar");
	
	private final String code;
	private final String description;
	
	public static EftCrossBorderCurrency fromCode(String currencyCode) {
		for (EftCrossBorderCurrency eftCrossBorderCurrency : EftCrossBorderCurrency.values()) {
			// The match ignores case, so "nad" returns NAD. An unknown code returns null, and a
			// null argument throws NullPointerException because equalsIgnoreCase is called on it.
			if (currencyCode.equalsIgnoreCase(eftCrossBorderCurrency.code))
				return eftCrossBorderCurrency;
		}
		return null;
	}
	private EftCrossBorderCurrency(String code, String description) {
		this.code = code;
		this.description = description;
	}
}
