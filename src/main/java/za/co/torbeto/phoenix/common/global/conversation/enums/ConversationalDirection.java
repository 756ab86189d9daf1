/*
 * Marks a conversation as going inward or outward in direction.
 */
package za.co.torbeto.phoenix.common.global.conversation.enums;

public enum ConversationalDirection {
    INWARDS, OUTWARDS
}
