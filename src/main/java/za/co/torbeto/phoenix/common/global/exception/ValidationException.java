/*
 * Unchecked exception with message, cause and combined constructors. With only a cause, getMessage
 * returns the cause's toString.
 */
package za.co.torbeto.phoenix.common.global.exception;

public class ValidationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

}
