/*
 * Unchecked wrapper that keeps the underlying failure as its cause, so callers need not declare
 * it.
 */
package za.co.torbeto.phoenix.common.global.conversation.exceptions;

public class ConversationException extends RuntimeException{

    private static final long serialVersionUID = -642285317710433569L;

    public ConversationException(Throwable e) {
        super(e);
    }
}
