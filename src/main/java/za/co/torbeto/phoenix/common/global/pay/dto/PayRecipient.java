/*
 * Holds the details of one payment to a recipient: type and id, amount, reference, notification
 * contacts, the pay-now and no-pin flags, and attachments. minimumPopulated checks the fields a
 * payment needs. The two constructors differ only in whether attachments are supplied or start as
 * an empty list. Lombok supplies the getters and setters.
 */
package za.co.torbeto.phoenix.common.global.pay.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import za.co.torbeto.phoenix.common.global.account.enums.RecipientType;
import za.co.torbeto.phoenix.common.global.document.dto.Attachment;
import za.co.torbeto.phoenix.common.global.util.BigDecimalUtil;
import za.co.torbeto.phoenix.common.global.util.CustomRemoveSpacesDeSerializer;
import za.co.torbeto.phoenix.common.global.util.StringUtil;

@NoArgsConstructor
@Getter
@Setter
public class PayRecipient implements Serializable{

    private RecipientType recipientType;
    /**
     * The no-args constructor leaves this at 0, and minimumPopulated treats 0 as unset.
     */
    private long recipientId;
    private BigDecimal amount;
    private String reference;
    private String notificationEmail;

    /**
     * When Jackson reads JSON, both phone fields pass through CustomRemoveSpacesDeSerializer;
     * values given to a constructor or setter bypass it.
     */
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String notificationPhone;

    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String notificationPhoneCountryCode;

    private boolean payNow;

    private boolean noPinTransaction;

    private List<Attachment> attachments;

    /**
     * Checks run in order and stop at the first failure, printing only that reason to standard
     * output. The null test runs first, so compareTo never sees null. compareTo ignores scale, so
     * 0.00 fails just like 0.
     */
    public boolean minimumPopulated(){

        //validate recipientId not initialised
        if (recipientId == 0) {
            System.out.println("PayRecipient.minimumPopulated invalid recipientId=" + recipientId);
            return false;
        }

        //valid amount
        if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0 || BigDecimalUtil.isNegative(amount)){
            System.out.println("PayRecipient.minimumPopulated invalid amount=" + amount);
            return false;
        }

        //validate reference
        if (StringUtil.nullOrEmpty(reference)) {
            System.out.println("PayRecipient.minimumPopulated invalid reference=" + reference);
            return false;
        }

        return true;
    }

    /**
     * Stores the given attachments list as is, null included; neither constructor sets
     * recipientType, so it stays null.
     */
    public PayRecipient(long recipientId, BigDecimal amount, String reference, String notificationEmail, String notificationPhone, String notificationPhoneCountryCode, boolean payNow, boolean noPinTransaction, List<Attachment> attachments) {
        this.recipientId = recipientId;
        this.amount = amount;
        this.reference = reference;
        this.notificationEmail = notificationEmail;
        this.notificationPhone = notificationPhone;
        this.notificationPhoneCountryCode = notificationPhoneCountryCode;
        this.payNow = payNow;
        this.noPinTransaction = noPinTransaction;
        this.attachments = attachments;
    }

    /**
     * Starts with a new empty ArrayList, so getAttachments is non-null after this constructor.
     */
    public PayRecipient(long recipientId, BigDecimal amount, String reference, String notificationEmail, String notificationPhone, String notificationPhoneCountryCode, boolean payNow, boolean noPinTransaction) {
        this.recipientId = recipientId;
        this.amount = amount;
        this.reference = reference;
        this.notificationEmail = notificationEmail;
        this.notificationPhone = notificationPhone;
        this.notificationPhoneCountryCode = notificationPhoneCountryCode;
        this.payNow = payNow;
        this.noPinTransaction = noPinTransaction;
        this.attachments = new ArrayList<>();
    }
}
