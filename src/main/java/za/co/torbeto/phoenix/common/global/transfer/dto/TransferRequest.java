/*
 * Carries a transfer request: the target account id, amount, description and a no-PIN flag, on top
 * of the device, user and group values kept by GenericAccountRequest. The overloaded constructors
 * differ only in which base values they pass up, and each one that takes an ownerId stores it as
 * toAccountId. Constructors without noPinTransaction leave it false, and those without transfer
 * data leave toAccountId, amount and description null until setters fill them.
 */
package za.co.torbeto.phoenix.common.global.transfer.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class TransferRequest extends GenericAccountRequest
{
    private Long toAccountId;
    private BigDecimal amount;
    private String description;
    private boolean noPinTransaction;

    /**
     * In every overload, the ownerId argument comes just before amount and is stored as
     * toAccountId.
     */
    public TransferRequest(DeviceInfo deviceInfo, Long userId, Long grpId, Long ownerId, BigDecimal amount, String description, boolean noPinTransaction)
    {
        super(deviceInfo, userId, grpId);
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }

    public TransferRequest(DeviceInfo deviceInfo, Long userId, Long ownerId, BigDecimal amount, String description, boolean noPinTransaction)
    {
        super(deviceInfo, userId);
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }

    /**
     * No base values are passed here, so the implicit no-argument GenericAccountRequest
     * constructor runs and the base fields keep whatever defaults it sets.
     */
    public TransferRequest(Long ownerId, BigDecimal amount, String description, boolean noPinTransaction)
    {
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }

    /**
     * The overloads are told apart only by how many Long arguments come before amount. Here they
     * are userId and ownerId; in the next overload they are userId, grpId and ownerId, so dropping
     * an argument moves the meaning of the others.
     */
    public TransferRequest(Long userId, Long ownerId, BigDecimal amount, String description, boolean noPinTransaction)
    {
        super(userId);
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }

    public TransferRequest(Long userId, Long grpId, Long ownerId, BigDecimal amount, String description, boolean noPinTransaction)
    {
        super(userId, grpId);
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
        this.noPinTransaction = noPinTransaction;
    }

    /**
     * The five overloads from here on take no noPinTransaction, which therefore stays false.
     */
    public TransferRequest(DeviceInfo deviceInfo, Long userId, Long grpId, Long ownerId, BigDecimal amount, String description)
    {
        super(deviceInfo, userId, grpId);
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
    }

    public TransferRequest(DeviceInfo deviceInfo, Long userId, Long ownerId, BigDecimal amount, String description)
    {
        super(deviceInfo, userId);
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
    }

    /**
     * Like the flagged form above, this relies on the implicit base constructor.
     */
    public TransferRequest(Long ownerId, BigDecimal amount, String description)
    {
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
    }

    public TransferRequest(Long userId, Long ownerId, BigDecimal amount, String description)
    {
        super(userId);
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
    }

    public TransferRequest(Long userId, Long grpId, Long ownerId, BigDecimal amount, String description)
    {
        super(userId, grpId);
        toAccountId = ownerId;
        this.amount = amount;
        this.description = description;
    }

    /**
     * Constructors from here on set only base values; toAccountId, amount and description stay
     * null and noPinTransaction stays false until the setters are called.
     */
    public TransferRequest(DeviceInfo deviceInfo, Long userId, Long grpId)
    {
        super(deviceInfo, userId, grpId);
    }

    public TransferRequest(DeviceInfo deviceInfo, Long userId)
    {
        super(deviceInfo, userId);
    }

    /**
     * Leaves every field at its default so an instance can be filled entirely through setters.
     */
    public TransferRequest()
    {

    }

    public TransferRequest(Long userId)
    {
        super(userId);
    }

    public TransferRequest(Long userId, Long grpId)
    {
        super(userId, grpId);
    }

    public Long getToAccountId()
    {
        return toAccountId;
    }

    public void setToAccountId(Long toAccountId)
    {
        this.toAccountId = toAccountId;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isNoPinTransaction()
    {
        return noPinTransaction;
    }

    public void setNoPinTransaction(boolean noPinTransaction)
    {
        this.noPinTransaction = noPinTransaction;
    }

    @Override
    public String toString()
    {
        // The base part from super.toString() follows the closing brace, description is wrapped in
        // single quotes, and null fields print as "null".
        return "TransferRequest{" +
                "toAccountId=" + toAccountId +
                ", amount=" + amount +
                ", description='" + description + '\'' +
                ", noPinTransaction=" + noPinTransaction +
                "} " + super.toString();
    }
}
