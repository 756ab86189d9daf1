/*
 * Request to withdraw an amount from an account, adding a break flag, a target account id and a
 * reference to GenericAccountRequest's account and device fields. The constructors fall into two
 * groups. One group takes all four extra values. The other takes only an amount or nothing at all
 * and leaves breakNotice false, toAccountId 0 and reference null. Setters can change every field
 * later. minimumPopulated reports whether the amount and both account ids hold usable values.
 */
package za.co.torbeto.phoenix.common.global.notice.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class NoticeWithdrawRequest extends GenericAccountRequest {
    private BigDecimal amount;
    private boolean breakNotice;
    /**
     * This is a primitive long, so 0 rather than null means unset, and minimumPopulated treats 0
     * as missing.
     */
    private long toAccountId;
    private String reference;

    /**
     * Returns false at the first missing value: a null, zero or negative amount, a null or 0
     * account id, or a toAccountId of 0. Example: amount 100.00, account 5 and toAccountId 0 give
     * false; with toAccountId 7 the result is true. compareTo ignores scale, so an amount of 0.00
     * also fails. breakNotice, reference and the secondary account id are not checked.
     */
    public boolean minimumPopulated(){
        if(amount == null || amount.compareTo(BigDecimal.ZERO) <= 0) return false;
        // The null test must come first, because the == 0 comparison unboxes the Long and would
        // throw NullPointerException on null.
        if(getAccountId() == null || getAccountId() == 0) return false;
        if(toAccountId == 0) return false;
        return true;
    }

    public NoticeWithdrawRequest(DeviceInfo deviceInfo, Long accountId, Long secondaryAccountId, BigDecimal amount, boolean breakNotice, long toAccountId, String reference) {
        super(deviceInfo, accountId, secondaryAccountId);
        this.amount = amount;
        this.breakNotice = breakNotice;
        this.toAccountId = toAccountId;
        this.reference = reference;
    }

    public NoticeWithdrawRequest(DeviceInfo deviceInfo, Long accountId, BigDecimal amount, boolean breakNotice, long toAccountId, String reference) {
        super(deviceInfo, accountId);
        this.amount = amount;
        this.breakNotice = breakNotice;
        this.toAccountId = toAccountId;
        this.reference = reference;
    }

    public NoticeWithdrawRequest(BigDecimal amount, boolean breakNotice, long toAccountId, String reference) {
        this.amount = amount;
        this.breakNotice = breakNotice;
        this.toAccountId = toAccountId;
        this.reference = reference;
    }

    public NoticeWithdrawRequest(Long accountId, BigDecimal amount, boolean breakNotice, long toAccountId, String reference) {
        super(accountId);
        this.amount = amount;
        this.breakNotice = breakNotice;
        this.toAccountId = toAccountId;
        this.reference = reference;
    }

    public NoticeWithdrawRequest(Long accountId, Long secondaryAccountId, BigDecimal amount, boolean breakNotice, long toAccountId, String reference) {
        super(accountId, secondaryAccountId);
        this.amount = amount;
        this.breakNotice = breakNotice;
        this.toAccountId = toAccountId;
        this.reference = reference;
    }

    /**
     * From here down, the constructors leave breakNotice false, toAccountId 0 and reference null,
     * so minimumPopulated returns false until setToAccountId is given a non-zero id.
     */
    public NoticeWithdrawRequest(DeviceInfo deviceInfo, Long accountId, Long secondaryAccountId, BigDecimal amount) {
        super(deviceInfo, accountId, secondaryAccountId);
        this.amount = amount;
    }

    public NoticeWithdrawRequest(DeviceInfo deviceInfo, Long accountId, BigDecimal amount) {
        super(deviceInfo, accountId);
        this.amount = amount;
    }

    public NoticeWithdrawRequest(BigDecimal amount) {
        this.amount = amount;
    }

    public NoticeWithdrawRequest(Long accountId, BigDecimal amount) {
        super(accountId);
        this.amount = amount;
    }

    public NoticeWithdrawRequest(Long accountId, Long secondaryAccountId, BigDecimal amount) {
        super(accountId, secondaryAccountId);
        this.amount = amount;
    }

    public NoticeWithdrawRequest(DeviceInfo deviceInfo, Long accountId, Long secondaryAccountId) {
        super(deviceInfo, accountId, secondaryAccountId);
    }

    public NoticeWithdrawRequest(DeviceInfo deviceInfo, Long accountId) {
        super(deviceInfo, accountId);
    }

    public NoticeWithdrawRequest() {
    }

    public NoticeWithdrawRequest(Long accountId) {
        super(accountId);
    }

    public NoticeWithdrawRequest(Long accountId, Long secondaryAccountId) {
        super(accountId, secondaryAccountId);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public boolean isBreakNotice() {
        return breakNotice;
    }

    public void setBreakNotice(boolean breakNotice) {
        this.breakNotice = breakNotice;
    }

    public long getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(long toAccountId) {
        this.toAccountId = toAccountId;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Appends the superclass's toString output after this class's four fields, so inherited fields
     * appear as well; null values print as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NoticeWithdrawRequest{");
        sb.append("amount=").append(amount);
        sb.append(", breakNotice=").append(breakNotice);
        sb.append(", toAccountId=").append(toAccountId);
        sb.append(", reference=").append(reference);
        sb.append(", ").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
