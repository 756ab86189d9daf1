package za.co.torbeto.phoenix.common.global.friend.dto;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

/**
 * Extends GenericAccountRequest with one flag that asks for image bytes to be included in the
 * friend list.
 */
public class FriendListRequest extends GenericAccountRequest {

	private static final long serialVersionUID = -3199865078735655565L;

	/**
	 * Defaults to false, so every constructor without an includeImageBytes argument requests the
	 * list without image bytes.
	 */
	private boolean includeImageBytes;

	/**
	 * @param info
	 * @param accountId
	 * @param userId
	 * @param includeImageBytes
	 */
	public FriendListRequest(DeviceInfo info, Long accountId, Long userId,
			boolean includeImageBytes) {
		super(info, accountId, userId);
		this.includeImageBytes = includeImageBytes;
	}

	

	/**
	 * @param info
	 * @param accountId
	 * @param includeImageBytes
	 */
	public FriendListRequest(DeviceInfo info, Long accountId,
			boolean includeImageBytes) {
		super(info, accountId);
		this.includeImageBytes = includeImageBytes;
	}



	/**
	 * @param includeImageBytes
	 */
	public FriendListRequest(boolean includeImageBytes) {
		this.includeImageBytes = includeImageBytes;
	}

	/**
	 * @param accountId
	 * @param includeImageBytes
	 */
	public FriendListRequest(Long accountId, boolean includeImageBytes) {
		super(accountId);
		this.includeImageBytes = includeImageBytes;
	}

	/**
	 * @param accountId
	 * @param userId
	 * @param includeImageBytes
	 */
	public FriendListRequest(Long accountId, Long userId,
			boolean includeImageBytes) {
		super(accountId, userId);
		this.includeImageBytes = includeImageBytes;
	}

	/**
	 * @param info
	 * @param accountId
	 * @param userId
	 */
	public FriendListRequest(DeviceInfo info, Long accountId, Long userId) {
		// No includeImageBytes argument, so the flag stays false.
		super(info, accountId, userId);
	}





	/**
	 * @param info
	 * @param accountId
	 */
	public FriendListRequest(DeviceInfo info, Long accountId) {
		// No includeImageBytes argument, so image bytes are not requested.
		super(info, accountId);

	}



	public FriendListRequest() {

	}

	/**
	 * @param accountId
	 */
	public FriendListRequest(Long accountId) {
		// Only accountId is set; userId is left to the parent's default and includeImageBytes
		// stays false.
		super(accountId);

	}

	/**
	 * @param accountId
	 * @param userId
	 */
	public FriendListRequest(Long accountId, Long userId) {
		super(accountId, userId);

	}



	public boolean isIncludeImageBytes() {
		return includeImageBytes;
	}

	public void setIncludeImageBytes(boolean includeImageBytes) {
		this.includeImageBytes = includeImageBytes;
	}

}
