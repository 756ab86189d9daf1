/*
 * Checked exception that shares its simple name with java.io.FileNotFoundException but extends
 * Exception directly. A catch of the java.io type or of IOException therefore does not catch it,
 * and imports must pick the intended class.
 */
package za.co.torbeto.phoenix.common.global.exception;

public class FileNotFoundException extends Exception {
    public FileNotFoundException() {
        super();
    }

    public FileNotFoundException(String message) {
        super(message);
    }

    public FileNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileNotFoundException(Throwable cause) {
        super(cause);
    }

    public FileNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
