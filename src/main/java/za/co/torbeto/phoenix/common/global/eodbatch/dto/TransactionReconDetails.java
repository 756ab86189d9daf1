/*
 * Holds one account's reconciliation figures as a mutable bean: an account id, a flag, a
 * start-of-day balance, actual and calculated end-of-day balances, and the day's credits and
 * debits. The constructor fills every field, the setters replace fields one at a time, and
 * printDetails renders them all into one readable line. Nothing here links the balances to each
 * other by checks or arithmetic.
 */
package za.co.torbeto.phoenix.common.global.eodbatch.dto;

import java.math.BigDecimal;

public class TransactionReconDetails {

    private long accountId;
    /**
     * The field is named isCalculated, but its accessors are isCalculated and setCalculated, so
     * bean tools see a property called calculated.
     */
    private boolean isCalculated;
    /**
     * Any of the BigDecimal fields may be null, because nothing here rejects it.
     */
    private BigDecimal startOfDayBalance;
    private BigDecimal actualEodBalance;
    private BigDecimal calculatedEodBalance;
    private BigDecimal creditsForTheDay;
    private BigDecimal debitsForTheDay;

    /**
     * Arguments are stored as given, in declaration order, with no validation.
     */
    public TransactionReconDetails(long accountId, boolean isCalculated, BigDecimal startOfDayBalance, BigDecimal actualEodBalance, BigDecimal calculatedEodBalance, BigDecimal creditsForTheDay, BigDecimal debitsForTheDay) {
        this.accountId = accountId;
        this.isCalculated = isCalculated;
        this.startOfDayBalance = startOfDayBalance;
        this.actualEodBalance = actualEodBalance;
        this.calculatedEodBalance = calculatedEodBalance;
        this.creditsForTheDay = creditsForTheDay;
        this.debitsForTheDay = debitsForTheDay;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public boolean isCalculated() {
        return isCalculated;
    }

    public void setCalculated(boolean calculated) {
        isCalculated = calculated;
    }

    public BigDecimal getStartOfDayBalance() {
        return startOfDayBalance;
    }

    public void setStartOfDayBalance(BigDecimal startOfDayBalance) {
        this.startOfDayBalance = startOfDayBalance;
    }

    public BigDecimal getActualEodBalance() {
        return actualEodBalance;
    }

    public void setActualEodBalance(BigDecimal actualEodBalance) {
        this.actualEodBalance = actualEodBalance;
    }

    public BigDecimal getCalculatedEodBalance() {
        return calculatedEodBalance;
    }

    public void setCalculatedEodBalance(BigDecimal calculatedEodBalance) {
        this.calculatedEodBalance = calculatedEodBalance;
    }

    public BigDecimal getCreditsForTheDay() {
        return creditsForTheDay;
    }

    public void setCreditsForTheDay(BigDecimal creditsForTheDay) {
        this.creditsForTheDay = creditsForTheDay;
    }

    public BigDecimal getDebitsForTheDay() {
        return debitsForTheDay;
    }

    public void setDebitsForTheDay(BigDecimal debitsForTheDay) {
        this.debitsForTheDay = debitsForTheDay;
    }

    /**
     * Builds the line by string concatenation, so a null balance prints as null. BigDecimal values
     * appear through toString, so 12.50 keeps its scale and a value made from 1E+3 keeps its
     * exponent form.
     */
    public String printDetails(){
        return "Account Id = "+accountId+" Is calculated = "+isCalculated+" Start of Day Balance = "+startOfDayBalance+" Actual End of Day Balance = "+actualEodBalance+" Calculated End Of Day Balance = "+calculatedEodBalance + " Credits for the Day = "+creditsForTheDay + " Debits for the Day = "+debitsForTheDay;
    }
}
