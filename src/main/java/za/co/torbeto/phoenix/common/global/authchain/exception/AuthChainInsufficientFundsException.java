/*
 * Signals an insufficient-funds failure in the authorisation chain. As a subclass of
 * AuthChainException it can be caught on its own or together with the other chain failures.
 */
package za.co.torbeto.phoenix.common.global.authchain.exception;

public class AuthChainInsufficientFundsException extends AuthChainException{
    public AuthChainInsufficientFundsException() {
    }

    public AuthChainInsufficientFundsException(String message) {
        super(message);
    }

    public AuthChainInsufficientFundsException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthChainInsufficientFundsException(Throwable cause) {
        super(cause);
    }

    /**
     * Passes suppression and stack-trace switches straight to Exception, letting callers build a
     * cheaper exception without a stack trace.
     */
    public AuthChainInsufficientFundsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
