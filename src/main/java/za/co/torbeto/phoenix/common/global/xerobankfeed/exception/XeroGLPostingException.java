/*
 * Checked exception whose five constructors pass message, cause and the suppression and
 * writable-stack-trace flags unchanged to Exception, so any method that throws it must declare it.
 */
package za.co.torbeto.phoenix.common.global.xerobankfeed.exception;

public class XeroGLPostingException
        extends Exception {
    public XeroGLPostingException() {
    }

    public XeroGLPostingException(String message) {
        super(message);
    }

    public XeroGLPostingException(String message, Throwable cause) {
        super(message, cause);
    }

    public XeroGLPostingException(Throwable cause) {
        super(cause);
    }

    public XeroGLPostingException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
