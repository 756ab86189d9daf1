package za.co.torbeto.phoenix.common.global.callout.dto;

/**
 * A recipient address in a queued message.
 */
public class MessageAddressDTO {
}
