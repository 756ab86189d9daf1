/*
 * Carries a request to add another user as a friend, adding a friend user ID to the account, user
 * and device fields of the superclass. valid() should be called once the fields are set, because
 * it rejects a missing friend ID or a friend ID equal to the caller's own.
 */
package za.co.torbeto.phoenix.common.global.friend.dto;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class AddFriendRequest extends GenericAccountRequest {

	private Long friendUserId;

	/**
	 * @param info
	 * @param accountId
	 * @param userId
	 * @param friendUserId
	 */
	public AddFriendRequest(DeviceInfo info, Long accountId, Long userId,
			Long friendUserId) {
		super(info, accountId, userId);
		this.friendUserId = friendUserId;
	
	}

	/**
	 * @param info
	 * @param accountId
	 * @param friendUserId
	 */
	public AddFriendRequest(DeviceInfo info, Long accountId, Long friendUserId) {
		super(info, accountId);
		this.friendUserId = friendUserId;
	}

	/**
	 * @param info
	 * @param accountId
	 */
	public AddFriendRequest(DeviceInfo info, Long accountId) {
		// Leaves friendUserId null, so valid() returns false until setFriendUserId fills it.
		super(info, accountId);
	
	}

	public AddFriendRequest() {

	}

	/**
	 * @param friendUserId
	 */
	public AddFriendRequest(Long friendUserId) {
		this.friendUserId = friendUserId;
	}

	

	/**
	 * @param accountId
	 * @param friendUserId
	 */
	public AddFriendRequest(Long accountId, Long friendUserId) {
		super(accountId);
		this.friendUserId = friendUserId;
	}

	/**
	 * @param accountId
	 * @param userId
	 * @param friendUserId
	 */
	public AddFriendRequest(Long accountId, Long userId, Long friendUserId) {
		super(accountId, userId);
		this.friendUserId = friendUserId;
	}

	public Long getFriendUserId() {
		return friendUserId;
	}

	public void setFriendUserId(Long friendUserId) {
		this.friendUserId = friendUserId;
	}
	
	@Override
	public boolean valid() {
		// friendUserId is tested first, so notAddingSelfAsFriend never dereferences null. For
		// example, friend 42 with user 42 returns false before the superclass checks run.
		return friendUserId != null && notAddingSelfAsFriend() && super.valid();
	}
	
	private boolean notAddingSelfAsFriend() {
		// Long.equals compares values, so a null user ID counts as different and passes.
		return ! friendUserId.equals(getUserId());
	}

}
