/*
 * Checked subtype of EodBatchException with the same five delegating constructors, so it can be
 * caught alone or through the base type.
 */
package za.co.torbeto.phoenix.common.global.eodbatch.exception;

public class EodBatchRedirectsException extends EodBatchException {
    public EodBatchRedirectsException() {
        super();
    }

    public EodBatchRedirectsException(String message) {
        super(message);
    }

    public EodBatchRedirectsException(String message, Throwable cause) {
        super(message, cause);
    }

    public EodBatchRedirectsException(Throwable cause) {
        super(cause);
    }

    /**
     * Setting writableStackTrace to false skips stack capture, so getStackTrace returns an empty
     * array.
     */
    public EodBatchRedirectsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
