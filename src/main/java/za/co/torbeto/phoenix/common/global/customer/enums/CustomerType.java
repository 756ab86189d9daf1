/*
 * Customer categories with display text. It converts from that text and groups the individual
 * kinds, INDIVIDUAL and MINOR, for checks, lists and a prompt label.
 */
package za.co.torbeto.phoenix.common.global.customer.enums;

import java.util.Arrays;
import java.util.List;

public enum CustomerType {
    INDIVIDUAL("Individual"),
    BUSINESS("Business"),
    FOREIGN_OWNER("Foreign Owner"),
    STOKVEL_ADMINISTRATOR("Stokvel Administrator"),
    STOKVEL_MEMBER("Stokvel Member"),
    MINOR("Minor"),
    UNKNOWN("Unknown"),
    GENERAL("General");


    private final String text;

    CustomerType(String text) {
        this.text = text;
    }

    public static boolean isIndividualCustomer(CustomerType type) {
        return INDIVIDUAL == type || MINOR == type;
    }

    public String getText() {
        return text;
    }

    public static CustomerType fromString(String customerType) {
        // Exact, case-sensitive match on the display text; a null argument throws
        // NullPointerException, and unmatched text gives null.
        switch (customerType) {
            case "Minor" : return MINOR;
            case "Stokvel Administrator" : return STOKVEL_ADMINISTRATOR;
            case "Stokvel Member" : return STOKVEL_MEMBER;
            case "Foreign Owner" : return FOREIGN_OWNER;
            case "Business" : return BUSINESS;
            case "General" : return GENERAL;
            case "Individual" : return INDIVIDUAL;
            case "Unknown" : return UNKNOWN;
            default: return null;
        }
    }

    public static List<String> getIndividualCustomerTypes() {
        // Returns a fixed-size list; add or remove throws UnsupportedOperationException.
        return Arrays.asList(CustomerType.INDIVIDUAL.getText(), CustomerType.MINOR.getText());
    }

    public static String whoAmiOrWhoIsThis(String customerType) {
        CustomerType type = CustomerType.fromString(customerType);
        // Unrecognised text falls back to the first-person prompt, as do INDIVIDUAL, MINOR,
        // UNKNOWN and GENERAL below; null input has already thrown inside fromString.
        if (type == null) {
            return "Who am I";
        }
        // Types acting for another party get the third-person label: "Business" gives "Who is
        // this", while "Minor" gives "Who am I".
        switch (type) {
            case BUSINESS:
            case STOKVEL_ADMINISTRATOR:
            case STOKVEL_MEMBER:
            case FOREIGN_OWNER:
                return "Who is this";
            default: return "Who am I";
        }
    }
}
