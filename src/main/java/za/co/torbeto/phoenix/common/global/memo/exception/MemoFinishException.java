/*
 * Checked subclass of MemoException with no state or logic of its own. It can be caught apart from
 * MemoStartException, and a handler for MemoException still catches it.
 */
package za.co.torbeto.phoenix.common.global.memo.exception;

public class MemoFinishException extends MemoException {
    public MemoFinishException() {
    }

    public MemoFinishException(String message) {
        super(message);
    }

    public MemoFinishException(String message, Throwable cause) {
        super(message, cause);
    }

    public MemoFinishException(Throwable cause) {
        super(cause);
    }

    public MemoFinishException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
