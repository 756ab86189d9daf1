/*
 * Checked exception for crypto failures, so callers must catch or declare it; every constructor
 * forwards straight to Exception.
 */
package za.co.torbeto.phoenix.common.global.crypto.exception;

public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }

    /**
     * The flags control whether suppressed exceptions are recorded and whether a stack trace is
     * captured.
     */
    public CryptoException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
