/*
 * Request to invite someone by name and phone number, built on the account, user and device fields
 * of GenericAccountRequest. Constructors forward any account, user and device values to the
 * superclass and store the invitee details. Those without invitee details leave name and phone
 * fields null. minimumPopulated() reports whether the invitee details and a usable account ID are
 * all present.
 */
package za.co.torbeto.phoenix.common.global.friend.dto;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

/**
 *
 *         Invite Friend Request Bean
 */
public class InviteFriendRequest extends GenericAccountRequest {

	private static final long serialVersionUID = -432693759275800420L;

	private String name;
	private String phoneNumber;
	private String phoneCountryCode;


	/**
	 * Checks name, then phone number, then country code, then account ID, and returns false at the
	 * first gap. What counts as blank is whatever StringUtil.nullOrEmpty decides. The user ID is
	 * never checked.
	 */
	public boolean minimumPopulated() {

		if(StringUtil.nullOrEmpty(name)) {
			return false;
		}
		else if(StringUtil.nullOrEmpty(phoneNumber)) {
			return false;
		}
		else if(StringUtil.nullOrEmpty(phoneCountryCode)) {
			return false;
		}
		else {
			// Long.valueOf(0) boxes a long zero, so equals matches an account ID of 0L. An account
			// ID of 0 fails just as a null one does, while 7 passes.
			return getAccountId() != null && !getAccountId().equals(Long.valueOf(0));
		}
	}

	/**
	 * @param info
	 * @param accountId
	 * @param userId
	 * @param name
	 * @param cellNumber
	 * @param phoneCountryCode
	 */
	public InviteFriendRequest(DeviceInfo info, Long accountId, Long userId,
			String name, String cellNumber, String phoneCountryCode) {
		super(info, accountId, userId);
		this.name = name;
		this.phoneNumber = cellNumber;
		this.phoneCountryCode = phoneCountryCode;
	}

	/**
	 * @param accountId
	 * @param name
	 * @param cellNumber
	 * @param phoneCountryCode
	 */
	public InviteFriendRequest(Long accountId, String name, String cellNumber,
			String phoneCountryCode) {
		super(accountId);
		this.name = name;
		this.phoneNumber = cellNumber;
		this.phoneCountryCode = phoneCountryCode;
	}

	/**
	 * @param accountId
	 * @param userId
	 * @param name
	 * @param cellNumber
	 * @param phoneCountryCode
	 */
	public InviteFriendRequest(Long accountId, Long userId, String name,
			String cellNumber, String phoneCountryCode) {
		super(accountId, userId);
		this.name = name;
		this.phoneNumber = cellNumber;
		this.phoneCountryCode = phoneCountryCode;
	}



	/**
	 * @param info
	 * @param accountId
	 * @param userId
	 */
	public InviteFriendRequest(DeviceInfo info, Long accountId, Long userId) {
		// Leaves name, phone number and country code null, so minimumPopulated returns false until
		// the setters fill them.
		super(info, accountId, userId);
	}

	/**
	 * @param info
	 * @param accountId
	 */
	public InviteFriendRequest(DeviceInfo info, Long accountId) {
		super(info, accountId);

	}



	public InviteFriendRequest() {

	}

	/**
	 * @param accountId
	 */
	public InviteFriendRequest(Long accountId) {
		super(accountId);

	}

	/**
	 * @param accountId
	 * @param userId
	 */
	public InviteFriendRequest(Long accountId, Long userId) {
		super(accountId, userId);

	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Stores into phoneNumber, despite the parameter being named cellNumber.
	 */
	public void setPhoneNumber(String cellNumber) {
		this.phoneNumber = cellNumber;
	}

	public String getPhoneCountryCode() {
		return phoneCountryCode;
	}

	public void setPhoneCountryCode(String phoneCountryCode) {
		this.phoneCountryCode = phoneCountryCode;
	}

}
