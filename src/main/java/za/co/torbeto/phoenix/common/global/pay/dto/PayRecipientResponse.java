/*
 * Carries the result of paying a recipient: the transfer fields held by TransferResponse plus a
 * payment history id, recipient group and name, a list of Attached items and a stamp rotation and
 * date. The constructors pair up with TransferResponse's own, with or without transaction and
 * pending ids and with or without an error code and message, and each can add the pay fields; the
 * remaining ones only reach the superclass. Fields a constructor leaves out keep Java defaults
 * until a setter fills them. When Jackson writes this object as JSON, stampDate is formatted by
 * CustomDateSerializer.
 */
package za.co.torbeto.phoenix.common.global.pay.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;
import java.util.List;

import za.co.torbeto.phoenix.common.global.document.dto.Attached;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.transfer.dto.TransferResponse;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;
import za.co.torbeto.phoenix.common.global.util.CustomDateSerializer;

public class PayRecipientResponse extends TransferResponse {

    private long paymentHistoryId;
    private String recipientGroupName;
    private String recipientName;
    /**
     * Stored by reference in the constructors and the setter, so later changes the caller makes to
     * the list show up in this response and in toString.
     */
    private List<Attached> attachedList;
    private int stampRotation;

    @JsonSerialize(using = CustomDateSerializer.class)
    private Date stampDate;

    /**
     * Builds from an existing TransferResponse by copying only its trace id, IP address,
     * transaction id and pending id; the pay fields stay at 0 and null until set.
     */
    public PayRecipientResponse(TransferResponse transferResponse){

        setTraceId(transferResponse.getTraceId());
        setIpAddress(transferResponse.getIpAddress());

        setTransactionId(transferResponse.getTransactionId());
        setPendingId(transferResponse.getPendingId());

    }

    public PayRecipientResponse(long transactionId, long pendingId, long paymentHistoryId, String recipientGroupName, String recipientName,
                                List<Attached> attachedList, int stampRotation, Date stampDate){

        super(transactionId, pendingId);

        this.paymentHistoryId = paymentHistoryId;
        this.recipientGroupName = recipientGroupName;
        this.recipientName = recipientName;
        this.attachedList = attachedList;
        this.stampRotation = stampRotation;
        this.stampDate = stampDate;

    }

    public PayRecipientResponse(ErrorCode errorCode, String exceptionMessage, long transactionId, long pendingId, long paymentHistoryId,
                                String recipientGroupName, String recipientName, List<Attached> attachedList,
                                int stampRotation, Date stampDate){

        super(errorCode, exceptionMessage, transactionId, pendingId);

        this.paymentHistoryId = paymentHistoryId;
        this.recipientGroupName = recipientGroupName;
        this.recipientName = recipientName;
        this.attachedList = attachedList;
        this.stampRotation = stampRotation;
        this.stampDate = stampDate;

    }

    /**
     * Has no explicit super call, so TransferResponse's no-argument constructor runs, and the
     * transaction and pending ids are whatever it leaves.
     */
    public PayRecipientResponse(long paymentHistoryId, String recipientGroupName, String recipientName,
                                List<Attached> attachedList, int stampRotation, Date stampDate){

        this.paymentHistoryId = paymentHistoryId;
        this.recipientGroupName = recipientGroupName;
        this.recipientName = recipientName;
        this.attachedList = attachedList;
        this.stampRotation = stampRotation;
        this.stampDate = stampDate;
    }

    /**
     * Error form that still carries the pay fields but passes no transaction or pending id to the
     * superclass.
     */
    public PayRecipientResponse(ErrorCode errorCode, String exceptionMessage, long paymentHistoryId,
                                String recipientGroupName, String recipientName, List<Attached> attachedList,
                                int stampRotation, Date stampDate){

        super(errorCode, exceptionMessage);

        this.paymentHistoryId = paymentHistoryId;
        this.recipientGroupName = recipientGroupName;
        this.recipientName = recipientName;
        this.attachedList = attachedList;
        this.stampRotation = stampRotation;
        this.stampDate = stampDate;

    }

    /**
     * Sets only the inherited ids; every pay field keeps its default.
     */
    public PayRecipientResponse(long transactionId, long pendingId){

        super(transactionId, pendingId);

    }

    public PayRecipientResponse(ErrorCode errorCode, String exceptionMessage, long transactionId, long pendingId){

        super(errorCode, exceptionMessage, transactionId, pendingId);

    }

    public PayRecipientResponse(){}

    public PayRecipientResponse(ErrorCode errorCode, String exceptionMessage){

        super(errorCode, exceptionMessage);

    }

    public long getPaymentHistoryId() {
        return paymentHistoryId;
    }

    public void setPaymentHistoryId(long paymentHistoryId) {
        this.paymentHistoryId = paymentHistoryId;
    }

    public String getRecipientGroupName() {
        return recipientGroupName;
    }

    public void setRecipientGroupName(String recipientGroupName) {
        this.recipientGroupName = recipientGroupName;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public List<Attached> getAttachedList() {
        return attachedList;
    }

    public void setAttachedList(List<Attached> attachedList) {
        this.attachedList = attachedList;
    }

    public int getStampRotation() {
        return stampRotation;
    }

    public void setStampRotation(int stampRotation) {
        this.stampRotation = stampRotation;
    }

    public Date getStampDate() {
        return stampDate;
    }

    public void setStampDate(Date stampDate) {
        this.stampDate = stampDate;
    }

    @Override
    public String toString() {
        // Renders the list with CollectionsUtil.toString instead of the list's own toString, then
        // appends the superclass text after the closing brace, giving for example
        // PayRecipientResponse{paymentHistoryId=5, ...} followed by the transfer fields.
        return "PayRecipientResponse{" +
                "paymentHistoryId=" + paymentHistoryId +
                ", recipientGroupName='" + recipientGroupName + '\'' +
                ", recipientName='" + recipientName + '\'' +
                ", attachedList=" + CollectionsUtil.toString(attachedList) +
                ", stampRotation=" + stampRotation +
                ", stampDate=" + stampDate +
                "} " + super.toString();
    }
}
