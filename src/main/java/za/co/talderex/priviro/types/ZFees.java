package za.co.talderex.priviro.types;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.fee.enums.PostingFeeType;

/**
 * One fee shown to the user: its name and amount, and, for fees read from the fee table, how it is
 * posted, the amount range it applies to and its maximum.
 */
public class ZFees {

    private String feeName;
    private BigDecimal amount;
    private PostingFeeType postingFeeType;
    private long rangeStart;
    private long rangeEnd;
    private BigDecimal maxValue;

    public ZFees(String feeName, BigDecimal amount) {
        this.feeName = feeName;
        this.amount = amount;
    }

    public ZFees(String feeName, BigDecimal amount, PostingFeeType postingFeeType, long rangeStart, long rangeEnd, BigDecimal maxValue) {
        this(feeName, amount);
        this.postingFeeType = postingFeeType;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.maxValue = maxValue;
    }

    public String getFeeName() {
        return feeName;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
