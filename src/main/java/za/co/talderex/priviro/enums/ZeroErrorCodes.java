/*
 * Result codes for operations, each pairing a message with a number that runs 0 to 54 in
 * declaration order, so the number equals the ordinal. SUCCESS is 0; the rest cover missing
 * request data, phone and OTP checks, device pairing, balance and transaction limits, network and
 * parsing failures, and scheduling rules, among others. toString returns the message, and getEnum
 * maps a message back to its constant.
 */
package za.co.talderex.priviro.enums;

public enum ZeroErrorCodes {

    SUCCESS("Success", 0),
    DEVICEINFO_NOT_POPULATED("DeviceInfo not populated", 1),
    SMS_NOT_POPULATED("SendSMS not populated", 2),
    THROWN_ERROR("Thrown error get error message from exception", 3),
    CLICKATELL_ERROR("ClickATell error", 4),
    INVALID_PHONENUMBER("Invalid phone number", 5),
    NO_PRIMARY_CUSTOMER_FOR_USER("No primary customer", 6),
    CUSTCONF_NOT_POPULATED("Customer Confirmation not populated", 7),
    CUSTREG_NOT_POPULATED("Customer Registration Details not populated", 8),
    LOGIN_NOT_POPULATED("Login Request not populated", 9),
    REQUEST_NOT_POPULATED("Request not populated", 10),
    PHONE_ALREADY_INUSE("Phone number already in use", 11),
    MAX_OTP("Maximum number of OTP sent", 12),
    NETWORK_ERROR("Network Error", 13),
    INVALID_OTP("Invalid OTP", 14),
    PHONE_NOT_VALIDATED("Phone not validated", 15),
    POSSIBLE_INVALID_PHONE("Check the phone number", 16),
    SUSPICIOUS_BEHAVIOR("Suspicious behavior", 17),
    DOCUMENT_UPLOAD_FAILED("Document upload failed", 18),
    DOCUMENT_DOWNLOAD_FAILED("Document download failed", 19),
    CUSTOMER_NOT_FOUND("Customer not found", 20),
    INVALID_INPUT_DATA("Invalid Input Data", 21),
    DEVICE_NOT_PAIRED("Device not paired", 22),
    INSUFFICIENT_FUNDS("Insufficient Funds", 23),
    INVALID_ACCOUNT("Invalid Account", 24),
    DEVICE_ALREADY_PAIRED("Device Already Paired, Validate OTP", 25),
    NO_RECOVERY_INFO("No Recovery Info on file", 26),
    NO_CHANGES("No Changes Requested", 27),
    CHANGE_NOT_ALLOWED("Field Cannot Be Changed", 28),
    NO_TASK("No Task", 29),
    FICA_MAX_BALANCE_EXCEEDED("FICA max balance exceeded", 30),
    SYSTEM_MAX_BALANCE_EXCEEDED("System max balance exceeded", 31),
    FICA_TRANSACTION_LIMIT_EXCEEDED("FICA transaction limit exceeded", 32),
    SYSTEM_TRANSACTION_LIMIT_EXCEEDED("System transaction limit exceeded", 33),
    CUSTOMER_LIMIT_OR_AVAILABLE_BALANCE_EXCEEDED("Customer selected limit or available balance exceeded", 34),
    DEBIT_BALANCE("Debit Balance", 35),
    SUCCESSFUL_PENDING_AUTH("Successful pending authorisation", 36),
    SUCCESSFUL_WITH_ERRORS("Successful with errors", 37),
    INVALID_ACCESS_LEVEL("Invalid access level for function", 38),
    INVALID_BANK("Invalid Bank", 39),
    NOT_IMPLEMENTED("Not Implemented", 40),
    INVALID_RECIPIENT("Invalid Recipient", 41),
    BAD_GATEWAY("Bad Gateway", 42),
    BAD_REQUEST("Bad Request", 43),
    MALFORMED_URL("Malformed URL", 44),
    UNKOWN_HOST("Unknown Host", 45),
    IO_ERROR("IO Error", 46),
    JSON_ERROR("JSON Error", 47),
    SSL_IO_EXCEPTION("SSL handshake aborted", 48),
    START_DATE_REQUIRED("Start date required", 49),
    INVALID_SCHEDULE_TYPE("Invalid schedule type", 50),
    INVALID_DAY("Invalid day", 51),
    MUST_BE_FUTUREDATED("Must be future dated", 52),
    INVALID_AMOUNT("Invalid amount", 53),
    APP_UPGRADE_REQUIRED("App upgrade required", 54);

    private String stringValue;
    private int intValue;

    /**
     * Only the message is used by toString and getEnum; the stored number plays no part in either.
     */
    ZeroErrorCodes(String message, int integerValue){

        stringValue = message;
        intValue = integerValue;
    }

    /**
     * Compares against toString ignoring case, so the message text is the key: "invalid otp" gives
     * INVALID_OTP. Messages must stay unique ignoring case, since the first match in declaration
     * order wins. Null or unmatched input returns null.
     */
    public static ZeroErrorCodes getEnum(String message){
        for(ZeroErrorCodes aEnum : values()){
            if (aEnum.toString().equalsIgnoreCase(message)) {
                return aEnum;
            }
        }
        return null;
    }
    /**
     * Returns the message, e.g. "Network Error" for NETWORK_ERROR, which is also the string
     * getEnum expects back.
     */
    public String toString(){
        return stringValue;
    }

}
