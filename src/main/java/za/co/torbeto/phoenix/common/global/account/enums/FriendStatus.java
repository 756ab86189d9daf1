/*
 * Friend states with display text, which getText and toString both return.
 */
package za.co.torbeto.phoenix.common.global.account.enums;

public enum FriendStatus {
	ACTIVE("Active"),
	INACTIVE("Inactive"),
	INVITED("Invited"),
	INVITATION_EXPIRED("Invitation Expired")

	;

	private final String text;

	public String getText() {
		return this.text;
	}

	FriendStatus(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * To get a FriendStatus from its ordinal
	 */
	public static FriendStatus getFriendStatusFromInt(int i) {
		// Looks up by declaration order; only 0 to 3 are valid, and any other value throws.
		return FriendStatus.values()[i];
	}
}
