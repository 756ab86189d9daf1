/*
 * Checked subclass of MemoException with no fields or logic of its own. It can be caught on its
 * own, and a handler for MemoException or Exception still catches it.
 */
package za.co.torbeto.phoenix.common.global.memo.exception;

public class MemoStartException extends MemoException {
    public MemoStartException() {
    }

    public MemoStartException(String message) {
        super(message);
    }

    public MemoStartException(String message, Throwable cause) {
        super(message, cause);
    }

    public MemoStartException(Throwable cause) {
        super(cause);
    }

    /**
     * enableSuppression and writableStackTrace go straight to Throwable, where false turns off
     * suppressed-exception recording or stack trace capture.
     */
    public MemoStartException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
