/*
 * Unchecked exception for CDV failures. Callers need not declare it, and the constructors only
 * forward the message and cause.
 */
package za.co.torbeto.phoenix.common.global.cdv.exception;

/**
 * CDV application errors
 */
public class CdvError extends RuntimeException {
    private static final long serialVersionUID = -317227244644470616L;

    public CdvError() {
    }

    public CdvError(String message) {
        super(message);
    }

    public CdvError(String message, Throwable cause) {
        super(message, cause);
    }
}
