/*
 * Checked subtype of EodBatchException that callers can catch apart from its siblings. A catch of
 * the base type also catches it, and each constructor hands its arguments to the matching base
 * constructor.
 */
package za.co.torbeto.phoenix.common.global.eodbatch.exception;

public class EodBatchInterestAccrualException extends EodBatchException {
    /**
     * There is no message or cause, so getMessage returns null.
     */
    public EodBatchInterestAccrualException() {
        super();
    }

    public EodBatchInterestAccrualException(String message) {
        super(message);
    }

    public EodBatchInterestAccrualException(String message, Throwable cause) {
        super(message, cause);
    }

    public EodBatchInterestAccrualException(Throwable cause) {
        super(cause);
    }

    public EodBatchInterestAccrualException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
