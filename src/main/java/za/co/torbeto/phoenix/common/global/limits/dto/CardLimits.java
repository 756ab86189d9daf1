/*
 * Plain holder for one card's number and six limit amounts, covering ATM, per-purchase and online
 * per-purchase limits, each split into local and global. Values are stored as given with no
 * checks, and printCardLimits joins them into a single labelled line of text.
 */
package za.co.torbeto.phoenix.common.global.limits.dto;

import java.math.BigDecimal;

public class CardLimits {
    /**
     * Stored as a number; the no-argument constructor leaves it at 0 and every limit null.
     */
    long cardNumber;
    BigDecimal atmGlobalLimit;
    BigDecimal atmLocalLimit;
    BigDecimal perPurchaseGlobalLimit;
    BigDecimal perPurchaseLocalLimit;
    BigDecimal perPurchaseOnlineLocalLimit;
    BigDecimal perPurchaseOnlineGlobalLimit;

    /**
     * Arguments are positional and all but the first are BigDecimal, so order matters: the ATM and
     * plain per-purchase pairs take global before local, while the online pair takes local before
     * global.
     */
    public CardLimits(long cardNumber, BigDecimal atmGlobalLimit, BigDecimal atmLocalLimit, BigDecimal perPurchaseGlobalLimit, BigDecimal perPurchaseLocalLimit, BigDecimal perPurchaseOnlineLocalLimit, BigDecimal perPurchaseOnlineGlobalLimit) {
        this.cardNumber = cardNumber;
        this.atmGlobalLimit = atmGlobalLimit;
        this.atmLocalLimit = atmLocalLimit;
        this.perPurchaseGlobalLimit = perPurchaseGlobalLimit;
        this.perPurchaseLocalLimit = perPurchaseLocalLimit;
        this.perPurchaseOnlineLocalLimit = perPurchaseOnlineLocalLimit;
        this.perPurchaseOnlineGlobalLimit = perPurchaseOnlineGlobalLimit;
    }

    public CardLimits() {
    }

    public long getCardNumber() {
        return cardNumber;
    }

    public BigDecimal getAtmGlobalLimit() {
        return atmGlobalLimit;
    }

    public BigDecimal getAtmLocalLimit() {
        return atmLocalLimit;
    }

    public BigDecimal getPerPurchaseGlobalLimit() {
        return perPurchaseGlobalLimit;
    }

    public BigDecimal getPerPurchaseLocalLimit() {
        return perPurchaseLocalLimit;
    }

    public BigDecimal getPerPurchaseOnlineLocalLimit() {
        return perPurchaseOnlineLocalLimit;
    }

    public BigDecimal getPerPurchaseOnlineGlobalLimit() {
        return perPurchaseOnlineGlobalLimit;
    }

    public void setCardNumber(long cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setAtmGlobalLimit(BigDecimal atmGlobalLimit) {
        this.atmGlobalLimit = atmGlobalLimit;
    }

    public void setAtmLocalLimit(BigDecimal atmLocalLimit) {
        this.atmLocalLimit = atmLocalLimit;
    }

    public void setPerPurchaseGlobalLimit(BigDecimal perPurchaseGlobalLimit) {
        this.perPurchaseGlobalLimit = perPurchaseGlobalLimit;
    }

    public void setPerPurchaseLocalLimit(BigDecimal perPurchaseLocalLimit) {
        this.perPurchaseLocalLimit = perPurchaseLocalLimit;
    }

    public void setPerPurchaseOnlineLocalLimit(BigDecimal perPurchaseOnlineLocalLimit) {
        this.perPurchaseOnlineLocalLimit = perPurchaseOnlineLocalLimit;
    }

    public void setPerPurchaseOnlineGlobalLimit(BigDecimal perPurchaseOnlineGlobalLimit) {
        this.perPurchaseOnlineGlobalLimit = perPurchaseOnlineGlobalLimit;
    }

    /**
     * Concatenates every field after a label; a null limit prints as null, and each amount uses
     * BigDecimal's toString, so card 1234 with an ATM global limit of 5000.00 starts as Card
     * Number - 1234 Atm Global Limit - 5000.00.
     */
    public String printCardLimits() {
        return "Card Number - " + cardNumber + " Atm Global Limit - " + atmGlobalLimit + " Atm Local Limit - " + atmLocalLimit + " Per Purchase Global Limit - " + perPurchaseGlobalLimit + " Per Purchase Local Limit - " + perPurchaseLocalLimit + " Per Purchase Online Local Limit - " + perPurchaseOnlineLocalLimit + " Per Purchase Online Global Limit - " + perPurchaseOnlineGlobalLimit;
    }
}
