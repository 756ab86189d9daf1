/*
 * Checked authorisation chain failure tagged VPS, caught either on its own or through its
 * AuthChainException parent, and built with the same constructor set.
 */
package za.co.torbeto.phoenix.common.global.authchain.exception;

public class AuthChainVPSException extends AuthChainException{
    public AuthChainVPSException() {
    }

    public AuthChainVPSException(String message) {
        super(message);
    }

    public AuthChainVPSException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthChainVPSException(Throwable cause) {
        super(cause);
    }

    public AuthChainVPSException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
