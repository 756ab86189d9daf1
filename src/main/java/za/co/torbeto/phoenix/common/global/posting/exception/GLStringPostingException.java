/*
 * Checked exception for failures in GL string posting. It extends Exception directly rather than
 * PostingException, so a catch of PostingException does not catch it; each constructor passes its
 * arguments straight to Exception.
 */
package za.co.torbeto.phoenix.common.global.posting.exception;

public class GLStringPostingException extends Exception {
    public GLStringPostingException() {
    }

    public GLStringPostingException(String message) {
        super(message);
    }

    public GLStringPostingException(String message, Throwable cause) {
        super(message, cause);
    }

    public GLStringPostingException(Throwable cause) {
        super(cause);
    }

    public GLStringPostingException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
