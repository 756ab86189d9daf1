/*
 * Checked exception that carries only a message, with no wrapped cause.
 */
package za.co.torbeto.phoenix.common.global.task.exception;

public class TaskException extends Exception {

    public TaskException(String message) {
        super(message);
    }
}
