/*
 * Checked subtype of EodBatchException with no extra fields. It differs from its siblings only by
 * type, and each constructor forwards to the base.
 */
package za.co.torbeto.phoenix.common.global.eodbatch.exception;

public class EodBatchTransactionReconException extends EodBatchException {

    public EodBatchTransactionReconException() {
        super();
    }

    public EodBatchTransactionReconException(String message) {
        super(message);
    }

    public EodBatchTransactionReconException(String message, Throwable cause) {
        super(message, cause);
    }

    public EodBatchTransactionReconException(Throwable cause) {
        super(cause);
    }

    /**
     * With enableSuppression set to false, addSuppressed ignores later exceptions, such as those
     * raised while try-with-resources closes resources.
     */
    public EodBatchTransactionReconException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
