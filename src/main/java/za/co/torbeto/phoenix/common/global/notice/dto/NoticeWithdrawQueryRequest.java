/*
 * Request that adds an amount to the account and device fields held by GenericAccountRequest. Each
 * constructor passes its account and device arguments to the matching superclass constructor and
 * stores the amount when one is given. After construction, the amount can still be changed through
 * setAmount.
 */
package za.co.torbeto.phoenix.common.global.notice.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class NoticeWithdrawQueryRequest extends GenericAccountRequest {
    /**
     * Stays null when a constructor without an amount parameter is used, until setAmount is
     * called; no sign or range check is made.
     */
    private BigDecimal amount;

    public NoticeWithdrawQueryRequest(DeviceInfo deviceInfo, Long accountId, Long secondaryAccountId, BigDecimal amount) {
        super(deviceInfo, accountId, secondaryAccountId);
        this.amount = amount;
    }

    public NoticeWithdrawQueryRequest(DeviceInfo deviceInfo, Long accountId, BigDecimal amount) {
        super(deviceInfo, accountId);
        this.amount = amount;
    }

    public NoticeWithdrawQueryRequest(BigDecimal amount) {
        this.amount = amount;
    }

    public NoticeWithdrawQueryRequest(Long accountId, BigDecimal amount) {
        super(accountId);
        this.amount = amount;
    }

    public NoticeWithdrawQueryRequest(Long accountId, Long secondaryAccountId, BigDecimal amount) {
        super(accountId, secondaryAccountId);
        this.amount = amount;
    }

    /**
     * Constructors from here down take no amount, so they leave it null.
     */
    public NoticeWithdrawQueryRequest(DeviceInfo deviceInfo, Long accountId, Long secondaryAccountId) {
        super(deviceInfo, accountId, secondaryAccountId);
    }

    public NoticeWithdrawQueryRequest(DeviceInfo deviceInfo, Long accountId) {
        super(deviceInfo, accountId);
    }

    public NoticeWithdrawQueryRequest() {
    }

    public NoticeWithdrawQueryRequest(Long accountId) {
        super(accountId);
    }

    public NoticeWithdrawQueryRequest(Long accountId, Long secondaryAccountId) {
        super(accountId, secondaryAccountId);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Prints only the account id and amount; device info, the secondary account id and any other
     * superclass fields are left out, and a null amount prints as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NoticeWithdrawQueryRequest{");
        sb.append("Account id = ").append(getAccountId());
        sb.append(", amount = ").append(amount);
        sb.append('}');
        return sb.toString();
    }
}
