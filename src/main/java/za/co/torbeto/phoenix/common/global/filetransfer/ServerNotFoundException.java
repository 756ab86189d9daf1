/*
 * Checked exception signalling that a file-transfer server could not be found; each constructor
 * passes straight through to the matching Exception constructor.
 */
package za.co.torbeto.phoenix.common.global.filetransfer;

public class ServerNotFoundException extends Exception{

    public ServerNotFoundException() {
    }

    public ServerNotFoundException(String message) {
        super(message);
    }

    public ServerNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerNotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets the caller turn off suppression or stack-trace capture.
     */
    public ServerNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
