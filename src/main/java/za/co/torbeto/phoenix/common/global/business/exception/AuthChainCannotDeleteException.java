/*
 * Unchecked exception carrying only a message, so methods may throw it without declaring it.
 */
package za.co.torbeto.phoenix.common.global.business.exception;

public class AuthChainCannotDeleteException extends RuntimeException{

    private static final long serialVersionUID = 4563274442283106673L;

    public AuthChainCannotDeleteException(String message) {
        super(message);
    }
}
