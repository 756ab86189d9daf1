/*
 * Checked subclass of PostingException named for an entry that was not posted; handlers for
 * PostingException also catch it, and every constructor forwards to the matching superclass one.
 */
package za.co.torbeto.phoenix.common.global.posting.exception;

public class PostingEntryNotPostedException extends PostingException {
    public PostingEntryNotPostedException() {
    }

    public PostingEntryNotPostedException(String message) {
        super(message);
    }

    public PostingEntryNotPostedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PostingEntryNotPostedException(Throwable cause) {
        super(cause);
    }

    public PostingEntryNotPostedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
