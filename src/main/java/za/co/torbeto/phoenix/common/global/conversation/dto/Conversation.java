package za.co.torbeto.phoenix.common.global.conversation.dto;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.conversation.enums.ConversationGroup;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

/**
 * Defines a conversation between a requester and responder.
 * The conversation is identified by it's conversationGroup.
 */
public interface Conversation extends Serializable {

    /**
     * Every request and response inherits this JSON form of itself. Serialization failures surface
     * as a checked JsonProcessingException.
     */
    default String toJsonString() throws JsonProcessingException {
        return StringUtil.toJsonString(this);
    }

    /**
     * The group ties this message to its paired request and response classes.
     */
    ConversationGroup getConversationGroup();

    String getTraceId();
}
