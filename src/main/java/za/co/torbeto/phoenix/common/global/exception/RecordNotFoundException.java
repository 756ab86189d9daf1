/*
 * Unchecked exception naming the missing record, its id field and its id value, which stay
 * readable through getters.
 */
package za.co.torbeto.phoenix.common.global.exception;

public class RecordNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String recordName;
    private final String recordIdKey;
    private final Object recordIdValue;

    public RecordNotFoundException(String recordName, String recordIdKey, Object recordIdValue) {
        // For example, ("Account", "id", 42) gives "Account with id 42 not found", and null
        // arguments print as null.
        super(recordName + " with " + recordIdKey + " " + recordIdValue + " not found");
        this.recordName = recordName;
        this.recordIdKey = recordIdKey;
        this.recordIdValue = recordIdValue;
    }

    public String getRecordName() {
        return recordName;
    }

    public String getRecordIdKey() {
        return recordIdKey;
    }

    public Object getRecordIdValue() {
        return recordIdValue;
    }

    /**
     * Overrides Throwable's toString, so printing or logging this exception shows the three fields
     * instead of the message.
     */
    @Override
    public String toString() {
        return "RecordNotFoundException [recordName=" + recordName + ", recordIdKey=" + recordIdKey + ", recordIdValue=" + recordIdValue +  "]";
    }
}
