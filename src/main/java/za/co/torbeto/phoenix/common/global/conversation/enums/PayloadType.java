/*
 * Tells whether a conversation payload is a request or a response.
 */
package za.co.torbeto.phoenix.common.global.conversation.enums;

public enum PayloadType {
    REQUEST, RESPONSE
}
