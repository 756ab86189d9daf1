/*
 * Describes a transfer of an amount from the request's account to toAccountId, with a description
 * and a flag for skipping the PIN, built on GenericAccountRequest for device and account
 * identifiers. The constructors come in pairs, with and without noPinTransaction, and each
 * forwards some of deviceInfo, accountId and userId to the superclass. The class itself does no
 * checks on the amount, the accounts or the description.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class TransferRequest extends GenericAccountRequest {

    
    
    private static final long serialVersionUID = 8808274223782265107L;
    private Long toAccountId;
    private BigDecimal amount;
    private String description;
    /**
     * Primitive, so it defaults to false; every constructor that omits this argument leaves
     * noPinTransaction false.
     */
    private boolean noPinTransaction;
    
    
    /**
     * userId goes into the same superclass argument slot that SupportStaffUpdateRequest fills with
     * customerId; how it is used is decided in GenericAccountRequest.
     */
    public TransferRequest(DeviceInfo deviceInfo, Long accountId, Long userId, Long toAccountId,
            BigDecimal amount, String description, boolean noPinTransaction) {
        super(deviceInfo, accountId, userId);
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }
    
    public TransferRequest(DeviceInfo deviceInfo, Long accountId, Long toAccountId,
            BigDecimal amount, String description, boolean noPinTransaction) {
        super(deviceInfo, accountId);
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }
    
    /**
     * Uses the no-argument superclass constructor, so no source account or device is set; only the
     * destination, amount, description and flag are filled.
     */
    public TransferRequest(Long toAccountId, BigDecimal amount, String description,
            boolean noPinTransaction) {
        super();
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }

    /**
     * Only accountId is forwarded, so device info and userId stay unset.
     */
    public TransferRequest(Long accountId, Long toAccountId, BigDecimal amount, String description,
            boolean noPinTransaction) {
        super(accountId);
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }

    public TransferRequest(Long accountId, Long userId, Long toAccountId, BigDecimal amount,
            String description, boolean noPinTransaction) {
        super(accountId, userId);
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }

    /**
     * Same as the seven-argument constructor, except that noPinTransaction stays false.
     */
    public TransferRequest(DeviceInfo deviceInfo, Long accountId, Long userId, Long toAccountId,
            BigDecimal amount, String description) {
        super(deviceInfo, accountId, userId);
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
    }
    
    public TransferRequest(DeviceInfo deviceInfo, Long accountId, Long toAccountId,
            BigDecimal amount, String description) {
        super(deviceInfo, accountId);
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
    }
    
    /**
     * No source account or device is set: only the destination, amount and description are stored.
     */
    public TransferRequest(Long toAccountId, BigDecimal amount, String description) {
        super();
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
    }

    public TransferRequest(Long accountId, Long toAccountId, BigDecimal amount, String description) {
        super(accountId);
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
    }

    public TransferRequest(Long accountId, Long userId, Long toAccountId, BigDecimal amount,
            String description) {
        super(accountId, userId);
        this.toAccountId = toAccountId;
        this.amount = amount;
        this.description = description;
    }

    /**
     * The identifier-only constructors leave toAccountId, amount and description null and the flag
     * false, for callers that fill these in through the setters.
     */
    public TransferRequest(DeviceInfo deviceInfo, Long accountId, Long userId) {
        super(deviceInfo, accountId, userId);
    }

    public TransferRequest(DeviceInfo deviceInfo, Long accountId) {
        super(deviceInfo, accountId);
    }

    public TransferRequest() {
        super();
    }

    public TransferRequest(Long accountId) {
        super(accountId);
    }

    public TransferRequest(Long accountId, Long userId) {
        super(accountId, userId);
    }

    public Long getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(Long toAccountId) {
        this.toAccountId = toAccountId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Stored as given, with no scale, sign or null check, so a zero or negative BigDecimal passes
     * through to whatever processes the request.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isNoPinTransaction() {
        return noPinTransaction;
    }

    public void setNoPinTransaction(boolean noPinTransaction) {
        this.noPinTransaction = noPinTransaction;
    }

    /**
     * Prints the transfer fields and then the superclass text; description is quoted, so leading
     * or trailing spaces show.
     */
    @Override
    public String toString() {
        return "TransferRequest{" +
                "toAccountId=" + toAccountId +
                ", amount=" + amount +
                ", description='" + description + '\'' +
                ", noPinTransaction=" + noPinTransaction +
                "} " + super.toString();
    }
}
