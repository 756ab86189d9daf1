/*
 * A checked exception with no state of its own; every constructor passes its arguments unchanged
 * to the matching Exception constructor.
 */
package za.co.torbeto.phoenix.common.global.swift.exception;

public class SwiftException extends Exception {

    public SwiftException() {
        super();
    }

    public SwiftException(String message) {
        super(message);
    }

    public SwiftException(String message, Throwable cause) {
        super(message, cause);
    }

    public SwiftException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for enableSuppression makes addSuppressed a no-op, and false for
     * writableStackTrace skips capturing the stack trace.
     */
    public SwiftException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
