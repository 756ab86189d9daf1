/*
 * Request payload that extends the generic account request with a business customer id, an initial
 * transfer amount, the document types to upload and a list of removed mandated officials. Both
 * populated constructors pass device info, customer id and document id up to
 * GenericAccountRequest. Only the six-argument one also sets the removed officials. Neither sets
 * documentsToUpload, which is left to its setter. The no-argument constructor leaves every field
 * declared here null.
 */
package za.co.torbeto.phoenix.common.external.pojo.registration;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.util.CollectionsUtil;

public class BusinessBridgeRequest extends GenericAccountRequest {
    private Long businessCustomerId;
    /**
     * Held as a BigDecimal, so the amount keeps exact decimal digits rather than a binary floating
     * value.
     */
    private BigDecimal initialTransferAmount;
    /**
     * Null until setDocumentsToUpload is called, because no constructor fills it.
     */
    private List<DocumentType> documentsToUpload;

    /**
     * Ids of removed mandated officials; this stays null unless the six-argument constructor or
     * the setter supplies it.
     */
    private List<BigInteger> mandatedOfficialsRemoved;

    public BusinessBridgeRequest() {
    }

    public BusinessBridgeRequest(DeviceInfo deviceInfo, Long customerId, Long documentId, Long businessCustomerId, BigDecimal initialTransferAmount) {
        super(deviceInfo, customerId, documentId);
        this.businessCustomerId = businessCustomerId;
        this.initialTransferAmount = initialTransferAmount;
    }
    /**
     * Same as the five-argument constructor, plus the removed-officials list, which is stored as
     * the reference the caller passed.
     */
    public BusinessBridgeRequest(DeviceInfo deviceInfo, Long customerId, Long documentId, Long businessCustomerId, BigDecimal initialTransferAmount,List<BigInteger> mandatedOfficialsRemoved) {
        super(deviceInfo, customerId, documentId);
        this.businessCustomerId = businessCustomerId;
        this.initialTransferAmount = initialTransferAmount;
        this.mandatedOfficialsRemoved = mandatedOfficialsRemoved;
    }

    public Long getBusinessCustomerId() {
        return businessCustomerId;
    }

    public void setBusinessCustomerId(Long businessCustomerId) {
        this.businessCustomerId = businessCustomerId;
    }

    public BigDecimal getInitialTransferAmount() {
        return initialTransferAmount;
    }

    public void setInitialTransferAmount(BigDecimal initialTransferAmount) {
        this.initialTransferAmount = initialTransferAmount;
    }

    public List<DocumentType> getDocumentsToUpload() {
        return documentsToUpload;
    }

    public void setDocumentsToUpload(List<DocumentType> documentsToUpload) {
        this.documentsToUpload = documentsToUpload;
    }

    public List<BigInteger> getMandatedOfficialsRemoved() {
        return mandatedOfficialsRemoved;
    }

    public void setMandatedOfficialsRemoved(List<BigInteger> mandatedOfficialsRemoved) {
        this.mandatedOfficialsRemoved = mandatedOfficialsRemoved;
    }

    /**
     * mandatedOfficialsRemoved is not part of this text, so removals do not show when the request
     * is printed. The documents list goes through CollectionsUtil.toString, and the parent's text
     * is appended after the closing brace.
     */
    @Override
    public String toString() {
        return "BusinessBridgeRequest{" +
                "businessCustomerId=" + businessCustomerId +
                ", initialTransferAmount=" + initialTransferAmount +
                ", documentsToUpload=" + CollectionsUtil.toString(documentsToUpload) +
                "} " + super.toString();
    }
}
