/*
 * Holds one limit's settings: its applicable type and accrual type, a set value with a flag, a
 * maximum, and an accrued value with a flag. The three amount setters replace null with
 * BigDecimal.ZERO, and the full constructor routes through them, so those amounts are never null
 * after it runs.
 */
package za.co.torbeto.phoenix.common.global.limits.dto;

import java.math.BigDecimal;

import za.co.torbeto.phoenix.common.global.limits.enums.LimitApplicableType;
import za.co.torbeto.phoenix.common.global.limits.enums.LimitsAccrualType;

public class LimitDetails {

    private BigDecimal accrualValue;

    private BigDecimal limitValueMax;

    private BigDecimal limitValueSet;

    private LimitApplicableType limitApplicableType;

    private LimitsAccrualType limitsAccrualType;

    /**
     * Kept apart from limitValueSet; the value is stored whether this flag is true or false.
     */
    private boolean limitSetBoolean;

    private boolean accrualsBoolean;

    /**
     * Parameter order differs from field order; passing null, 500 and null for the set, max and
     * accrual values gives 0, 500 and 0.
     */
    public LimitDetails(LimitApplicableType limitApplicableType, LimitsAccrualType limitsAccrualType, boolean limitSetBoolean, BigDecimal limitValueSet,
                        BigDecimal limitValueMax, boolean accrualsBoolean, BigDecimal accrualValue) {
        this.limitApplicableType = limitApplicableType;
        this.limitsAccrualType = limitsAccrualType;
        this.limitSetBoolean = limitSetBoolean;
        this.setLimitValueSet(limitValueSet);
        this.setLimitValueMax(limitValueMax);
        this.accrualsBoolean = accrualsBoolean;
        this.setAccrualValue(accrualValue);
    }

    /**
     * Leaves the three amounts null until their setters are called, unlike the full constructor.
     */
    public LimitDetails() {
    }

    public void setLimitApplicableType(LimitApplicableType limitApplicableType) {
        this.limitApplicableType = limitApplicableType;
    }

    public LimitApplicableType getLimitApplicableType() {
        return limitApplicableType;
    }

    public void setLimitsAccrualType(LimitsAccrualType limitsAccrualType) {
        this.limitsAccrualType = limitsAccrualType;
    }

    public LimitsAccrualType getLimitsAccrualType() {
        return limitsAccrualType;
    }

    public void setLimitSetBoolean(boolean limitSetBoolean) {
        this.limitSetBoolean = limitSetBoolean;
    }

    public boolean isLimitSetBoolean() {
        return limitSetBoolean;
    }

    public void setLimitValueSet(BigDecimal limitValueSet) {
        // BigDecimal.ZERO has scale 0, so compare amounts with compareTo rather than equals:
        // ZERO.equals(new BigDecimal("0.00")) is false.
        this.limitValueSet = limitValueSet == null ? BigDecimal.ZERO : limitValueSet;
    }

    public BigDecimal getLimitValueSet() {
        return limitValueSet;
    }

    public void setLimitValueMax(BigDecimal limitValueMax) {
        this.limitValueMax = limitValueMax == null ? BigDecimal.ZERO : limitValueMax;
    }

    public BigDecimal getLimitValueMax() {
        return limitValueMax;
    }

    public void setAccrualsBoolean(boolean accrualsBoolean) {
        this.accrualsBoolean = accrualsBoolean;
    }

    public boolean isAccrualsBoolean() {
        return accrualsBoolean;
    }

    public void setAccrualValue(BigDecimal accrualValue) {
        this.accrualValue = accrualValue == null ? BigDecimal.ZERO : accrualValue;
    }

    public BigDecimal getAccrualValue() {
        return accrualValue;
    }
}
