/*
 * Serializable row of an age report. For one transaction date and its age in days, it holds the
 * transaction count together with the total amount and total cashback as BigDecimal values. Values
 * enter through the five-argument constructor and can be replaced by setters. Nothing is computed,
 * validated or cross-checked here.
 */
package za.co.torbeto.phoenix.common.global.clearing.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

public class AgeReportItem implements Serializable {
    private static final long serialVersionUID = 6140142280901011176L;
    /**
     * Stored exactly as given; nothing in this class derives it from transactionDate.
     */
    private int ageInDays;
    private BigDecimal totalAmount;
    private BigDecimal totalCashback;
    private long numberOfTransactions;
    private LocalDate transactionDate;

    /**
     * Argument order is age, amount, cashback, count, date. The two BigDecimal arguments sit side
     * by side, so swapping amount and cashback still compiles. This is the only constructor.
     */
    public AgeReportItem(int ageInDays, BigDecimal totalAmount, BigDecimal totalCashback, long numberOfTransactions, LocalDate transactionDate) {
        this.ageInDays = ageInDays;
        this.totalAmount = totalAmount;
        this.totalCashback = totalCashback;
        this.numberOfTransactions = numberOfTransactions;
        this.transactionDate = transactionDate;
    }

    public int getAgeInDays() {
        return ageInDays;
    }

    public void setAgeInDays(int ageInDays) {
        this.ageInDays = ageInDays;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalCashback() {
        return totalCashback;
    }

    public void setTotalCashback(BigDecimal totalCashback) {
        this.totalCashback = totalCashback;
    }

    public long getNumberOfTransactions() {
        return numberOfTransactions;
    }

    public LocalDate getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(LocalDate transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setNumberOfTransactions(long numberOfTransactions) {
        this.numberOfTransactions = numberOfTransactions;
    }
}
