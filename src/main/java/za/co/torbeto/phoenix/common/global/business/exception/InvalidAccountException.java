/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package za.co.torbeto.phoenix.common.global.business.exception;

public class InvalidAccountException extends Exception {

    public InvalidAccountException(String errorMessage) {
        super(errorMessage);

    }

}
