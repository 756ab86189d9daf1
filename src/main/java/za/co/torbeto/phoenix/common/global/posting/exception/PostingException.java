/*
 * Checked base exception for posting failures; the not-posted, fee GL, FX markup, interchange and
 * rules-not-created exceptions extend it, so one catch covers them all. Constructors pass straight
 * through to Exception.
 */
package za.co.torbeto.phoenix.common.global.posting.exception;

public class PostingException extends Exception {
    public PostingException() {
    }

    public PostingException(String message) {
        super(message);
    }

    public PostingException(String message, Throwable cause) {
        super(message, cause);
    }

    public PostingException(Throwable cause) {
        super(cause);
    }

    public PostingException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
