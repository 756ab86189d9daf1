/*
 * Separate checked subtype of EodBatchException. It adds no state, and each constructor forwards
 * unchanged, so only its type tells it apart when callers catch it.
 */
package za.co.torbeto.phoenix.common.global.eodbatch.exception;

public class EodBatchTransactionAggregationException extends EodBatchException {

    public EodBatchTransactionAggregationException() {
        super();
    }

    public EodBatchTransactionAggregationException(String message) {
        super(message);
    }

    /**
     * Keeps the given message and records the cause for getCause and printed stack traces.
     */
    public EodBatchTransactionAggregationException(String message, Throwable cause) {
        super(message, cause);
    }

    public EodBatchTransactionAggregationException(Throwable cause) {
        super(cause);
    }

    public EodBatchTransactionAggregationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
