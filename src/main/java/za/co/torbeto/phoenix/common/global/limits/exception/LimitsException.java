/*
 * Checked exception for limits processing. Each constructor passes its arguments straight to the
 * matching Exception constructor, and callers must catch or declare it.
 */
package za.co.torbeto.phoenix.common.global.limits.exception;

public class LimitsException extends Exception{
    public LimitsException() {
    }

    public LimitsException(String message) {
        super(message);
    }

    public LimitsException(String message, Throwable cause) {
        super(message, cause);
    }

    public LimitsException(Throwable cause) {
        super(cause);
    }

    public LimitsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
