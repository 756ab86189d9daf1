/*
 * Maps the one-character CAB override code to a constant with its description. A lookup miss falls
 * back to NONE, whose own code is a single space.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;

/**
 * CAB override code describing the type of card acceptor
 */
public enum CardAcceptorClassificationOverrideIndicator {
    /**
     * NONE serves both as the entry for a blank code and as the fallback returned by from().
     */
    NONE(" ","No CAB Type applied"),
    MCC("0","MCC"),
    OTHER("1","Other"),
    AIRLINE("A","Passenger Transport: Airline"),
    CRUISE_LINE("B","Cruise Line/Steamship"),
    CASH_DISBURSEMENT("C","Cash Disbursement"),
    PAYMENT_TRANSACTION("D","Payment Transaction"),
    RESTAURANT("F","Restaurant"),
    LODGING("H","Lodging"),
    MAIL("M","Mail/Telephone Order"),
    BEAUTY_SALON("P", "Beauty Salon"),
    RAILWAY("R", "Passenger Transport: Railway"),
    SUPERMARKET("S", "Supermarket"),
    TELEPHONE("T", "Telephone"),
    UNIQUE("U", "Unique"),
    AUTOMOBILE("V", "Automobile/Vehicle Rental"),
    WAREHOUSE("W", "Warehouse Club"),
    ATM("Z","ATM");
    private final String code;
    private final String description;

    CardAcceptorClassificationOverrideIndicator(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matching is case-insensitive, so a gives AIRLINE. An empty string or an unlisted letter
     * matches nothing and gets NONE. A null value throws NullPointerException, because
     * equalsIgnoreCase is called on it. The codes are distinct, so at most one constant matches.
     */
    public static CardAcceptorClassificationOverrideIndicator from(String value){
        return Arrays
                .stream(CardAcceptorClassificationOverrideIndicator.values())
                .filter(indicator->value.equalsIgnoreCase(indicator.getCode()))
                .findAny().orElse(NONE);
    }
}
