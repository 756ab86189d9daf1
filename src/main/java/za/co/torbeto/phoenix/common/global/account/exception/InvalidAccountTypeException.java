/*
 * Checked exception that carries only a message, so each caller must catch or declare it.
 */
package za.co.torbeto.phoenix.common.global.account.exception;

public class InvalidAccountTypeException extends Exception{

    public InvalidAccountTypeException(String message) {
        super(message);
    }
}
