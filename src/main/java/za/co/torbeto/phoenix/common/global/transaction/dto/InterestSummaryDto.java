/*
 * Summarises a run of days at one interest rate. The constructor stores an index and a day count
 * and rounds the given amount to two decimals, and increaseNumberOfDays lengthens the run.
 * Equality and hashing look only at the rounded rate, ignoring the day count and the index, and
 * toString prints text such as "1 day at 0.00%".
 */
package za.co.torbeto.phoenix.common.global.transaction.dto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class InterestSummaryDto {
    private final int insertionIndex;
    private int numberOfDays;
    private BigDecimal interestRate;

    public int getInsertionIndex() {
        return insertionIndex;
    }

    public void setNumberOfDays(int numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    public BigDecimal getInterestRate() {
        return interestRate;
    }

    public InterestSummaryDto(int insertionIndex, int numberOfDays, BigDecimal dailyInterestAmount) {
        this.insertionIndex = insertionIndex;
        this.numberOfDays = numberOfDays;
        try {
            // HALF_DOWN rounds ties toward zero, so 5.125 becomes 5.12 and 5.126 becomes 5.13. A
            // null amount makes requireNonNull throw, and the catch stores 0.00 instead.
            interestRate = Objects.requireNonNull(dailyInterestAmount, "Setting default interest rate value")
                    .setScale(2, RoundingMode.HALF_DOWN);
        } catch (NullPointerException npe) {
            this.interestRate = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_DOWN);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InterestSummaryDto interestSummaryDto = (InterestSummaryDto) o;
        // Every stored rate has scale 2, so compareTo agrees with BigDecimal.equals and hashCode
        // stays consistent with equality.
        return interestRate.compareTo(interestSummaryDto.interestRate) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(interestRate);
    }

    @Override
    public String toString() {
        // number of days (day) and interest rate format %.2f for example "30 days at 5.00%"
        return String.format("%d %s at %.2f%%", numberOfDays, numberOfDays == 1 ? "day" : "days", interestRate);
    }

    /**
     * Nothing checks for overflow, and a negative argument shortens the run.
     */
    public void increaseNumberOfDays(int days) {
        setNumberOfDays(this.numberOfDays + days);
    }
}
