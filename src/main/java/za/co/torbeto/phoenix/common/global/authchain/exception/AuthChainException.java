/*
 * Checked base exception for authorisation chain failures, so callers must catch or declare it.
 * The insufficient-funds and VPS subclasses let one catch clause handle all of them.
 */
package za.co.torbeto.phoenix.common.global.authchain.exception;

public class AuthChainException extends Exception {
    public AuthChainException() {
    }

    public AuthChainException(String message) {
        super(message);
    }

    public AuthChainException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthChainException(Throwable cause) {
        super(cause);
    }

    public AuthChainException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
