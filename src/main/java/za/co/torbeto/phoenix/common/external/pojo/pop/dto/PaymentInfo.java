package za.co.torbeto.phoenix.common.external.pojo.pop.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;
import za.co.torbeto.phoenix.common.global.util.CustomBigDecimalSerializer;
import za.co.torbeto.phoenix.common.global.util.CustomDateSerializer;

/**
 * The hydrated payment info required to process the payment
 *
 */
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Getter
@Setter
public class PaymentInfo {

    /** Name of the account the payment is being made from */
    private String fromAccountName;
    /** The recipient details */
    private RecipientInfo recipientInfo;
    /** The reference of the payment */
    private String reference;
    /** The payment amount */
    @JsonSerialize(using = CustomBigDecimalSerializer.class)
    private BigDecimal amount;
    /** When the transaction was done */
    @JsonSerialize(using = CustomDateSerializer.class)
    private Date transactionDateTime;
    /** When the verification of the transaction was done */
    @JsonSerialize(using = CustomDateSerializer.class)
    private Date verificationDateTime;
    /** The attachment image ids */
    private Collection<String> attachmentImageIds;
    /** Payment tracking information */
    private PaymentTracking paymentTracking;

    /**
     * The custom Jackson serialisers apply only to JSON output. Here amount and both dates print
     * through their own toString formats.
     */
    @Override
    public String toString() {
        // String fields are quoted, so null shows as 'null'. Nested recipient and tracking objects
        // print through their own toString. The id collection is rendered by CollectionsUtil.
        return "PaymentInfo{fromAccountName='" + fromAccountName + "', recipientInfo=" + recipientInfo + ", reference='"
                + reference + "', amount=" + amount + ", transactionDateTime=" + transactionDateTime
                + ", verificationDateTime=" + verificationDateTime + ", attachmentImageIds="
                + CollectionsUtil.toString(attachmentImageIds) + ", paymentTracking=" + paymentTracking + "}";
    }
}
