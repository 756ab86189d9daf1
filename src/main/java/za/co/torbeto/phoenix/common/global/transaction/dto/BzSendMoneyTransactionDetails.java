/*
 * Mutable holder for the charges and recipient data of a send-money transaction: two fee and VAT
 * pairs, an attachment id, a recipient id, the cell number, receiver name, reference and a token
 * status. There is no no-argument constructor, so every instance is built with the ten-argument
 * one. Each field can then be changed through its own setter, or the four amounts and the
 * attachment id can be changed together through the bulk setter. Nothing is checked or defaulted.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.shoprite.enums.ShopriteTokenStatus;

public class BzSendMoneyTransactionDetails {
    /**
     * Fees and VAT are kept as separate BigDecimal values, one pair for bzSendMoney and one for
     * moneyMarket, and nothing here adds them into a total.
     */
    private BigDecimal bzSendMoneyFee;
    private BigDecimal bzSendMoneyVat;
    private BigDecimal moneyMarketFee;

    private BigDecimal moneyMarketVat;
    /**
     * These ids are primitive longs, so they can never be null, and an unset id is
     * indistinguishable from 0.
     */
    private long attachmentId;

    private long recipientId;
    private String cellNumber;
    private String receiverName;
    private String reference;
    private ShopriteTokenStatus status;

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public ShopriteTokenStatus getStatus() {
        return status;
    }

    public void setStatus(ShopriteTokenStatus status) {
        this.status = status;
    }

    /**
     * The four BigDecimal parameters come first in the order fee, VAT, fee, VAT, so swapping two
     * of them still compiles.
     */
    public BzSendMoneyTransactionDetails(BigDecimal bzSendMoneyFee, BigDecimal bzSendMoneyVat, BigDecimal moneyMarketFee,
                                         BigDecimal moneyMarketVat, long attachmentId,
                                         long recipientId, String cellNumber, String receiverName, String reference,
                                         ShopriteTokenStatus status) {
        this.bzSendMoneyFee = bzSendMoneyFee;
        this.bzSendMoneyVat = bzSendMoneyVat;
        this.moneyMarketFee = moneyMarketFee;
        this.moneyMarketVat = moneyMarketVat;
        this.attachmentId = attachmentId;

        this.recipientId = recipientId;
        this.cellNumber = cellNumber;
        this.receiverName = receiverName;
        this.reference = reference;
        this.status = status;
    }

    public BigDecimal getBzSendMoneyFee() {
        return bzSendMoneyFee;
    }

    public void setBzSendMoneyFee(BigDecimal bzSendMoneyFee) {
        this.bzSendMoneyFee = bzSendMoneyFee;
    }

    public BigDecimal getBzSendMoneyVat() {
        return bzSendMoneyVat;
    }

    public void setBzSendMoneyVat(BigDecimal bzSendMoneyVat) {
        this.bzSendMoneyVat = bzSendMoneyVat;
    }

    public BigDecimal getMoneyMarketFee() {
        return moneyMarketFee;
    }

    public void setMoneyMarketFee(BigDecimal moneyMarketFee) {
        this.moneyMarketFee = moneyMarketFee;
    }

    public BigDecimal getMoneyMarketVat() {
        return moneyMarketVat;
    }

    public void setMoneyMarketVat(BigDecimal moneyMarketVat) {
        this.moneyMarketVat = moneyMarketVat;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    /**
     * Overwrites only the four amounts and the attachment id, in the same order as the
     * constructor's first five arguments. The recipient id, cell number, receiver name, reference
     * and status keep their current values.
     */
    public void setBzSendMoneyTransactionDetails(BigDecimal bzSendMoneyFee, BigDecimal bzSendMoneyVat,
                                                 BigDecimal moneyMarketFee, BigDecimal moneyMarketVat, long attachmentId) {
        this.bzSendMoneyFee = bzSendMoneyFee;
        this.bzSendMoneyVat = bzSendMoneyVat;
        this.moneyMarketFee = moneyMarketFee;
        this.moneyMarketVat = moneyMarketVat;
        this.attachmentId = attachmentId;
    }
}
