package za.co.torbeto.phoenix.common.global.friend.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all fields. For the
 * boolean isStaffMember these are isStaffMember() and setStaffMember().
 */
@Data
public class Friend implements Serializable {

	private static final long serialVersionUID = 9641947800325944L;

	private Long userId;

	private String phoneNumber;

	private String nickName;

	private Date dateFriended;

	private String status;

	private Image image;

	private Long pendingId;

	private String phoneCountryCode;

	private boolean isStaffMember;

	/**
	 * @param userId
	 * @param cellNumber
	 * @param nickName
	 * @param dateFriended
	 * @param status
	 * @param image
	 * @param pendingId
	 * @param phoneCountryCode
	 * @param isStaffMember
	 */
	public Friend(Long userId, String cellNumber, String nickName,
			Date dateFriended, String status, Image image, Long pendingId,
			String phoneCountryCode, boolean isStaffMember) {

		this.userId = userId;
		// The cellNumber argument is stored as phoneNumber; the two names mean the same field.
		this.phoneNumber = cellNumber;
		this.nickName = nickName;
		this.dateFriended = dateFriended;
		this.status = status;
		this.image = image;
		this.pendingId = pendingId;
		this.phoneCountryCode = phoneCountryCode;
		this.isStaffMember = isStaffMember;

	}

	public Friend() {

	}

	/**
	 * @param userId
	 * @param phoneNumber
	 * @param nickName
	 * @param dateFriended
	 * @param status
	 * @param image
	 * @param pendingId
	 * @param phoneCountryCode
	 */
	public Friend(Long userId, String phoneNumber, String nickName,
			Date dateFriended, String status, Image image, Long pendingId, String phoneCountryCode) {
		this.userId = userId;
		this.phoneNumber = phoneNumber;
		this.nickName = nickName;
		this.dateFriended = dateFriended;
		this.status = status;
		this.image = image;
		this.pendingId = pendingId;
		this.phoneCountryCode = phoneCountryCode;
		// This constructor always marks the friend as not a staff member; use the nine-argument
		// constructor to set it.
		this.isStaffMember = false;
	}

}
