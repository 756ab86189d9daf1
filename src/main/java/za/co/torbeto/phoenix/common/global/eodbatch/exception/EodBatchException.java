/*
 * Base checked exception, so callers must catch or declare it, and one catch clause for this type
 * covers all its subclasses.
 */
package za.co.torbeto.phoenix.common.global.eodbatch.exception;

public class EodBatchException extends Exception {
    public EodBatchException() {
        super();
    }

    public EodBatchException(String message) {
        super(message);
    }

    public EodBatchException(String message, Throwable cause) {
        super(message, cause);
    }

    public EodBatchException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes the suppression and stack-trace flags to Exception unchanged.
     */
    public EodBatchException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
