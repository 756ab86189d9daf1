package za.co.torbeto.phoenix.common.global.conversation.dto;

/**
 * Given in response to a {@link ConversationRequest}
 */
public interface ConversationResponse extends Conversation {

}
