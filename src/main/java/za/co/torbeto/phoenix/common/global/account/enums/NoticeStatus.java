/*
 * Processing states of a notice; the last two texts repeat their constant names.
 */
package za.co.torbeto.phoenix.common.global.account.enums;

public enum NoticeStatus {
	PENDING("Pending"),
	PROCESSED("Processed"),
	CANCELLED("Cancelled"),
	SRC_ACC_NOT_ACTIVE ("SRC_ACC_NOT_ACTIVE"),
	TGT_ACC_NOT_ACTIVE("TGT_ACC_NOT_ACTIVE");


	private final String text;


	NoticeStatus(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	public String getText(){
		return text;
	}

	/**
	 * To get a NoticeStatus from its ordinal
	 */
	public static NoticeStatus getNoticeStatusFromInt(int i) {
		// Valid for 0 to 4 only; reordering the constants changes the meaning of stored numbers.
		return NoticeStatus.values()[i];
	}
}
