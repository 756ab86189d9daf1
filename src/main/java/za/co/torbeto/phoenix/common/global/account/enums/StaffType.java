/*
 * Staff categories with display text, which isMember checks and fromString converts back.
 */
package za.co.torbeto.phoenix.common.global.account.enums;

public enum StaffType {

	HR("HR"),
	FINANCE("Finance"),
	OTHER("Other");

	private final String text;

	StaffType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}


	public static boolean isMember(String s){
		for (StaffType type: StaffType.values()){
			// Compares with the display text, not the constant names, so "FINANCE" is not a
			// member; a null s gives false.
			if(type.text.equals(s)) return true;
		}
		return false;
	}

	public static StaffType fromString(String s){
		// Unlike isMember, a null s throws NullPointerException here; text that matches no case
		// returns null.
		switch (s) {
			case "HR":
				return HR;
			case "Finance":
				return FINANCE;
			case "Other":
				return OTHER;
			default:
				return null;
		}
	}
}
