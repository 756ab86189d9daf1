/*
 * Staff membership states with display text, which can be converted back from an ordinal or from
 * that text.
 */
package za.co.torbeto.phoenix.common.global.account.enums;

public enum StaffStatus {
	ACTIVE("Active"),
	INACTIVE("Inactive"),
	INVITED("Invited"),
	INVITATION_EXPIRED("Invitation Expired")

	;

	private final String text;

	public String getText() {
		return this.text;
	}

	StaffStatus(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * To get a StaffStatus from its ordinal
	 */
	public static StaffStatus getStaffStatusFromInt(int i) {
		// Only 0 to 3 are valid; other values throw ArrayIndexOutOfBoundsException.
		return StaffStatus.values()[i];
	}


	public static StaffStatus getStaffStatusFromName(String name) {

		// Matches only the exact, case-sensitive display texts. Any other string returns null
		// instead of throwing, but a null name throws NullPointerException at the string switch.
		switch (name) {
			case "Active":
				return StaffStatus.ACTIVE;

			case "Inactive":
				return StaffStatus.INACTIVE;

			case "Invited":
				return StaffStatus.INVITED;

			case "Invitation Expired":
				return StaffStatus.INVITATION_EXPIRED;

			default:
				return null;
		}
	}
}
