/*
 * Serializable fee definition holding an id, a name, a posting fee type, a value with an optional
 * maximum, and a numeric range. Every field can be replaced through its setter after construction.
 * printDetails joins all the fields into one line of text, for example "Fee Id = 7 Fee Name = X
 * Posting Fee Type = Flat_Value Value = 2.50 ...".
 */
package za.co.torbeto.phoenix.common.global.fee.dto;

import java.io.Serializable;
import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.fee.enums.PostingFeeType;

public class FeeInformation implements Serializable {

    private long feeId;
    private String feeName;
    private PostingFeeType postingFeeType;
    private BigDecimal value;
    /**
     * The range bounds are primitive longs, so unlike value and maxValue they can never be null.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Stored as given and may be null; printDetails then shows the word "null" for it.
     */
    private BigDecimal maxValue;

    public FeeInformation(long feeId, String feeName, PostingFeeType postingFeeType, BigDecimal value, long rangeStart, long rangeEnd, BigDecimal maxValue) {
        this.feeId = feeId;
        this.feeName = feeName;
        this.postingFeeType = postingFeeType;
        this.value = value;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.maxValue = maxValue;
    }

    public long getFeeId() {
        return feeId;
    }

    public String getFeeName() {
        return feeName;
    }

    public PostingFeeType getPostingFeeType() {
        return postingFeeType;
    }

    public BigDecimal getValue() {
        return value;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    public BigDecimal getMaxValue() {
        return maxValue;
    }

    public void setFeeId(long feeId) {
        this.feeId = feeId;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public void setPostingFeeType(PostingFeeType postingFeeType) {
        this.postingFeeType = postingFeeType;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setMaxValue(BigDecimal maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * The posting fee type is the only field dereferenced here, through getText, so a null type
     * throws NullPointerException. Null strings or BigDecimals are concatenated as "null" instead.
     */
    public String printDetails () {
        return "Fee Id = " + feeId +
        " Fee Name = " + feeName +
        " Posting Fee Type = " + postingFeeType.getText() +
        " Value = " + value +
        " Range Start = " + rangeStart +
        " Range End = " + rangeEnd +
        " Max Value = " + maxValue;
    }
}
