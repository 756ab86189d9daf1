/*
 * Holds a fee setup as two long account numbers plus ten amount and rate pairs of BigDecimal, as a
 * serializable value with Lombok-generated accessors, equals, hashCode and toString. The first
 * pair is named feeAmount and rate, and the other pairs are numbered two to ten.
 */
package za.co.torbeto.phoenix.common.global.account.dto.add_account;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class FeeDetail implements Serializable {
    private long feeAccount;
    private long vatAccount;
    /**
     * Every amount and rate starts at BigDecimal.ZERO, so after the no-argument constructor all
     * twenty of these getters return zero, not null.
     */
    private BigDecimal feeAmount = BigDecimal.ZERO;
    private BigDecimal rate = BigDecimal.ZERO;
    private BigDecimal amount2 = BigDecimal.ZERO;
    private BigDecimal rate2 = BigDecimal.ZERO;
    private BigDecimal amount3 = BigDecimal.ZERO;
    private BigDecimal rate3 = BigDecimal.ZERO;
    private BigDecimal amount4 = BigDecimal.ZERO;
    private BigDecimal rate4 = BigDecimal.ZERO;
    private BigDecimal amount5 = BigDecimal.ZERO;
    private BigDecimal rate5 = BigDecimal.ZERO;
    private BigDecimal amount6 = BigDecimal.ZERO;
    private BigDecimal rate6 = BigDecimal.ZERO;
    private BigDecimal amount7 = BigDecimal.ZERO;
    private BigDecimal rate7 = BigDecimal.ZERO;
    private BigDecimal amount8 = BigDecimal.ZERO;
    private BigDecimal rate8 = BigDecimal.ZERO;
    private BigDecimal amount9 = BigDecimal.ZERO;
    private BigDecimal rate9 = BigDecimal.ZERO;
    private BigDecimal amount10 =  BigDecimal.ZERO;
    private BigDecimal rate10 =  BigDecimal.ZERO;

    public FeeDetail(){}

    /**
     * Takes the fields in declaration order, with each amount followed by its rate, and a null
     * argument replaces that field's zero default.
     */
    public FeeDetail(long feeAccount, long vatAccount, BigDecimal feeAmount, BigDecimal rate, BigDecimal amount2, BigDecimal rate2, BigDecimal amount3, BigDecimal rate3, BigDecimal amount4, BigDecimal rate4, BigDecimal amount5, BigDecimal rate5, BigDecimal amount6, BigDecimal rate6, BigDecimal amount7, BigDecimal rate7, BigDecimal amount8, BigDecimal rate8, BigDecimal amount9, BigDecimal rate9, BigDecimal amount10, BigDecimal rate10) {
        this.feeAccount = feeAccount;
        this.vatAccount = vatAccount;
        this.feeAmount = feeAmount;
        this.rate = rate;
        this.amount2 = amount2;
        this.rate2 = rate2;
        this.amount3 = amount3;
        this.rate3 = rate3;
        this.amount4 = amount4;
        this.rate4 = rate4;
        this.amount5 = amount5;
        this.rate5 = rate5;
        this.amount6 = amount6;
        this.rate6 = rate6;
        this.amount7 = amount7;
        this.rate7 = rate7;
        this.amount8 = amount8;
        this.rate8 = rate8;
        this.amount9 = amount9;
        this.rate9 = rate9;
        this.amount10 = amount10;
        this.rate10 = rate10;
    }
}
