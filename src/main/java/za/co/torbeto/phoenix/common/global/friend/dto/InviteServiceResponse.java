/*
 * Serializable pair of a message text and the MessageDispatchResponse from sending it. Both are
 * plain fields, set by the two-argument constructor or by the setters.
 */
package za.co.torbeto.phoenix.common.global.friend.dto;

import java.io.Serializable;

import za.co.torbeto.phoenix.common.global.messaging.MessageDispatchResponse;

public class InviteServiceResponse implements Serializable {

	private static final long serialVersionUID = -844627229725887891L;

	private String message;
	/**
	 * Java serialization writes this object as well, so serializing the pair succeeds only when
	 * the held response is serializable or null.
	 */
	private MessageDispatchResponse response;
	

	/**
	 * @param message
	 * @param response
	 */
	public InviteServiceResponse(String message, 
			MessageDispatchResponse response) {
		
		this.message = message;
		this.response = response;
	
	}

	public InviteServiceResponse() {

	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public MessageDispatchResponse getResponse() {
		return response;
	}

	public void setResponse(MessageDispatchResponse response) {
		this.response = response;
	}

}
