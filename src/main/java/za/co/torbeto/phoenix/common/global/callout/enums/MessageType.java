package za.co.torbeto.phoenix.common.global.callout.enums;

/**
 * The channel a callout message is sent on. SMS messages have no subject.
 */
public enum MessageType {
    EMAIL,
    SMS
}
