/*
 * Enumerates legal business forms with display text. It answers form-specific questions, such as
 * whether a registration number or a registered address applies, and converts from an ordinal or
 * from text.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum BusinessType {
	CC_CLOSED_CORPORATION("Closed Corporations"),
	PARTNERSHIP("Partnership"),
	PTY_LTD("Pty (Ltd)"),
	SOLE_OWNER("Sole Owner"),
	TRUST("Trust"),
	NOT_USED("Not a business");

	private static final int SIZE = BusinessType.values().length;

	private final String text;

	public String getText() {
		return text;
	}

	private BusinessType(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Returns the display text, so concatenation and logging show "Pty (Ltd)" rather than the
		// constant name.
		return text;
	}

	public static BusinessType getBusinessTypeFromInt(int i) {
		// The index follows declaration order: 0 is CC_CLOSED_CORPORATION and 5 is NOT_USED. Out
		// of range gives null, so reordering the constants changes results.
		if (i < 0 || i >= SIZE) {
			return null;
		}
		return BusinessType.values()[i];
	}

	public static boolean isMember(String str) {
		for (BusinessType e : BusinessType.values()) {
			// Case-sensitive; a null str gives false.
			if (e.text.equals(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Given a business type. Checks if a company registration number is needed. (Not needed for SOLE_OWNER)
	 * @param businessType
	 * @return true if a company registration number is needed for a businessType
	 */
	public static boolean companyRegNoRequired(BusinessType businessType) {
		// Also true for NOT_USED and for null input.
		return businessType != SOLE_OWNER;
	}

    public static boolean hasRegisteredAddress(BusinessType businessType) {
        return businessType == PTY_LTD || businessType == CC_CLOSED_CORPORATION;
    }

    public static BusinessType getBusinessTypeFromString(String businessTypeText) {
        // A null argument throws NullPointerException from the string switch; unmatched text gives
        // null.
        switch (businessTypeText) {
            case "Closed Corporations": return CC_CLOSED_CORPORATION;
            case "Partnership": return PARTNERSHIP;
            case "Pty (Ltd)": return PTY_LTD;
            case "Sole Owner": return SOLE_OWNER;
            case "Trust": return TRUST;
            case "Not a business": return NOT_USED;
            default: return null;
        }
    }
}
