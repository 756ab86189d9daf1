/*
 * Unchecked exception that Period's factory methods throw for an invalid month, year or date.
 */
package za.co.torbeto.phoenix.common.external.pojo.document_request.period;

public class InvalidPeriodException extends RuntimeException {

    public InvalidPeriodException(String message) {
        super(message);
    }
}
