/*
 * Checked subclass of PostingException for an incorrect interchange value, with no state of its
 * own; constructors forward message and cause unchanged, so getCause on a wrapped instance returns
 * the original throwable.
 */
package za.co.torbeto.phoenix.common.global.posting.exception;

public class PostingIncorrectInterchangeException extends PostingException {
    public PostingIncorrectInterchangeException() {
    }

    public PostingIncorrectInterchangeException(String message) {
        super(message);
    }

    public PostingIncorrectInterchangeException(String message, Throwable cause) {
        super(message, cause);
    }

    public PostingIncorrectInterchangeException(Throwable cause) {
        super(cause);
    }

    public PostingIncorrectInterchangeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
