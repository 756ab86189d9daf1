/*
 * Response carrying a list of Friend entries together with StandardResponse's error fields.
 */
package za.co.torbeto.phoenix.common.global.friend.dto;

import java.util.ArrayList;
import java.util.List;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class FriendListResponse extends StandardResponse {

	private static final long serialVersionUID = -5827776705233098314L;

	/**
	 * This list is final and starts empty, so it is never null and setFriendList can only add to
	 * it.
	 */
	private final List<Friend> friendList = new ArrayList<Friend>();

	public FriendListResponse() {

	}


	/**
	 * @param errorCode
	 * @param message
	 * @param description
	 */
	public FriendListResponse(ErrorCode errorCode, String message,
			String description) {
		super(errorCode, message, description);
	}

	public List<Friend> getFriendList() {
		// Returns the live list, so changes made by callers alter this response.
		return friendList;
	}

	public void setFriendList(List<Friend> friends) {
		// Appends rather than replaces: two calls with two friends each leave four entries. A null
		// argument throws NullPointerException from addAll.
		friendList.addAll(friends);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "FriendListResponse{friendList=" + friendList + "} " + super.toString();
	}

	/**
	 * @param friends
	 */
	public FriendListResponse(List<Friend> friends) {

		setFriendList(friends);
	}

}
