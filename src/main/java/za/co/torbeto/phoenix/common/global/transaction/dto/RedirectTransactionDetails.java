/*
 * Mutable set of three values: a notice redirect amount, a breakage amount and a target account
 * id. They are set together by the constructor and one at a time by setters, and
 * RedirectTransaction.toString prints only the breakage amount.
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import java.math.BigDecimal;

public class RedirectTransactionDetails {
    private BigDecimal noticeRedirectAmount;
    private BigDecimal breakageAmount;
    /**
     * A boxed Long, so this id can be null, and unboxing a null id into a long throws
     * NullPointerException.
     */
    private Long redirectToAccountId;

    public RedirectTransactionDetails(BigDecimal noticeRedirectAmount, BigDecimal breakageAmount, Long redirectToAccountId) {
        this.noticeRedirectAmount = noticeRedirectAmount;
        this.breakageAmount = breakageAmount;
        this.redirectToAccountId = redirectToAccountId;
    }

    public BigDecimal getNoticeRedirectAmount() {
        return noticeRedirectAmount;
    }

    public void setNoticeRedirectAmount(BigDecimal noticeRedirectAmount) {
        this.noticeRedirectAmount = noticeRedirectAmount;
    }

    public BigDecimal getBreakageAmount() {
        return breakageAmount;
    }

    public void setBreakageAmount(BigDecimal breakageAmount) {
        this.breakageAmount = breakageAmount;
    }

    public Long getRedirectToAccountId() {
        return redirectToAccountId;
    }

    public void setRedirectToAccountId(Long redirectToAccountId) {
        this.redirectToAccountId = redirectToAccountId;
    }
}
