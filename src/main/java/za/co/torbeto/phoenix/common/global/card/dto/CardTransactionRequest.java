/*
 * Describes a card transaction request: the card, the posting type, the amount, the terminal and
 * acquirer, and two compliance flags. It extends GenericAccountRequest, and Lombok generates the
 * accessors, constructors, equals, hashCode and toString.
 */
package za.co.torbeto.phoenix.common.global.card.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.enums.DeviceType;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;

/**
 * Because callSuper is true, the inherited GenericAccountRequest state takes part in equals,
 * hashCode and toString. For the boolean fields that start with "is", Lombok drops the prefix in
 * the setter, giving setAcquirerEMVCompliant, for example.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CardTransactionRequest	 extends GenericAccountRequest{ 

	private static final long serialVersionUID = 1L;
	/**
	 * A boxed Long, so a request built with the no-args constructor has a null cardId until it is
	 * set.
	 */
	private Long cardId;
	private PostingTransactionType postingTransactionType;
	private DeviceType deviceType;
	private BigDecimal amount;
	private String terminalName;
	private String terminalLocation;
	private String terminalCountry;
	private String acquirerId;
	private String forwardingInstitutionId;
	private boolean isAcquirerEMVCompliant;
	private boolean isAcquirer3DSecureCompliant;
	/**
	 * Defaults to 0 with the no-args constructor; nothing here checks its range.
	 */
	private long authenticationWaitingTimeMillis;

}
