package za.co.torbeto.phoenix.common.global.eft.enums;

/**
 * 
 * The Cross Border Countries available for EFT.
 * 
 * Valid code table values are: 0=South Africa; 1=Lesotho; 2=Swaziland; 3=
 * Namibia.
 * 
 */
public enum EftCrossBorderCountry {
	/**
	 * South Africa
	 */
	SOUTH_AFRICA(0, "South Africa"),

	/**
	 * Lesotho
	 */
	LESOTHO(1, "Lesotho"),
	/**
	 * 
	 * Swaziland
	 *
	 */
	SWAZILAND(2, "Swaziland"),

	/**
	 * Namibia
	 */
	NAMIBIA(3, "Namibia");

	private final int code;
	private final String text;

	/**
	 * Looks up by the numeric code, not the declaration order. Any code outside 0 to 3 returns
	 * null.
	 */
	public static EftCrossBorderCountry fromCode(int code) {
		for (EftCrossBorderCountry country : EftCrossBorderCountry.values()) {
			if (country.code == code)
				return country;
		}
		return null;
	}

	private EftCrossBorderCountry(int code, String text) {
		this.code = code;
		this.text = text;
	}
}
