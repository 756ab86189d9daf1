/*
 * Numeric EFT transaction codes for control files and for their acknowledgements. An ack adds 50
 * to the control code and a nack adds 60, so BEGINNING_OF_DAY 1 gives 51 and 61, and END_OF_DAY 9
 * gives 59 and 69. Plain file acks use 52 and 62.
 */
package za.co.torbeto.phoenix.common.global.eft.enums;

public enum EftTransactionType {

    // Control file transaction types
    BEGINNING_OF_DAY(1),
    END_OF_DAY(9),

    // Ack/Nack transaction types
    BEGINNING_OF_DAY_ACK(51),
    BEGINNING_OF_DAY_NACK(61),
    FILE_ACK(52),
    FILE_NACK(62),
    END_OF_DAY_ACK(59),
    END_OF_DAY_NACK(69)
    ;

    /**
     * The file type comes from EftFileType.getFileTypeFromName; a null result makes the switch
     * throw NullPointerException. A file type not listed in a case returns null.
     */
    public static EftTransactionType getTransactionTypeFromFileName(String fileName, boolean isAck) {
        switch (EftFileType.getFileTypeFromName(fileName)) {
            case CONTROL_FILE_SOD: return isAck ? BEGINNING_OF_DAY_ACK : BEGINNING_OF_DAY_NACK;
            case CONTROL_FILE_EOD: return isAck ? END_OF_DAY_ACK : END_OF_DAY_NACK;
            case DATA_FILE:
            case SETTLEMENT_FILE:
            case CIM900:
            case REPORT_FILE:
                return isAck ? FILE_ACK : FILE_NACK;
        }

        return null;
    }

    private final int code;

    public int getCode() {
        return code;
    }

    EftTransactionType(int code) {
        this.code = code;
    }

    /**
     * Returns the numeric code, so concatenating a constant into a string gives "51" rather than
     * "BEGINNING_OF_DAY_ACK".
     */
    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
