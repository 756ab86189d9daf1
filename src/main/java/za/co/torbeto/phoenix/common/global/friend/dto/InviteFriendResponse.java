/*
 * Response for an invite that adds its own message text to StandardResponse's error details.
 */
package za.co.torbeto.phoenix.common.global.friend.dto;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class InviteFriendResponse extends StandardResponse {

	private static final long serialVersionUID = -8512678435424888547L;

	/**
	 * Kept apart from any message in the superclass. The (code, message, description) constructor
	 * passes its message to StandardResponse and leaves this field null, so getMessage returns
	 * null for objects built that way.
	 */
	private String message;

	/**
	 * @param message
	 */
	public InviteFriendResponse(String message) {

		this.message = message;
	
	}

	/**
	 * @param errorCode
	 * @param message
	 */
	public InviteFriendResponse(ErrorCode errorCode, String message) {
		super(errorCode);
		this.message = message;
	
	}

	public InviteFriendResponse() {
	
	}

	/**
	 * @param errorCode
	 */
	public InviteFriendResponse(ErrorCode errorCode) {
		super(errorCode);

	}

	/**
	 * @param code
	 * @param message
	 * @param description
	 */
	public InviteFriendResponse(ErrorCode code, String message,
			String description) {
		super(code, message, description);
	
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
