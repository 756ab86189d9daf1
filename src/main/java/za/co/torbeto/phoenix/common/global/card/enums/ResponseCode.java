/*
 * Lists authorisation response codes, each with a numeric value, a description and a flag saying
 * whether the code counts as an approval. A static lookup finds a constant by its number, and two
 * helpers format the number for display. Exactly four codes are approvals: APPROVED,
 * HONOR_WITH_ID, PARTIAL_APPROVAL and VALID_ZERO_AMOUNT_TRANSACTION.
 */
package za.co.torbeto.phoenix.common.global.card.enums;

import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public enum ResponseCode {
    APPROVED(0, "Approved", true),
    REFER_TO_ISSUER(1, "Refer to card issuer", false),
    INVALID_ACCEPTOR(3, "Invalid merchant", false),
    CAPTURE_CARD(4, "Capture card", false),
    DO_NOT_HONOR(5, "Do not honor", false),
    ERROR(6, "Error", false),
    HONOR_WITH_ID(8, "Honor with ID", true),
    PARTIAL_APPROVAL(10, "Partial Approval", true),
    INVALID_TRANSACTION(12, "Invalid transaction", false),
    INVALID_AMOUNT(13, "Invalid amount", false),
    INVALID_CARD(14, "Invalid card number", false),
    INVALID_ISSUER(15, "Invalid Issuer", false),
    CUSTOMER_CANCELLATION(17, "Customer Cancellation", false),
    FORMAT_ERROR(30, "Format error", false),
    PARTIAL_REVERSAL(32, "Partial reversal", false),
    SUSPECT_FRAUD(34,"Suspect Fraud", false),
    LOST_CARD(41, "Lost card", false),
    STOLEN_CARD(43, "Stolen card", false),
    IDENTIFICATION_REQUIRED(46, "Identification Required", false),
    INSUFFICIENT_FUNDS(51, "Insufficient funds or limt exceeded", false),
    EXPIRED_CARD(54, "Expired card", false),
    INVALID_PIN(55, "Invalid pin", false),
    ILLEGAL_ISSUER_TRANSACTION(57, "Transaction not permitted to issuer/cardholder", false),
    ILLEGAL_ACQUIRER_TRANSACTION(58, "Transaction not permitted to acquirer/terminal", false),
    WITHDRAWAL_LIMIT_EXCEEDED(61, "Exceeds withdrawal amount limit", false),
    RESTRICTED_CARD(62, "Restricted card", false),
    SECURITY_VIOLATION(63, "Security Violation", false),
    WITHDRAWAL_COUNT_EXCEEDED(65, "Exceeds withdrawal count limit", false),
    LATE_RESPONSE(68, "Response received late", false),
    CALL_ISSUER(70, "Contact Card Issuer", false),
    PIN_NOT_CHANGED(71, "PIN Not Changed", false),
    PIN_RETRIES_EXCEEDED(75, "Allowable number of PIN tries exceeded", false),
    INVALID_TO_ACCOUNT(76, "Invalid/nonexistent to account specified", false),
    INVALID_FROM_ACCOUNT(77, "Invalid/nonexistent from account", false),
    INVALID_ACCOUNT(78, "Invalid/nonexistent account specified", false),
    DOMESTIC_DEBIT_TRANSACTION_NOT_ALLOWED(81, "Domestic debit transaction not allowed", false),
    TIMEOUT_AT_ISSUER(82, "Timeout at issuer", false),
    INVALID_AUTH_LIFE_CYCLE(84, "Invalid authorization life cycle", false),
    VALID_ZERO_AMOUNT_TRANSACTION(85, "Valid zero amount transaction", true),
    PIN_VALIDATION_NOT_POSSIBLE(86, "Pin validation not possible", false),
    PURCHASE_AMOUNT_ONLY_NO_CASH_BACK(87, "Purchase amount only, no cashback", false),
    CRYPTOGRAPHIC_FAILURE(88, "Cryptographic failure", false),
    UNACCEPTABLE_PIN(89, "Unacceptable pin", false),
    AUTH_SYSTEM_OR_ISSUER_SYSTEM_INOPERATIVE(91, "Authorization system or issuer system inoperative", false),
    DESTINATION_CANNOT_BE_FOUND_FOR_ROUTING(92, "Destination cannot be found for routing", false),
    TRANSACTION_CANNOT_BE_COMPLETED(93, "Transction cannot be completed, violation of law", false),
    DUPLICATE_TRANSMISSION(94, "Duplicate transmission detected", false),
    RECONCILE_ERROR(95, "Reconcile error", false),
    SYSTEM_ERROR(96, "System error", false),
    /**
     * Its value of -999 is outside the two-digit range, so both formatters print "-999" unchanged.
     */
    NO_RESPONSE(-999, "No response", false),
    ;

    /**
     * The values are unique across constants, which is why the lookup by value can return at most
     * one match.
     */
    private final int value;
    private final String description;
    private final boolean approval;


    ResponseCode(int value, String description, boolean approval) {
        this.value = value;
        this.description = description;
        this.approval = approval;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Streams every constant and keeps the one whose value equals i. Since values are unique,
     * findAny can only return that one. An unlisted number such as 2 gives an empty Optional, not
     * null.
     */
    public static Optional<ResponseCode> fromValue(int i) {
        return Arrays.stream(values()).filter(code -> code.value == i).findAny();
    }

    public boolean isApproval() {
        return approval;
    }

    /**
     * %02d pads to two digits: APPROVED gives "RC : [00 -> Approved]" and INVALID_TRANSACTION
     * gives "RC : [12 -> Invalid transaction]".
     */
    public String toFullString() {
        return "RC : ["+ String.format("%02d",value) +" -> "+getDescription()+"]";
    }

    /**
     * Left-pads with zeros to at least two characters: 5 gives "05" and 51 stays "51". Longer
     * values are kept whole, so NO_RESPONSE gives "-999".
     */
    public String valueString() {
        return StringUtils.leftPad( "" + getValue(), 2 , "0");
    }
}
