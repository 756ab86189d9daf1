/*
 * Answers a QR-pay query with the display details of the account holder (several name forms,
 * customer type, two images) and the transaction fees that apply. A failure can be built from just
 * a description and an error code, which leaves every detail field null.
 */
package za.co.torbeto.phoenix.common.global.qrpay.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.TransactionFee;
import za.co.torbeto.phoenix.common.global.customer.enums.CustomerType;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class QrPayQueryResponse extends StandardResponse {

	private String accountName;
	private String preferredName;
	private String fullName;
	private CustomerType customerType;
	private String nickName;
	private String nameAndSurname;
	private Image image;
	private Image tileImage;
	/**
	 * The fee list is stored as given, not copied, so later changes the caller makes to that list
	 * show through this response.
	 */
	private List<TransactionFee> fees;

	public QrPayQueryResponse() {
	}

	/**
	 * Sets no code or description; those keep whatever the no-argument superclass constructor
	 * gives them.
	 */
	public QrPayQueryResponse (String accountName, String preferredName, String fullName, CustomerType customerType,
			String nickName, String nameAndSurname, Image image, Image tileImage, List<TransactionFee> fees) {
			this.accountName = accountName;
			this.preferredName = preferredName;
			this.fullName = fullName;
			this.customerType = customerType;
			this.nickName = nickName;
			this.nameAndSurname = nameAndSurname;
			this.image = image;
			this.tileImage = tileImage;
			this.fees = fees;
	}

	/**
	 * Takes description before code but passes them to the superclass as code, then description.
	 */
	public QrPayQueryResponse(String description, ErrorCode code) {
		super(code, description);
	}

	
	public Image getTileImage() {
		return tileImage;
	}

	public void setTileImage(Image tileImage) {
		this.tileImage = tileImage;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public List<TransactionFee> getFees() {
		return fees;
	}

	public void setFees(List<TransactionFee> fees) {
		this.fees = fees;
	}

	public String getPreferredName() {
		return preferredName;
	}

	public void setPreferredName(String preferredName) {
		this.preferredName = preferredName;
	}

	public String getNickName () {
		return nickName;
	}

	public void setNickName (String nickName) {
		this.nickName = nickName;
	}

	public String getNameAndSurname () {
		return nameAndSurname;
	}

	public void setNameAndSurname (String nameAndSurname) {
		this.nameAndSurname = nameAndSurname;
	}

	public String getFullName () {
		return fullName;
	}

	public void setFullName (String fullName) {
		this.fullName = fullName;
	}

	public CustomerType getCustomerType () {
		return customerType;
	}

	public void setCustomerType (CustomerType customerType) {
		this.customerType = customerType;
	}
}
