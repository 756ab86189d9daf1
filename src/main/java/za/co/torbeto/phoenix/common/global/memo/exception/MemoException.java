/*
 * Base checked exception for this package; MemoStartException and MemoFinishException both extend
 * it, so one catch of this type covers both cases. Each constructor only passes its arguments on
 * to Exception.
 */
package za.co.torbeto.phoenix.common.global.memo.exception;

public class MemoException extends Exception {
    public MemoException() {
    }

    public MemoException(String message) {
        super(message);
    }

    public MemoException(String message, Throwable cause) {
        super(message, cause);
    }

    public MemoException(Throwable cause) {
        super(cause);
    }

    public MemoException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
