/*
 * Maps the numeric reason codes carried in an MT019 reject to fixed constants, each pairing a code
 * with readable text. Callers resolve a received number with getMT019RejectReasonFromCode, which
 * scans every constant and returns null for a number not listed. getMT019RejectReasonFromOrdinal
 * instead indexes by declaration position, so the two lookups give different answers for the same
 * int. The codes are not contiguous: they run 1 to 6, 11 to 14 and 21 to 24, then 29, 32, 33, 35,
 * and 60 to 89.
 */
package za.co.torbeto.phoenix.common.global.swift.enums;

public enum MT019RejectReason
{
    MESSAGE_TOO_OLD(1, "Message too old (remained undelivered for n days)"),
    TOO_MANY_DELIVERY_ATTEMPTS(2, "Too many unsuccessful delivery attempts"),
    DESTINATION_DISABLED(3, "Destination disabled"),
    OPERATOR_ABORTED(4, "Operator aborted"),
    MESSAGE_COULD_NOT_BE_RECOVERED(5, "Message could not be recovered after a major system failure because it was user encrypted"),
    MESSAGE_INCOMPATIBLE_WITH_FIN(6, "Message type incompatible with the FIN interface mode"),
    MESSAGE_TOO_OLD_BUT_AUTHORISED(11, "Message is too old, but was authorised"),
    TOO_MANY_DELIVERY_ATTEMPTS_BUT_AUTHORISED(12, "Too many delivery attempts, but message was authorised"),
    DESTINATION_DISABLED_BUT_AUTHORISED(13, "Destination is disabled, but message was authorised"),
    MESSAGE_TOO_LONG_BUT_AUTHORISED(14, "Message is too long, but was authorised"),
    MESSAGE_TOO_OLD_AND_BYPASSED(21, "Message is too old and was bypassed"),
    TOO_MANY_DELIVERY_ATTEMPTS_AND_BYPASSED(22, "Too many delivery attempts and the message was bypassed"),
    DESTINATION_DISABLED_AND_BYPASSED(23, "Destination is disabled and the message was bypassed"),
    MESSAGE_TOO_LONG_AND_BYPASSED(24, "Message is too long and was bypassed"),
    MESSAGE_HELD_AND_ABORTED(29, "Message held for approval prior to Bypass mode and aborted"),
    MESSAGE_TOO_OLD_AND_NOT_AUTHORISED(32, "Message is too old and was not authorised"),
    COPY_MESSAGE_ABORTED(33, "Copy message to the copy service server was aborted"),
    FINCOPY_SERVICE_PARAMETER(35, "FINCopy service parameter(s) incorrectly defined in FIN"),
    FIRST_LEVEL_VALIDATION(60, "Message did not pass first level validation"),
    INVALID_MESSAGE_ROUTING(61, "Invalid message routing code"),
    AUTHENTICATION(62, "Message did not pass authentication"),
    INVALID_ENVELOP_MESSAGE_FORMAT(63, "Invalid envelope message format"),
    INVALID_REC_CODE_FOR_INSTRUCTION(64, "Invalid REC code for the instruction"),
    ORIGINATOR_CAN_ONLY_BE_SAMOS(65, "Invalid originator- can only be SAMOS"),
    WRONG_SERVER_FOR_ENVIRONMENT(66, "Wrong server for the environment"),
    INVALID_LENGTH_OR_LAYOUT(67, "Invalid message length or layout"),
    INVALID_SWIFT_CHARS(68, "Invalid SWIFT characters"),
    ORIGINATOR_BIC(69, "Originator BIC related error"),
    SENDER_BIC(70, "Sender BIC related error"),
    PAYER_BIC(71, "Payer BIC related error"),
    BENEFICIARY_BIC(72, "Beneficiary BIC related error"),
    SETTLEMENT_CYCLE_DATE(73, "Settlement cycle date related error"),
    ORIGINATOR_REFERENCE(74, "Originator reference related error"),
    CURRENCY_CODE(75, "Currency code related error"),
    CSD(76, "CSD related error"),
    INSTRUCTION_SCHEDULE_WINDOW(77, "Message instruction scheduling or Window related error"),
    INVALID_CLOSED_USER_GROUP(78, "Invalid closed user group transaction"),
    FUNDING(79, "Funding related error"),
    PAYMENT_STREAM_ASSOCIATION(80, "Payment stream association related error"),
    RECEIVER_CODE(81, "Receiver code related error"),
    FINANCIAL_INSTRUMENT(82, "Financial Instrument related error"),
    SETTLEMENT_WINDOW(83, "Settlement window related error"),
    INVALID_CLS_SWIFT_FIN_ID_CODE(84, "Invalid CLS SWIFT FIN Copy Service Identification Code"),
    SUCCESSFUL_REMOVAL_EOD(85, "Successful removal of EOD accept instruction"),
    UNKNOWN(86, "No message?"),
    ROUTING_CODE_NOT_IN_HEADER(87, "Routing code not in message header"),
    MESSAGE_ROUTED_WRONG_ENV(88, "Message routed to the wrong environment"),
    MESSAGE_VERSION_NUMBER(89, "Message version number invalid");

    /**
     * Numeric code as received; each constant has a different value, so the code lookup can match
     * at most one.
     */
    private final int code;
    private final String text;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    MT019RejectReason(final int c, final String t) {
        code = c;
        text = t;
    }

    @Override
    public String toString()
    {
        // Replaces the default name-based string, so logging or concatenation shows e.g. "code=62,
        // text=Message did not pass authentication" rather than AUTHENTICATION; use name() where
        // the constant name itself is needed.
        return String.format("code=%s, text=%s", code, text);
    }

    /**
     * Indexes values() by declaration position, not by code: id 6 gives
     * MESSAGE_TOO_OLD_BUT_AUTHORISED (code 11), and any id below 0 or above 47 throws
     * ArrayIndexOutOfBoundsException. Inserting or reordering constants changes what a stored
     * ordinal resolves to.
     */
    public static MT019RejectReason getMT019RejectReasonFromOrdinal(final int id)
    {
        return MT019RejectReason.values()[id];
    }

    public static MT019RejectReason getMT019RejectReasonFromCode(final int code)
    {
        // Linear scan over all 48 constants: code 29 returns MESSAGE_HELD_AND_ABORTED, while 7 or
        // 90 finds no match and falls through to null, so callers must check the result.
        for (final MT019RejectReason type : MT019RejectReason.values())
        {
            if (type.code == code)
            {
                return type;
            }
        }

        return null;
    }
}
