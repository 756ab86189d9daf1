/*
 * Lists clearing function codes and ties each to the message type indicator it belongs to: 2xx
 * codes to 1240, 45x codes to 1442, 6xx codes to 1644 and 7xx codes to 1740. fromValue turns a
 * numeric code into a constant, and getMessageType then yields the matching indicator string.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

import java.util.Arrays;
import java.util.Optional;

public enum FunctionCode {
    //Presentments
    FIRST_PRESENTMENT(200, "First Presentment", "1240"),
    SECOND_PRESENTMENT_FULL(205, "Second Presentment Full", "1240"),
    SECOND_PRESENTMENT_PARTIAL(282, "Second Presentment Partial", "1240"),
    //Chargebacks
    FIRST_CHARGEBACK_FULL(450, "First Chargeback Full", "1442"),
    ARBITRATION_CHARGEBACK_FULL(451, "Arbitration Chargeback Full", "1442"),
    FIRST_CHARGEBACK_PARTIAL(453, "First Chargeback Partial", "1442"),
    ARBITRATION_CHARGEBACK_PARTIAL(454, "Arbitration Chargeback Partial", "1442"),
    //Messages of type 1644
    RETRIEVAL_REQUEST(603, "Retrieval Request", "1644"),
    RETRIEVAL_REQUEST_ACK(605, "Retrieval Request Acknowledgement", "1644"),
    CURRENCY_UPDATE(640, "Currency Update", "1644"),
    FILE_CURRENCY_SUMMARY(680, "File Currency Summary", "1644"),
    FINANCIAL_POSITION_DETAIL(685, "Financial Position Detail", "1644"),
    SETTLEMENT_POSITION_DETAIL(688, "Settlement Position Detail", "1644"),
    MESSAGE_EXCEPTION(691, "Message Exception", "1644"),
    TEXT_MESSAGE(693, "Text Message", "1644"),
    FILE_TRAILER(695, "File Trailer", "1644"),
    FINANCIAL_DETAIL_ADDENDUM(696, "Financial Detail Addendum", "1644"),
    FILE_HEADER(697, "File Header", "1644"),
    FILE_REJECT(699, "File Reject", "1644"),
    //Fee Collection
    FEE_COLLECTION_CUSTOMER(700,"Fee Collection - Customer Generated","1740"),
    FEE_COLLECTION_RETURN(780,"Fee Collection Return","1740"),
    FEE_COLLECTION_RESUBMISSION(781,"Fee Collection Resubmission","1740"),
    FEE_COLLECTION_ARBITRATION_RETURN(782,"Fee Collection Arbitration Return","1740"),
    FEE_COLLECTION_CLEARING_SYSTEM(783,"Fee Collection - Clearing System Generated","1740"),
    FEE_COLLECTION_FUNDS_TRANSFER(790,"Fee Collection - Funds Transfer","1740"),
    FEE_COLLECTION_FUNDS_TRANSFER_BACKOUT(791,"Fee Collection - Funds Transfer Backout","1740");

    /**
     * All listed values are distinct, so fromValue finds at most one match and findAny is
     * deterministic.
     */
    private final int value;
    private final String description;
    /**
     * Kept as a four-character string such as 1442, not as a number.
     */
    private final String messageTypeIndicator;
    FunctionCode(int value, String description, String messageTypeIndicator) {
        this.value = value;
        this.description = description;
        this.messageTypeIndicator = messageTypeIndicator;
    }
    public String getDescription() {
        return description;
    }
    public int getValue() {
        return value;
    }
    /**
     * Returns the indicator fixed at declaration; for example, FEE_COLLECTION_RETURN returns 1740.
     */
    public String getMessageType(){
        return messageTypeIndicator;
    }
    /**
     * Returns an Optional instead of a default, so an unlisted code such as 300 gives
     * Optional.empty() and the caller decides how to handle it. By contrast, 453 gives
     * FIRST_CHARGEBACK_PARTIAL, whose message type is 1442.
     */
    public static Optional<FunctionCode> fromValue(int value){
        return Arrays.stream(FunctionCode.values())
                .filter(code-> code.value ==value)
                .findAny();
    }
}
