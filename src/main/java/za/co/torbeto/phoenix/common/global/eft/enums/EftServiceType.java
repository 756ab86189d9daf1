package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftServiceType {
	EFT("EFT ", "E"),   //Electronic Funds Transfer
	AUTC("AUTC", "A"),   //Stop Orders & Unpaids
	AVS("AVS ", "B"),    //Administration Validation Service
	CARD("CARD", "C"),   //EASYPAY Product
	EDO("AEDO", "D"),
	HCRD("HCRD", "H"),
	NREG("NREG", "M"),   //Family of accounts
	ICMS("ICMS", "N"),   //Multiple currency accounts
	RTC("RTC ", "R"),    //Real Time Clearing
	SASW("SASW", "W"),   //Address listing for SEC
	CIS("CIS ", " "); //Cash in shops

	/**
	 * Text is always four characters, padded with a trailing space, e.g. "EFT " and "RTC ". CIS
	 * has a single space as its applId.
	 */
	private EftServiceType(String text, String applId) {
		this.text = text;
		this.applId = applId;
	}

	public String getText() {
		return text;
	}

	public String getApplId() {
		return applId;
	}

	private String text;
	private String applId;
}
