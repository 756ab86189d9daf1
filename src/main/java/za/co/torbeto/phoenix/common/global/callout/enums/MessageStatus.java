package za.co.torbeto.phoenix.common.global.callout.enums;

/**
 * Delivery state of a callout message, starting from PENDING.
 */
public enum MessageStatus {
	DISPATCHED,
	FAILED,
	DELIVERED,
	PENDING;// prepared but not dispatched yet
}
