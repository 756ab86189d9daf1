/*
 * General unchecked exception whose three constructors take a message, a cause, or both and pass
 * them to RuntimeException.
 */
package za.co.torbeto.phoenix.common.global.exception;

public class SystemException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemException(String message) {
        super(message);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }

}
