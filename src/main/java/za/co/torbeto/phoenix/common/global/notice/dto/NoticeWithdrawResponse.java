/*
 * Result of a notice withdrawal: a due date and three BigDecimal amounts, alongside the status
 * code and message kept by StandardResponse. An instance is built with its data, with or without a
 * status, or with a status only and filled later through setters. Nothing is validated or
 * computed; each value is stored as passed.
 */
package za.co.torbeto.phoenix.common.global.notice.dto;

import java.math.BigDecimal;
import java.util.Date;

import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class NoticeWithdrawResponse extends StandardResponse {
    /**
     * getDueDate returns this same Date object, so changes a caller makes to it alter the response
     * as well.
     */
    private Date dueDate;
    private BigDecimal minimumInterestForegone;
    private BigDecimal totalInterestForegone;
    private BigDecimal balanceAvailableInAccount;

    public NoticeWithdrawResponse(Date dueDate, BigDecimal minimumInterestForegone, BigDecimal totalInterestForegone, BigDecimal balanceAvailableInAccount) {
        this.dueDate = dueDate;
        this.minimumInterestForegone = minimumInterestForegone;
        this.totalInterestForegone = totalInterestForegone;
        this.balanceAvailableInAccount = balanceAvailableInAccount;
    }

    public NoticeWithdrawResponse(ErrorCode status, String statusMessage, Date dueDate, BigDecimal minimumInterestForegone, BigDecimal totalInterestForegone, BigDecimal balanceAvailableInAccount) {
        super(status, statusMessage);
        this.dueDate = dueDate;
        this.minimumInterestForegone = minimumInterestForegone;
        this.totalInterestForegone = totalInterestForegone;
        this.balanceAvailableInAccount = balanceAvailableInAccount;
    }

    /**
     * All four fields start null.
     */
    public NoticeWithdrawResponse() {
    }

    /**
     * Status-only form; dueDate and the three amounts stay null unless set afterwards, so readers
     * must allow for null.
     */
    public NoticeWithdrawResponse(ErrorCode status, String statusMessage) {
        super(status, statusMessage);
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public BigDecimal getMinimumInterestForegone() {
        return minimumInterestForegone;
    }

    public void setMinimumInterestForegone(BigDecimal minimumInterestForegone) {
        this.minimumInterestForegone = minimumInterestForegone;
    }

    public BigDecimal getTotalInterestForegone() {
        return totalInterestForegone;
    }

    public void setTotalInterestForegone(BigDecimal totalInterestForegone) {
        this.totalInterestForegone = totalInterestForegone;
    }

    public BigDecimal getBalanceAvailableInAccount() {
        return balanceAvailableInAccount;
    }

    public void setBalanceAvailableInAccount(BigDecimal balanceAvailableInAccount) {
        this.balanceAvailableInAccount = balanceAvailableInAccount;
    }


    /**
     * Prints only this class's four fields; status and statusMessage from StandardResponse are
     * left out, and null fields print as null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NoticeWithdrawResponse{");
        sb.append("dueDate=").append(dueDate);
        sb.append(", minimumInterestForegone=").append(minimumInterestForegone);
        sb.append(", totalInterestForegone=").append(totalInterestForegone);
        sb.append(", balanceAvailableInAccount=").append(balanceAvailableInAccount);
        sb.append('}');
        return sb.toString();
    }
}
