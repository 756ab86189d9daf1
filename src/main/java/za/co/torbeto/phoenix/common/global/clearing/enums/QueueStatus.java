/*
 * Lists the states of a queued item, each carrying readable text returned by getValueCode.
 */
package za.co.torbeto.phoenix.common.global.clearing.enums;

/**
 * Queue status.
 **/
public enum QueueStatus {
    PENDING("Pending"),
    SENT_TO_QUEUE("Sent to queue"),
    PROCESSED("Processed"),
    ERROR_NOT_PROCESSED("ERROR - Not processed"),
    ERROR_NOT_FOUND("ERROR - Not found");

      /**
       * Despite the getter's name, this holds display text rather than a short code.
       */
      private final String valueCode;

    QueueStatus(String valueCode) {
        this.valueCode = valueCode;
    }

    public String getValueCode() {
        return valueCode;
    }
}
