/*
 * Asks for a token to be issued against an account for an amount and currency. The token goes to a
 * phone number with a reference, a name, optional attachments and a recipient id. Device info,
 * account id and account number come from GenericAccountRequest. Lombok generates the accessors,
 * the no-argument constructor and a toString that includes the superclass.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.internal;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;

@Getter
@Setter
@ToString(callSuper = true)
@NoArgsConstructor
public class ShopriteTokenRequest extends GenericAccountRequest {

	/**
	 * Marked deprecated, so code that uses it gets compiler warnings; of the two constructors
	 * below, only the first assigns it.
	 */
	@Deprecated
	private String fromAccountNo;

	private Long customerId;
	private BigDecimal amount;
	private String currency;
	private String phoneNumber;
	private String reference;
	private String name;
	private List<Attachment> attachments;
	private Long recipientId;

	/**
	 * Sets every field of this class, including fromAccountNo, and leaves the inherited device and
	 * account fields at their superclass defaults.
	 */
	public ShopriteTokenRequest(String fromAccountNo, Long customerId, BigDecimal amount, String currency, String phoneNumber,
			String reference, String name, List<Attachment> attachments, Long recipientId) {
		this.fromAccountNo = fromAccountNo;
		this.customerId = customerId;
		this.amount = amount;
		this.currency = currency;
		this.phoneNumber = phoneNumber;
		this.reference = reference;
		this.name = name;
		this.attachments = attachments;
		this.recipientId = recipientId;
	}

	/**
	 * Hands device info, account id and account number to the superclass. The superclass takes
	 * account id before account number, while this parameter list puts the number first, so the
	 * order matters when editing the call.
	 */
	public ShopriteTokenRequest(DeviceInfo info, String fromAccountNo, String requestId, Long accountNumber, Long customerId,
			BigDecimal amount, String currency, String phoneNumber, String reference, String name, Long accountId,
			List<Attachment> attachments, Long recipientId) {
		super(info, accountId, accountNumber);
		this.customerId = customerId;
		this.amount = amount;
		this.currency = currency;
		this.phoneNumber = phoneNumber;
		this.reference = reference;
		this.name = name;
		this.attachments = attachments;
		this.recipientId = recipientId;
	}
}
