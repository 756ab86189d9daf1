/*
 * Unchecked exception, so methods may throw it without declaring it. Its three constructors take a
 * message, a cause, or both.
 */
package za.co.torbeto.phoenix.common.global.exception;

public class ConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }

}
