/*
 * Holds the outcome of one dispatch: the MessageStatus, a correlation id and the response text.
 * All three are set once in the constructor and read through getters, and toString prints them for
 * logs.
 */
package za.co.torbeto.phoenix.common.global.callout.dto;

import za.co.torbeto.phoenix.common.global.callout.enums.MessageStatus;

public final class MessageDispatchResult {

	private final MessageStatus messageStatus;
	private final String correlationId;
	private final String responseMessage;

	public MessageDispatchResult(MessageStatus messageStatus, String correlationId, String responseMessage) {
		this.messageStatus = messageStatus;
		this.correlationId = correlationId;
		this.responseMessage = responseMessage;
	}

	public MessageStatus getMessageStatus() {
		return messageStatus;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	@Override
	public String toString() {
		return "MessageDispatchResult [messageStatus=" + messageStatus + ", correlationId=" + correlationId
				+ ", responseMessage=" + responseMessage + "]";
	}

}
