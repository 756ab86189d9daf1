/*
 * Plain holder for two send-money amounts, a per-transaction limit and a daily limit, set through
 * either the two-argument constructor or the setters.
 */
package za.co.torbeto.phoenix.common.global.limits.dto;

import java.math.BigDecimal;

public class BzSendMoneyLimits {
    /**
     * Fields are package-private and unchecked: nulls and negative values are stored as given, and
     * the no-argument constructor leaves both null.
     */
    BigDecimal bzSendMoneyPerTransactionLimit;
    BigDecimal bzSendMoneyDailyLimit;

    public BzSendMoneyLimits(BigDecimal bzSendMoneyPerTransactionLimit, BigDecimal bzSendMoneyDailyLimit) {
        this.bzSendMoneyPerTransactionLimit = bzSendMoneyPerTransactionLimit;
        this.bzSendMoneyDailyLimit = bzSendMoneyDailyLimit;
    }

    public BzSendMoneyLimits() {
    }

    public BigDecimal getBzSendMoneyPerTransactionLimit() {
        return bzSendMoneyPerTransactionLimit;
    }

    public BigDecimal getBzSendMoneyDailyLimit() {
        return bzSendMoneyDailyLimit;
    }

    public void setBzSendMoneyPerTransactionLimit(BigDecimal bzSendMoneyPerTransactionLimit) {
        this.bzSendMoneyPerTransactionLimit = bzSendMoneyPerTransactionLimit;
    }

    public void setBzSendMoneyDailyLimit(BigDecimal bzSendMoneyDailyLimit) {
        this.bzSendMoneyDailyLimit = bzSendMoneyDailyLimit;
    }
}
