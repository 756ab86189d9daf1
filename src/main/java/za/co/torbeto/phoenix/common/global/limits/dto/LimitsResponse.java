/*
 * Pairs a LimitsResponseType with an amount, set through the constructor or the setters.
 */
package za.co.torbeto.phoenix.common.global.limits.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.limits.enums.LimitsResponseType;

public class LimitsResponse {
    /**
     * Package-private and unchecked; the no-argument constructor leaves both fields null, so
     * readers of exceededLimitAmount must allow for null as well as whatever amount a caller
     * stored.
     */
    LimitsResponseType limitsResponseType;
    BigDecimal exceededLimitAmount;

    public LimitsResponse(LimitsResponseType limitsResponseType, BigDecimal exceededLimitAmount) {
        this.limitsResponseType = limitsResponseType;
        this.exceededLimitAmount = exceededLimitAmount;
    }

    public LimitsResponse() {
    }

    public LimitsResponseType getLimitsResponseType() {
        return limitsResponseType;
    }

    public BigDecimal getExceededLimitAmount() {
        return exceededLimitAmount;
    }

    public void setLimitsResponseType(LimitsResponseType limitsResponseType) {
        this.limitsResponseType = limitsResponseType;
    }

    public void setExceededLimitAmount(BigDecimal exceededLimitAmount) {
        this.exceededLimitAmount = exceededLimitAmount;
    }
}
