/*
 * Holds the single branch code, which toString also returns.
 */
package za.co.torbeto.phoenix.common.global.general.enums;

public enum BranchNumber {
	MAIN("888000");

	private final String text;

	public String getText() {
		return text;
	}

	BranchNumber(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
	
	/**
	 * Indexes by ordinal, so only 0 works; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static BranchNumber getBranchNumberInt(int branchNumber){
		return BranchNumber.values()[branchNumber];
	}
}
