/*
 * Describes one contributor to a savings total: a name, an amount, and a display string made from
 * that amount. Equality and hashing use only the name. Sorting uses the amount, with the largest
 * first.
 */
package za.co.torbeto.phoenix.common.global.statement.dto;

import java.math.BigDecimal;
import java.util.Objects;

import za.co.torbeto.phoenix.common.global.statement.util.NumberFormatterUtil;

public class SavingsContributor implements Comparable<SavingsContributor>{

    private String name;
    private BigDecimal amount;
    /**
     * Computed once in the constructor and never recomputed. After setAmount it still shows the
     * original amount.
     */
    private final String displayAmount;

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getDisplayAmount() {
        return displayAmount;
    }

    public SavingsContributor(String name, final BigDecimal amount) {
        this.name = name;
        this.amount = amount;
        this.displayAmount = NumberFormatterUtil.getFormattedNumberString(NumberFormatterUtil.getFormattedValue(amount));
    }

    /**
     * Only the name is compared, so two contributors with different amounts but the same name are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SavingsContributor that = (SavingsContributor) o;
        return  Objects.equals(name, that.name);
    }

    /**
     * Uses the name alone, as equals does, and gives 0 for a null name.
     */
    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SavingsContributor{" +
                ", name='" + name + '\'' +
                ", amount=" + amount +
                ", displayAmount='" + displayAmount + '\'' +
                '}';
    }

    /**
     * The natural order is by amount, descending. For amounts 100 and 50, 100.compareTo(50) is 1
     * and negated is -1, so 100 sorts first. A null amount sorts before any non-null amount, and a
     * null other sorts before this. Order uses amount while equals uses name, so the two can
     * disagree.
     */
    @Override
    public int compareTo(SavingsContributor other) {
        if (other == null) return 1;
        if (this.getAmount() == null) return other.getAmount() == null ? 0 : -1;
        if (other.getAmount() == null) return 1;
        return -this.getAmount().compareTo(other.getAmount());
    }
}
