/*
 * Checked subclass of PostingException for posting rules that were not created; it adds nothing
 * beyond the type, and the no-argument constructor leaves message and cause null.
 */
package za.co.torbeto.phoenix.common.global.posting.exception;

public class PostingRulesNotCreatedException extends PostingException {
    public PostingRulesNotCreatedException() {
    }

    public PostingRulesNotCreatedException(String message) {
        super(message);
    }

    public PostingRulesNotCreatedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PostingRulesNotCreatedException(Throwable cause) {
        super(cause);
    }

    public PostingRulesNotCreatedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
