package za.co.torbeto.phoenix.common.global.conversation.dto;

/**
 * Requires that the message needs to be responded to.
 */
public interface ConversationRequest extends Conversation {

}
