/*
 * Result of a notice-withdrawal query: two dates and five BigDecimal amounts, alongside the status
 * code and message kept by StandardResponse. A caller either fills everything through one of the
 * all-argument constructors or builds an empty or status-only instance and fills fields with the
 * setters. No field is validated or derived from another; every value, null included, is stored
 * exactly as passed.
 */
package za.co.torbeto.phoenix.common.global.notice.dto;

import java.math.BigDecimal;
import java.util.Date;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class NoticeWithdrawQueryResponse extends StandardResponse {
    /**
     * The getters hand back these Date objects themselves rather than copies, so a caller that
     * changes a returned Date changes this response too.
     */
    private Date normalDueDate;
    private Date breakDueDate;
    /**
     * BigDecimal values are immutable, so sharing them has no such effect. None is checked for
     * sign or scale, and nothing here requires minimum to be at or below maximum, or
     * balanceAvailableForNotice to fit within actualAccountBalance.
     */
    private BigDecimal interestForegoneForAmount;
    private BigDecimal minimumInterestForegone;
    private BigDecimal maximumInterestForegone;
    private BigDecimal actualAccountBalance;
    private BigDecimal balanceAvailableForNotice;

    /**
     * Leaves status and statusMessage as StandardResponse's no-arg constructor sets them; use the
     * next constructor when a status must travel with the data.
     */
    public NoticeWithdrawQueryResponse(Date normalDueDate,
                                       Date breakDueDate,
                                       BigDecimal interestForegoneForAmount,
                                       BigDecimal minimumInterestForegone,
                                       BigDecimal maximumInterestForegone,
                                       BigDecimal actualAccountBalance,
                                       BigDecimal balanceAvailableForNotice) {
        this.normalDueDate = normalDueDate;
        this.breakDueDate = breakDueDate;
        this.interestForegoneForAmount = interestForegoneForAmount;
        this.minimumInterestForegone = minimumInterestForegone;
        this.maximumInterestForegone = maximumInterestForegone;
        this.actualAccountBalance = actualAccountBalance;
        this.balanceAvailableForNotice = balanceAvailableForNotice;
    }

    /**
     * Passes status and statusMessage to StandardResponse first, then stores the seven values in
     * the same order as the constructor above.
     */
    public NoticeWithdrawQueryResponse(ErrorCode status,
                                       String statusMessage,
                                       Date normalDueDate,
                                       Date breakDueDate,
                                       BigDecimal interestForegoneForAmount,
                                       BigDecimal minimumInterestForegone,
                                       BigDecimal maximumInterestForegone,
                                       BigDecimal actualAccountBalance,
                                       BigDecimal balanceAvailableForNotice) {
        super(status, statusMessage);
        this.normalDueDate = normalDueDate;
        this.breakDueDate = breakDueDate;
        this.interestForegoneForAmount = interestForegoneForAmount;
        this.minimumInterestForegone = minimumInterestForegone;
        this.maximumInterestForegone = maximumInterestForegone;
        this.actualAccountBalance = actualAccountBalance;
        this.balanceAvailableForNotice = balanceAvailableForNotice;
    }

    /**
     * Every field of this class starts null until a setter fills it.
     */
    public NoticeWithdrawQueryResponse() {
    }

    /**
     * Status-only form for replies that carry no query data; all seven fields stay null, so
     * readers must check for null before using them.
     */
    public NoticeWithdrawQueryResponse(ErrorCode status, String statusMessage) {
        super(status, statusMessage);
    }

    public Date getNormalDueDate() {
        return normalDueDate;
    }

    /**
     * Stores the given Date reference as is, so later changes the caller makes to that Date show
     * through here.
     */
    public void setNormalDueDate(Date normalDueDate) {
        this.normalDueDate = normalDueDate;
    }

    public Date getBreakDueDate() {
        return breakDueDate;
    }

    public void setBreakDueDate(Date breakDueDate) {
        this.breakDueDate = breakDueDate;
    }

    public BigDecimal getInterestForegoneForAmount() {
        return interestForegoneForAmount;
    }

    public void setInterestForegoneForAmount(BigDecimal interestForegoneForAmount) {
        this.interestForegoneForAmount = interestForegoneForAmount;
    }

    public BigDecimal getMinimumInterestForegone() {
        return minimumInterestForegone;
    }

    public void setMinimumInterestForegone(BigDecimal minimumInterestForegone) {
        this.minimumInterestForegone = minimumInterestForegone;
    }

    public BigDecimal getMaximumInterestForegone() {
        return maximumInterestForegone;
    }

    public void setMaximumInterestForegone(BigDecimal maximumInterestForegone) {
        this.maximumInterestForegone = maximumInterestForegone;
    }

    public BigDecimal getActualAccountBalance() {
        return actualAccountBalance;
    }

    public void setActualAccountBalance(BigDecimal actualAccountBalance) {
        this.actualAccountBalance = actualAccountBalance;
    }

    public BigDecimal getBalanceAvailableForNotice() {
        return balanceAvailableForNotice;
    }

    public void setBalanceAvailableForNotice(BigDecimal balanceAvailableForNotice) {
        this.balanceAvailableForNotice = balanceAvailableForNotice;
    }

    /**
     * Lists the seven fields only; status and statusMessage are not included because
     * super.toString is not called, unlike in NoticeWithdrawRequest. Null fields print as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NoticeWithdrawQueryResponse{");
        sb.append("normalDueDate=").append(normalDueDate);
        sb.append(", breakDueDate=").append(breakDueDate);
        sb.append(", interestForegoneForAmount=").append(interestForegoneForAmount);
        sb.append(", minimumInterestForegone=").append(minimumInterestForegone);
        sb.append(", maximumInterestForegone=").append(maximumInterestForegone);
        sb.append(", actualAccountBalance=").append(actualAccountBalance);
        sb.append(", balanceAvailableForNotice=").append(balanceAvailableForNotice);
        sb.append('}');
        return sb.toString();
    }
}
