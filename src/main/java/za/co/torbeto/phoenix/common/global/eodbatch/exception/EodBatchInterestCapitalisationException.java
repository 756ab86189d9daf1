/*
 * Distinct checked subtype of EodBatchException. Its five constructors mirror the base ones one
 * for one, so catching EodBatchException still covers this case.
 */
package za.co.torbeto.phoenix.common.global.eodbatch.exception;

public class EodBatchInterestCapitalisationException extends EodBatchException {

    public EodBatchInterestCapitalisationException() {
        super();
    }

    public EodBatchInterestCapitalisationException(String message) {
        super(message);
    }

    public EodBatchInterestCapitalisationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * In the cause-only form, the message becomes the cause's toString, or null when the cause is
     * null.
     */
    public EodBatchInterestCapitalisationException(Throwable cause) {
        super(cause);
    }

    public EodBatchInterestCapitalisationException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
