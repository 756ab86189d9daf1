/*
 * Residential ownership choices with display text, resolvable from a stored ordinal; NONE at index
 * 0 is the placeholder.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

public enum ResidentialOwnership {
	NONE("Please select"),
	OWNER("I own the property"),
	TENANT("I'm renting"),
	SUB_RENTAL("I have a sub-rental"),
    CO_HABITANT("I'm staying with others");

	/**
	 * Cached once, so fromOrdinal reuses one array instead of cloning a new one through values()
	 * on each call; callers never receive the array.
	 */
	private static final ResidentialOwnership[] VALUES = ResidentialOwnership.values();
	private static final int SIZE = VALUES.length;

	private final String text;

	ResidentialOwnership(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public static ResidentialOwnership fromOrdinal(int ordinal) {
		if (ordinal < 0 || ordinal >= SIZE) return null;

		return VALUES[ordinal];
	}
}
