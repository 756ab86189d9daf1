/*
 * Checked exception with the five standard Exception constructors, each forwarding unchanged. It
 * is not a subtype of the batch exceptions, so their catch clauses do not catch it.
 */
package za.co.torbeto.phoenix.common.global.exception;

public class ExcelException extends Exception {
    public ExcelException() {
        super();
    }

    public ExcelException(String message) {
        super(message);
    }

    public ExcelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExcelException(Throwable cause) {
        super(cause);
    }

    public ExcelException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
