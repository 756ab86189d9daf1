/*
 * Ties each conversation group to the request and response classes that belong to it, so code
 * holding only a group can look up both types through the two getters.
 */
package za.co.torbeto.phoenix.common.global.conversation.enums;

import za.co.torbeto.phoenix.common.global.avs.dto.AvsRequest;
import za.co.torbeto.phoenix.common.global.avs.dto.AvsResponse;
import za.co.torbeto.phoenix.common.global.conversation.dto.ConversationRequest;
import za.co.torbeto.phoenix.common.global.conversation.dto.ConversationResponse;

public enum ConversationGroup {
    /**
     * AVS is the only group; it fixes AvsRequest as its request type and AvsResponse as its
     * response type.
     */
    AVS(AvsRequest.class, AvsResponse.class);

    /**
     * The wildcard bounds let only ConversationRequest and ConversationResponse subtypes be
     * registered for a group.
     */
    private final Class<? extends ConversationRequest> requestClass;
    private final Class<? extends ConversationResponse> responseClass;

    ConversationGroup(Class<? extends ConversationRequest> requestClass, Class<? extends ConversationResponse> responseClass) {
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }

    public Class<? extends ConversationRequest> getRequestClass() {
        return requestClass;
    }

    public Class<? extends ConversationResponse> getResponseClass() {
        return responseClass;
    }
}
