/*
 * Gathers the card-scheme data of one card transaction: acquirer flags, card and message
 * identifiers, merchant, currencies with their amounts and conversion rates, and the original
 * amounts a reversal has to undo. The builder fills every field through one constructor, so any
 * field left out of a build takes Java's default of null, false or 0.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Builder;
import za.co.torbeto.phoenix.common.global.general.enums.SettlementType;
import za.co.torbeto.phoenix.common.global.transaction.enums.PostingTransactionType;

/**
 * Card-scheme details of a card transaction: acquirer and merchant, the amounts and conversion
 * rates, and the originals kept for a reversal. Built through builder().
 */
@Builder
public class CardTransactionDetails {

    private String acquirerId;
    private boolean isAcquirer3DSecureCompliant;
    private boolean isAcquirerEMVCompliant;
    /**
     * As a long, cardNumber can't be null and keeps no leading zero.
     */
    private long cardNumber;
    private String stan;
    private String msgTypeIndicator;
    private LocalDateTime transactionDateTime;
    private String forwardingInstitutionId;
    private String merchantCode;
    private String merchantName;
    private String merchantCountry;
    private String transactionCurrency;
    private String billingCurrency;
    private String settlementCurrency;
    private BigDecimal settlementAmount;
    private BigDecimal billingConversionRate;
    private BigDecimal settlementConversionRate;
    private String retrievalReferenceNumber;
    private SettlementType settlementType;
    private BigDecimal purchaseAmount;
    private BigDecimal cashBackAmount;
    private PostingTransactionType originalPostingTransactionType;
    private BigDecimal originalAmountForReversal;
    private BigDecimal originalFeeForReversal;
    private BigDecimal originalVatForReversal;
    private BigDecimal originalInterchangeForReversal;
    /**
     * cardId, like cardNumber, is 0 in a build that doesn't set it.
     */
    private long cardId;
    private BigDecimal foreignCurrencyAmount;
    private String approvalCode;
    private String electronicCommerceIndicators;
}
