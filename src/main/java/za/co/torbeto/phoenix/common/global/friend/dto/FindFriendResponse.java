/*
 * Response holding one Friend found by a lookup, alongside the error code and texts of
 * StandardResponse. Constructors that take only error details leave friend null, so callers must
 * check getFriend() before use.
 */
package za.co.torbeto.phoenix.common.global.friend.dto;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class FindFriendResponse extends StandardResponse {
	
	private static final long serialVersionUID = 2727083041652244764L;
	
	private Friend friend;

	/**
	 * @param friend
	 */
	public FindFriendResponse(Friend friend) {

		this.friend = friend;
	
	}

	public FindFriendResponse() {

	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}
	
	public Friend getFriend() {
		return friend;
	}

	/**
	 * @param errorCode
	 * @param friend
	 */
	public FindFriendResponse(ErrorCode errorCode, Friend friend) {
		super(errorCode);
		this.friend = friend;
	}

	/**
	 * @param errorCode
	 */
	public FindFriendResponse(ErrorCode errorCode) {
		super(errorCode);
	}

	/**
	 * @param code
	 * @param message
	 * @param description
	 */
	public FindFriendResponse(ErrorCode code, String message, String description) {
		super(code, message, description);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the friend's field values, then appends the superclass's own string form.
		return "FindFriendResponse{friend=" + friend + "} "
				+ super.toString();
	}

	

}
